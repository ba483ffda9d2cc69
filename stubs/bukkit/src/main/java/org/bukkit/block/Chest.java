// Stand-in for Bukkit's Chest block state: its name is a copy until update(), its inventory is the block's.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;

public class Chest {
    private final Block block;
    private String customName;
    private final Inventory inventory;

    public Chest(Block block, String customName, Inventory inventory) {
        this.block = block;
        this.customName = customName;
        this.inventory = inventory;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Writes this state to the block, if it is still a chest. */
    public boolean update() {
        if (block.getType() != Material.CHEST) {
            return false;
        }
        block.getWorld().getChests().put(block.getPosition(), this);
        return true;
    }
}
