// Stand-in for Bukkit's Chunk: the flat worlds are always loaded; only the force-loaded mark is kept.
package org.bukkit;

import java.util.List;

public class Chunk {
    private final World world;
    private final List<Integer> key;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.key = List.of(x, z);
    }

    public void setForceLoaded(boolean forced) {
        if (forced) {
            world.getForceLoadedChunks().add(key);
        } else {
            world.getForceLoadedChunks().remove(key);
        }
    }

    public boolean isForceLoaded() {
        return world.getForceLoadedChunks().contains(key);
    }

    public boolean load() {
        return true;
    }
}
