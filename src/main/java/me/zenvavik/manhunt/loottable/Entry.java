package me.zenvavik.manhunt.loottable;

import org.bukkit.inventory.ItemStack;

/**
 * One item of a loot table with its weight: the chance to be picked is weight / total weight.
 */
public class Entry {

    private final ItemStack item;
    private final int weight;

    /**
     * A zero weight is kept but never picked, since subtracting it never takes the roll below
     * zero.
     */
    public Entry(ItemStack item, int weight) {
        this.item = item;
        this.weight = weight;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getWeight() {
        return weight;
    }
}
