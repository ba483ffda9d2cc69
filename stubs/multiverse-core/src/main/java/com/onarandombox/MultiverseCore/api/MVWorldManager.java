// Stand-in for Multiverse-Core's world manager: creates, copies and deletes the server's flat worlds.
package com.onarandombox.MultiverseCore.api;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldType;
import org.bukkit.entity.Player;

public class MVWorldManager {

    /** A seed that is not a number is hashed, so any text gives the same world each time. */
    public boolean addWorld(String name, World.Environment environment, String seed, WorldType type, Boolean generateStructures, String generator) {
        if (Bukkit.getWorld(name) != null) {
            throw new IllegalArgumentException("World '" + name + "' could not be created: that world is already loaded");
        }
        long seedNumber;
        try {
            seedNumber = Long.parseLong(seed);
        } catch (NumberFormatException e) {
            seedNumber = seed.hashCode();
        }
        Bukkit.getServer().createWorld(name, environment, seedNumber);
        return true;
    }

    public boolean cloneWorld(String oldName, String newName) {
        World original = Bukkit.getWorld(oldName);
        if (original == null || Bukkit.getWorld(newName) != null) {
            return false;
        }
        Bukkit.getServer().createWorld(newName, original.getEnvironment(), original.getSeed()).copyBlocks(original);
        return true;
    }

    /** Players still in the world go to the spawn of "world". */
    public boolean deleteWorld(String name, boolean removeFromConfig, boolean deleteWorldFolder) {
        World world = Bukkit.getWorld(name);
        if (world == null) {
            return false;
        }
        for (Player player : world.getPlayers()) {
            player.teleport(Bukkit.getWorld("world").getSpawnLocation());
        }
        // Both flags are ignored: the world is only unloaded, never deleted from disk as
        // Multiverse does.
        return Bukkit.getServer().unloadWorld(world, false);
    }
}
