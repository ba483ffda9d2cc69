// Stand-in for Bukkit's Block: a position in a world, read and written through the world.
package org.bukkit.block;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    List<Integer> getPosition() {
        return List.of(x, y, z);
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    /** Breaks the block; nothing is dropped here. */
    public boolean breakNaturally() {
        setType(Material.AIR);
        return true;
    }

    /** A copy of the block's state; only chests have one here, other blocks give null. */
    public Chest getState() {
        if (getType() != Material.CHEST) {
            return null;
        }
        Chest current = world.getChests().computeIfAbsent(getPosition(), position -> new Chest(this, null, new Inventory(27)));
        return new Chest(this, current.getCustomName(), current.getInventory());
    }
}
