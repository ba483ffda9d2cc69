package me.zenvavik.manhunt.loottable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.inventory.ItemStack;

/**
 * Weighted items for airdrops. Built once with LootTableBuilder; a change means building a new
 * table from the old entries.
 */
public class LootTable {

    private final List<Entry> entries;
    private final int totalWeight;
    private final Random random = new Random();

    private LootTable(List<Entry> entries) {
        this.entries = entries;
        int total = 0;
        for (Entry entry : entries) {
            total += entry.getWeight();
        }
        this.totalWeight = total;
    }

    /**
     * Picks one entry with probability weight / total weight and returns a copy of its item, so
     * changing the result leaves the table as it was.
     */
    public ItemStack getRandom() {
        // The total must be above zero, because Random.nextInt throws for an empty table or
        // all-zero weights. With weights 3 and 1, rolls 0 to 2 pick the first entry and roll 3
        // picks the second.
        int roll = random.nextInt(totalWeight);
        for (Entry entry : entries) {
            roll -= entry.getWeight();
            if (roll < 0) {
                return entry.getItem().clone();
            }
        }
        // Not reached while every weight is zero or more, since the roll starts below the total.
        return null;
    }

    // In the order they were added
    public List<Entry> getEntries() {
        return entries;
    }

    public static class LootTableBuilder {

        private final List<Entry> entries = new ArrayList<>();

        public LootTableBuilder add(ItemStack item, int weight) {
            entries.add(new Entry(item, weight));
            return this;
        }

        public LootTable build() {
            // Copied so that further add calls on this builder leave a table already built
            // unchanged.
            return new LootTable(new ArrayList<>(entries));
        }
    }
}
