/*
 * Checks that LootTable keeps entries in the order they were added, never draws a zero-weight
 * item, picks roughly by weight and hands out items whose changes do not reach the stored entries.
 */
package me.zenvavik.manhunt.loottable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LootTableTest {

    @Test
    void picksByWeightAndReturnsCopies() {
        LootTable table = new LootTable.LootTableBuilder()
                .add(new ItemStack(Material.STICK), 3)
                .add(new ItemStack(Material.DIAMOND), 0)
                .add(new ItemStack(Material.IRON_INGOT), 1)
                .build();
        assertEquals(List.of(Material.STICK, Material.DIAMOND, Material.IRON_INGOT),
                table.getEntries().stream().map(entry -> entry.getItem().getType()).toList());
        int sticks = 0;
        for (int i = 0; i < 4000; i++) {
            ItemStack item = table.getRandom();
            if (item.getType() == Material.STICK) {
                sticks++;
            }
            assertNotEquals(Material.DIAMOND, item.getType());
            item.setAmount(5);
        }
        // Weights 3, 0 and 1 make sticks 3 of every 4 draws, so over 4000 draws the share must
        // fall between 0.70 and 0.80.
        assertEquals(0.75, sticks / 4000.0, 0.05);
        // Each drawn item had its amount set to 5, so the stored stick must still hold 1.
        assertEquals(1, table.getEntries().get(0).getItem().getAmount());
    }
}
