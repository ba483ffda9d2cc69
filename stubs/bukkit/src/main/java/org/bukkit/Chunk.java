// Stand-in for Bukkit's Chunk: the flat worlds here are always loaded, so loading or force-loading changes nothing.
package org.bukkit;

public class Chunk {

    public void setForceLoaded(boolean forced) {
    }

    public boolean load() {
        return true;
    }
}
