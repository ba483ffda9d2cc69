/*
 * Runs a match airdrop. A barrel-looking falling block is launched from a given spot, and when it
 * comes down it becomes a named chest filled with random loot. The constructor registers the
 * object as a listener, keeps the chunk loaded, spawns the block and tells match players about it.
 * A spawn outside the match world is undone straight away. The two event handlers react only to
 * that one block. Whichever sees the landing first places the chest, plays a sound and calls
 * destroyAirdrop, which also stops the listening.
 */
package me.zenvavik.manhunt;

import me.zenvavik.manhunt.utils.MatchUtils;
import me.zenvavik.manhunt.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.FallingBlock;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;

public class ManhuntAirdrop implements Listener {

    private ManhuntMatch match;
    private Location spawnLoc;
    private Manhunt plugin;
    private BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
    /**
     * Set once in the constructor; both handlers compare each event's entity against this block
     * and ignore all others.
     */
    private FallingBlock fallingBlock;



    public ManhuntAirdrop(ManhuntMatch m, Location loc, Manhunt plugin) {
        match = m;
        spawnLoc = loc;
        this.plugin = plugin;
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);

        //Keep the spawn chunk loaded while the air drop falls
        spawnLoc.getChunk().setForceLoaded(true);
        // The chunk stays force-loaded from here until destroyAirdrop clears the flag, so the
        // block keeps falling even with no player nearby.
        spawnLoc.getChunk().load();
        BlockData blockData = Material.BARREL.createBlockData();
        fallingBlock = spawnLoc.getWorld().spawnFallingBlock(spawnLoc, blockData);
        // An upward speed of one block per tick lifts the barrel briefly before gravity pulls it
        // down.
        fallingBlock.setVelocity(new Vector(0, 1, 0));

        // The check runs after spawning because it tests the spawned entity's world. On failure,
        // destroyAirdrop removes the block, frees the chunk and unregisters the listener.
        if(!MatchUtils.isEntityInMatchWorld(fallingBlock, match)) {
            Bukkit.getLogger().warning("Manhunt: Unable to spawn air drop in non-match world!");
            destroyAirdrop();
            return;
        }



        String message = Utils.chat("&6AIRDROP SPAWNED AT " + (int) spawnLoc.getX() + ", " + (int) spawnLoc.getY() + ", " + (int) spawnLoc.getZ());
        Utils.tellPlayers(message, match.getAllOnlinePlayers(), plugin, true);


        match.setBossBarSecondaryText("&4AIRDROP INCOMING!", "&6AIRDROP INCOMING!", 6f, 99999, 2, null);

    }

    @EventHandler
    public void onBlockChange(EntityChangeBlockEvent e) {

        //Verify correct entity
        if (e.getEntity().getUniqueId() != fallingBlock.getUniqueId()) {
            return;
        }
        // A falling block changes a block both when it starts falling and when it lands; only the
        // landing passes this ground check.
        if (!e.getEntity().isOnGround()) {
            return;
        }

        // The chest is placed one tick later, after the event's own block change (the barrel
        // settling) has happened, so the chest replaces the barrel instead of being overwritten by
        // it.
        scheduler.scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                spawnAirdropChestAtLocation(e.getEntity().getLocation());
                playLandingSound(e.getEntity().getLocation());
                destroyAirdrop();
            }
        }, 1L);

    }

    /**
     * This fires when the falling block cannot settle as a block and would drop as an item
     * instead.
     */
    @EventHandler
    public void onEntityDropItem(EntityDropItemEvent e) {

        //Verify correct entity
        if (e.getEntity().getUniqueId() != fallingBlock.getUniqueId()) {
            return;
        }
        // Cancelling stops the barrel item from dropping, since the chest takes its place.
        e.setCancelled(true);

        Block blockToDrop = e.getEntity().getWorld().getBlockAt(e.getEntity().getLocation());
        // The block in the way is broken with its normal drops, so the chest can be set in its
        // spot.
        blockToDrop.breakNaturally();

        spawnAirdropChestAtLocation(e.getEntity().getLocation());
        playLandingSound(e.getEntity().getLocation());
        destroyAirdrop();
    }

    private void playLandingSound(Location location) {
        location.getWorld().playSound(location, Sound.ENTITY_WITHER_BREAK_BLOCK, 0.3f, 0.4f);
    }

    private void spawnAirdropChestAtLocation(Location spawnLocation) {
        //Spawn chest block on landing location
        Block block = spawnLocation.getBlock();
        spawnLocation.getBlock().setType(Material.CHEST);
        // The block state is read after setType so that it is a Chest; update() then writes the
        // custom name back to the world.
        Chest chest = (Chest) block.getState();
        chest.setCustomName(Utils.chat("&6Loot Crate"));
        chest.update();
        // Twelve draws from the match loot table, one addItem call each; a draw that stacks with
        // an earlier one merges into the same slot.
        randomlyPopulateAirdropWithLoot(chest, 12);

    }

    /**
     * Runs once the drop has landed, and for every drop when the match ends: the barrel goes, the
     * chunk is no longer kept loaded and this airdrop stops listening.
     */
    public void destroyAirdrop() {

        if(fallingBlock != null) {
            fallingBlock.remove();
        }
        // This undoes the setForceLoaded(true) made in the constructor.
        spawnLoc.getChunk().setForceLoaded(false);
        HandlerList.unregisterAll(this);

    }

    private void randomlyPopulateAirdropWithLoot(Chest chest, Integer amountOfItems) {

        Inventory inv = chest.getInventory();
        for(int i=0; i < amountOfItems; i++) {
            inv.addItem(match.airdropLootTable.getRandom());
        }

    }



}
