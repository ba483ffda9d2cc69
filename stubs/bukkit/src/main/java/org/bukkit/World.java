// Stand-in for a Bukkit world: flat (solid ground at y <= 63), blocks that were set, entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final Environment environment;
    private final long seed;
    private long time;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Map<List<Integer>, Chest> chests = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    /** An end world holds one ender dragon from its creation. */
    public World(String name, Environment environment, long seed) {
        this.name = name;
        this.environment = environment;
        this.seed = seed;
        if (environment == Environment.THE_END) {
            spawnEntity(new Location(this, 0.5, 80, 0.5), EntityType.ENDER_DRAGON);
        }
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public long getSeed() {
        return seed;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getMaxHeight() {
        return 256;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt((int) Math.floor(location.getX()), (int) Math.floor(location.getY()), (int) Math.floor(location.getZ()));
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y <= 63 ? Material.STONE : Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
        chests.remove(List.of(x, y, z));
    }

    /** The state of each chest block, by position. */
    public Map<List<Integer>, Chest> getChests() {
        return chests;
    }

    /** Takes over the blocks set in another world, as a copy of it. */
    public void copyBlocks(World original) {
        blocks.putAll(original.blocks);
    }

    public List<Entity> getEntities() {
        // Returns the live list, unlike Bukkit, which returns a new one; Server.tick iterates over
        // a copy, so falling blocks can change the list during the loop.
        return entities;
    }

    public List<Player> getPlayers() {
        List<Player> inWorld = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                inWorld.add(player);
            }
        }
        return inWorld;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = type == EntityType.ENDER_DRAGON ? new LivingEntity(type, location) : new Entity(type, location);
        entities.add(entity);
        return entity;
    }

    public FallingBlock spawnFallingBlock(Location location, BlockData blockData) {
        FallingBlock fallingBlock = new FallingBlock(location, blockData);
        entities.add(fallingBlock);
        return fallingBlock;
    }

    /** Every player in this world hears the sound. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Distance and volume play no part here, whereas a Bukkit server reaches only players
        // within a range set by the volume.
        for (Player player : getPlayers()) {
            player.playSound(location, sound, volume, pitch);
        }
    }
}
