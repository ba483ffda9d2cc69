/*
 * Drives whole matches on the test server through console commands, ticks and hand-fired events,
 * and checks what happens while a match runs: the boss bar's drain and title, compasses tracking
 * runners, airdrops falling into loot chests, and the speed and jammer items. Each test starts a
 * four-player match through startMatch. It then advances time with "tick N", where 20 ticks make
 * one second, and reads state back from players, worlds and the boss bar. Player messages and
 * heard sounds are recorded on the test Player objects and searched by exact text.
 */
package me.zenvavik.manhunt;

import static me.zenvavik.manhunt.MatchCommandsTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.zenvavik.manhunt.loottable.Entry;
import me.zenvavik.manhunt.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class DuringMatchTest extends ServerTest {

    /**
     * Set by startMatch to the world the match runs in; tests place players there and look for
     * entities in it.
     */
    World matchWorld;

    /** alice and carol hunt; the runners are given by name. */
    void startMatch(String duration, String runners) throws Exception {
        // The first argument is the match length in seconds, as the bar progress checks in
        // barDrainsAndCountsAliveRunners work out.
        startWithConfig(duration, "Match");
        for (String name : List.of("alice", "bob", "carol", "dave")) {
            join(name);
        }
        // alice issues the command with the server's own world as both source and end world, and
        // deleteWorlds false; alice and carol, left out of runners, hunt.
        console.execute("@alice /starthunt world world " + runners + " false");
        matchWorld = onlyMatch().getMatchWorld();
    }

    Player player(String name) {
        return server.getPlayerExact(name);
    }

    @Test
    void barDrainsAndCountsAliveRunners() throws Exception {
        startMatch("100", "bob,dave");
        // Two ticks are a tenth of a second, so with a 100-second match the bar shows 1 - 0.1 /
        // 100 = 0.999.
        console.execute("tick 2");
        assertEquals("Manhunt  - 2 runners remaining", barTitle());
        assertEquals(0.999, server.getBossBars().get(0).getProgress(), 0.0001);
        // About ten seconds in, 202 ticks, the title switches to the airdrop warning.
        console.execute("tick 200");
        assertEquals("AIRDROP INCOMING!", barTitle());
        console.execute("@dave die");
        // After 2 + 200 + 122 = 324 ticks, or 16.2 seconds, the bar is at 1 - 16.2 / 100, and the
        // title counts one runner, in the singular, after dave's death.
        console.execute("tick 122");
        assertEquals("Manhunt  - 1 runner remaining", barTitle());
        assertEquals(1 - 16.2 / 100, server.getBossBars().get(0).getProgress(), 0.001);
    }

    @Test
    void trackersPointAtClosestRunnerInTheSameWorld() throws Exception {
        startMatch("7200", "bob,dave");
        // bob stands 100 blocks out and dave 30, both in the match world, so alice's compass
        // should take the nearer dave.
        console.execute("@bob tp " + matchWorld.getName() + " 100 64 0");
        console.execute("@dave tp " + matchWorld.getName() + " 30 64 0");
        console.execute("tick 2");
        assertEquals(30, player("alice").getCompassTarget().getX());
        // Once dave leaves for the server's own world, the farther bob becomes the target, because
        // runners in another world are not tracked.
        console.execute("@dave tp world 1 64 1");
        console.execute("tick 2");
        assertEquals(100, player("alice").getCompassTarget().getX());
        assertEquals(matchWorld, player("alice").getCompassTarget().getWorld());
    }

    @Test
    void airdropsFallAndBecomeLootCrates() throws Exception {
        startMatch("100", "bob");
        Player alice = player("alice");
        console.execute("tick 200");
        // Ten seconds into a 100-second match one barrel is falling; get() throws if none spawned.
        Entity barrel = matchWorld.getEntities().stream().filter(entity -> entity.getType() == EntityType.FALLING_BLOCK).findFirst().get();
        Location spawned = barrel.getLocation();
        // The announcement gives the spawn height as 256 and the whole-block x and z of the
        // falling entity.
        assertTrue(alice.messages.contains("[ManHunt] AIRDROP SPAWNED AT " + (int) spawned.getX() + ", 256, " + (int) spawned.getZ()), alice.messages.toString());
        // Drops land within 50 blocks of 0.5, 0.5 on each axis.
        assertTrue(Math.abs(spawned.getX() - 0.5) <= 50 && Math.abs(spawned.getZ() - 0.5) <= 50, spawned.getX() + ", " + spawned.getZ());
        assertEquals(1, count(matchWorld, EntityType.FALLING_BLOCK));

        // Nine seconds later the barrel has landed at height 64 and become a named chest holding
        // twelve items in all.
        console.execute("tick 180");
        assertEquals(0, count(matchWorld, EntityType.FALLING_BLOCK));
        Chest chest = barrel.getLocation().getBlock().getState();
        assertEquals(64, barrel.getLocation().getY());
        assertEquals("Loot Crate", ChatColor.stripColor(chest.getCustomName()));
        assertEquals(12, chest.getInventory().getContents().stream().mapToInt(ItemStack::getAmount).sum());
        assertTrue(alice.soundsHeard.contains(Sound.ENTITY_WITHER_BREAK_BLOCK));

        // By 1420 ticks in all, three items have been announced and appended to the airdrop table,
        // at indexes 6 to 8 in that order, after the entries the table started with.
        console.execute("tick 1040");
        for (String item : List.of("[Tracker Jammer]", "[Diamonds]", "[Enchanted Golden Apple]")) {
            assertTrue(alice.messages.contains("[ManHunt] " + item + " added to loot pool!"), item);
        }
        List<Entry> entries = onlyMatch().airdropLootTable.getEntries();
        assertTrue(entries.get(6).getItem().isSimilar(Utils.getJammerItem(1)));
        assertEquals(List.of(Material.DIAMOND, Material.ENCHANTED_GOLDEN_APPLE), List.of(entries.get(7).getItem().getType(), entries.get(8).getItem().getType()));

        // A barrel that drops as an item instead of landing breaks the block there and leaves the chest.
        console.execute("tick 200");
        barrel = matchWorld.getEntities().stream().filter(entity -> entity.getType() == EntityType.FALLING_BLOCK).findFirst().get();
        Location at = barrel.getLocation();
        at.getBlock().setType(Material.STONE);
        // The drop event is fired by hand on the still-falling barrel, which sits over the stone
        // just placed.
        EntityDropItemEvent drop = new EntityDropItemEvent(barrel);
        server.getPluginManager().callEvent(drop);
        // The check needs the event cancelled and reads the custom name from the block at the
        // barrel's spot.
        assertTrue(drop.isCancelled());
        assertEquals("Loot Crate", ChatColor.stripColor(at.getBlock().getState().getCustomName()));

        // A drop that would fall outside the match's worlds is removed at once, unannounced.
        long announced = alice.messages.stream().filter(message -> message.contains("AIRDROP SPAWNED")).count();
        // With the only runner in the server's own world, the next drop lies outside the match, so
        // the announcement count stays as it was.
        console.execute("@bob tp world 0 64 0");
        console.execute("tick 200");
        assertEquals(announced, alice.messages.stream().filter(message -> message.contains("AIRDROP SPAWNED")).count());
        assertEquals(0, count(server.getWorld("world"), EntityType.FALLING_BLOCK));
    }

    @Test
    void noAirdropFallsWhileNoRunnerIsAlive() throws Exception {
        startMatch("20", "bob");
        List<String> logged = new ArrayList<>();
        // The filter records each message and returns true from add, so records are still logged;
        // it is cleared before the asserts.
        server.getLogger().setFilter(record -> logged.add(record.getMessage()));
        console.execute("@bob die");
        // In stophuntEndsEveryMatchOrTheOneNamed a 20-second match already has a barrel falling
        // after 42 ticks, so 44 ticks here would produce one if a runner were alive.
        console.execute("tick 44");
        server.getLogger().setFilter(null);
        // Fails if any log message in that span says something generated an exception.
        assertTrue(logged.stream().noneMatch(message -> message.contains("generated an exception")), logged.toString());
        assertEquals(0, count(matchWorld, EntityType.FALLING_BLOCK));
    }

    @Test
    void speedBoostGivesSpeedOnceAndThenCoolsDown() throws Exception {
        startMatch("7200", "bob");
        Player bob = player("bob");
        console.execute("@bob use FEATHER");
        assertEquals(List.of(new PotionEffect(PotionEffectType.SPEED, 200, 1), new PotionEffect(PotionEffectType.WEAKNESS, 100, 0)),
                List.copyOf(bob.getActivePotionEffects()));
        assertEquals("FEATHER x2 Speed Boost", items(bob).get(0));
        // A second use right away is refused and leaves the stack at two.
        console.execute("@bob use FEATHER");
        assertEquals("Item cooling down...", bob.messages.get(bob.messages.size() - 1));
        assertEquals("FEATHER x2 Speed Boost", items(bob).get(0));

        // A plain feather, and a game item outside a match, do nothing.
        Player alice = player("alice");
        // A vanilla feather is not the speed item, so alice gets no effect from it.
        server.getPluginManager().callEvent(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, new ItemStack(Material.FEATHER)));
        console.execute("stophunt");
        ItemStack feathers = Utils.getSpeedItem(3);
        // After stophunt no match remains, so the speed item stack of three is neither used nor
        // shortened.
        server.getPluginManager().callEvent(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, feathers));
        assertTrue(alice.getActivePotionEffects().isEmpty());
        assertEquals(3, feathers.getAmount());
    }

    @Test
    void trackerJammerJamsCompassesAndWarnsEveryone() throws Exception {
        startMatch("7200", "bob,dave");
        Player alice = player("alice");
        Player bob = player("bob");
        // Fractional coordinates show how the warning writes them: 10.4 as 10 and -20.6 as -21.
        console.execute("@bob tp " + matchWorld.getName() + " 10.4 64 -20.6");
        console.execute("@bob use GUNPOWDER");
        // Each other player hears the explosion; the user does not.
        assertTrue(alice.soundsHeard.contains(Sound.ENTITY_GENERIC_EXPLODE));
        assertTrue(!bob.soundsHeard.contains(Sound.ENTITY_GENERIC_EXPLODE));
        String warning = "[ManHunt] bob just activated a [Tracker Jammer] from [overworld: 10, 64, -21]\nTrackers are disabled for 6 seconds!";
        for (String name : List.of("alice", "bob", "carol", "dave")) {
            assertTrue(player(name).messages.contains(warning), name);
        }
        // bob's single jammer is gone from his kit.
        assertEquals(List.of("FEATHER x3 Speed Boost", "STICK x2", "OAK_PLANKS x1"), items(bob));
        console.execute("tick 2");
        Location target = alice.getCompassTarget();
        // While jammed, alice's compass points somewhere between 0.5 and 200.5 on both x and z,
        // but not at 0.5, 0.5 itself.
        assertTrue(target.getX() >= 0.5 && target.getX() <= 200.5 && target.getZ() >= 0.5 && target.getZ() <= 200.5, target.getX() + ", " + target.getZ());
        assertTrue(target.getX() != 0.5 || target.getZ() != 0.5);

        // Refused: a hunter, a second jammer while one is on, and the same runner again.
        server.getPluginManager().callEvent(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, Utils.getJammerItem(1)));
        // A hunter holding a jammer is refused; dave below is refused because bob's jam is on and
        // keeps his jammer, and bob is refused by the cooldown.
        assertEquals("This can only be used by runners!", alice.messages.get(alice.messages.size() - 1));
        console.execute("@dave use GUNPOWDER");
        assertEquals("A [Tracker Jammer] is already active", player("dave").messages.get(player("dave").messages.size() - 1));
        assertTrue(items(player("dave")).contains("GUNPOWDER x1 Tracker Jammer"));
        server.getPluginManager().callEvent(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_AIR, Utils.getJammerItem(1)));
        assertEquals("Item cooling down...", bob.messages.get(bob.messages.size() - 1));

        // Six seconds are 120 ticks, so after 122 ticks in all the jam is over and the compass
        // again reads exactly 0.5, 0.5.
        console.execute("tick 120");
        assertEquals(0.5, alice.getCompassTarget().getX());
        assertEquals(0.5, alice.getCompassTarget().getZ());
    }
}
