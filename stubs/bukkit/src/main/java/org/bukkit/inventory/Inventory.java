// Stand-in for Bukkit's Inventory: slots of item stacks; added items are copied and stacked up to 64.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Inventory {
    /**
     * Every material stacks to 64 here; Bukkit uses each material's own maximum, such as 16 for
     * ender pearls.
     */
    private static final int MAX_STACK = 64;
    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i].clone();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < slots.length && item.getAmount() > 0; slot++) {
                    boolean empty = slots[slot] == null || slots[slot].getAmount() <= 0;
                    if (pass == 0 ? empty || !slots[slot].isSimilar(item) : !empty) {
                        continue;
                    }
                    if (empty) {
                        slots[slot] = item.clone();
                        slots[slot].setAmount(0);
                    }
                    int moved = Math.min(item.getAmount(), MAX_STACK - slots[slot].getAmount());
                    slots[slot].setAmount(slots[slot].getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            if (item.getAmount() > 0) {
                leftOver.put(i, item);
            }
        }
        return leftOver;
    }

    /** The stacks held, in slot order; a stack used up to nothing has left the inventory. */
    public List<ItemStack> getContents() {
        List<ItemStack> contents = new ArrayList<>();
        for (ItemStack stack : slots) {
            if (stack != null && stack.getAmount() > 0) {
                contents.add(stack);
            }
        }
        return contents;
    }

    public void clear() {
        Arrays.fill(slots, null);
    }
}
