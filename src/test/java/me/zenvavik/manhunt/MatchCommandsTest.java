/*
 * Exercises /starthunt and /stophunt end to end on the test server: how a match's world is copied,
 * made from a seed or used as it is, how players split into runners and hunters with kits, which
 * bad arguments are refused without making a match, and how matches end by command, by ID or by
 * time. As the usage message shows, the arguments are a world name or seed, an end world, runners
 * as names or random~count, and deleteWorlds. State is read back through onlyMatch,
 * MatchUtils.getMatches and recorded messages, and the last and count helpers are shared with the
 * other match tests.
 */
package me.zenvavik.manhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import me.zenvavik.manhunt.utils.MatchUtils;
import me.zenvavik.manhunt.utils.Utils;

import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MatchCommandsTest extends ServerTest {

    @Test
    void startsMatchInCopyOfNamedWorld() throws Exception {
        startWithConfig("7200", "Match");
        Player alice = join("alice");
        Player bob = join("bob");
        Player carol = join("carol");
        // bob runs; alice and carol hunt in a copy of the server's world.
        console.execute("@alice /starthunt world world bob false");

        ManhuntMatch match = onlyMatch();
        // The copy and its nether and end are named after the match's UUID with _nether and
        // _the_end suffixes, and all three share the source world's seed.
        String name = "manhunt-" + match.getMatchUUID();
        World copy = server.getWorld(name);
        assertEquals(copy, match.getMatchWorld());
        long seed = server.getWorld("world").getSeed();
        assertEquals(List.of(seed, seed, seed), List.of(copy.getSeed(), server.getWorld(name + "_nether").getSeed(), server.getWorld(name + "_the_end").getSeed()));
        assertEquals(World.Environment.NETHER, server.getWorld(name + "_nether").getEnvironment());
        assertEquals(World.Environment.THE_END, server.getWorld(name + "_the_end").getEnvironment());
        // The start command from the config runs and is seen as console output.
        assertTrue(server.getConsoleSender().messages.contains("[Server] Match started"));
        for (Player player : List.of(alice, bob, carol)) {
            // Each player is moved into the copy at height 64.
            assertEquals(copy, player.getWorld());
            assertEquals(64, player.getLocation().getY());
        }
        assertTrue(bob.messages.contains("YOU are a runner. Kill the Ender Dragon before the hunters find you!"));
        assertTrue(carol.messages.contains("YOU are a hunter. Kill the runner(s) before they kill the Ender Dragon!"));
        // Kits follow the config's order, and the first two slots must be the plugin's own items,
        // not plain ones of the same material.
        assertEquals(List.of("FEATHER x3 Speed Boost", "GUNPOWDER x1 Tracker Jammer", "STICK x2", "OAK_PLANKS x1"), items(bob));
        assertTrue(bob.getInventory().getContents().get(0).isSimilar(Utils.getSpeedItem(1)));
        assertTrue(bob.getInventory().getContents().get(1).isSimilar(Utils.getJammerItem(1)));
        assertEquals(List.of("COMPASS x1 Target Tracker", "OAK_PLANKS x4"), items(alice));
        assertTrue(alice.getInventory().getContents().get(0).isSimilar(Utils.getTrackerItem(1)));
        // The copy starts at time 12000.
        assertEquals(12000, copy.getTime());
        BossBar bar = server.getBossBars().get(0);
        assertEquals(BarColor.PURPLE, bar.getColor());
        assertEquals(List.of(alice, bob, carol), bar.getPlayers());
        // This exact text, double space and plural included, is what the bar shows at start.
        assertEquals("Manhunt  - 1 runners remaining", barTitle());
    }

    @Test
    void drawsRandomRunnersFromAllPlayers() throws Exception {
        start();
        Player alice = join("alice");
        Player bob = join("bob");
        // random~1 draws one runner from the two online players; the checks hold whichever is
        // picked.
        console.execute("@alice /starthunt world world random~1 false");

        ManhuntMatch match = onlyMatch();
        // Players are listed in join order.
        assertEquals(List.of(alice, bob), match.getActivePlayers());
        assertEquals(1, match.getAliveRunners().size());
        assertTrue(List.of(alice, bob).containsAll(match.getAliveRunners()));
        assertEquals(List.of(alice, bob), server.getBossBars().get(0).getPlayers());
        Player runner = (Player) match.getAliveRunners().get(0);
        assertEquals(match.getMatchWorld(), runner.getWorld());
        assertEquals("FEATHER x3 Speed Boost", items(runner).get(0));
    }

    @Test
    void startsMatchFromSeed() throws Exception {
        start();
        Player alice = join("alice");
        join("bob");
        // A number in the first argument is taken as a seed, so all three new worlds come from
        // 12345 instead of a copy.
        console.execute("@alice /starthunt 12345 world bob false");

        String name = "manhunt-" + onlyMatch().getMatchUUID();
        for (String world : List.of(name, name + "_nether", name + "_the_end")) {
            assertEquals(12345, server.getWorld(world).getSeed());
        }
        assertEquals(World.Environment.NORMAL, server.getWorld(name).getEnvironment());
        assertEquals(server.getWorld(name), onlyMatch().getMatchWorld());
        assertEquals(server.getWorld(name), alice.getWorld());
    }

    @Test
    void withoutMultiverseUsesTheWorldAsItIs() throws Exception {
        // With these two plugin names passed to start, a seed is refused outright and no match is
        // made.
        start("Multiverse-Core", "Multiverse-NetherPortals");
        Player alice = join("alice");
        join("bob");
        console.execute("@alice /starthunt 12345 world bob false");
        assertEquals("Error: You must have Multiverse-Core AND Multiverse-NetherPortals installed to create a new world.", alice.messages.get(0));
        assertTrue(MatchUtils.getMatches().isEmpty());

        // A world name still works: the match runs in that world itself after a warning, and no
        // extra worlds are made.
        console.execute("@alice /starthunt world world bob true");
        assertEquals("Warning: Unable to create copy of world as the server doesn't have Multiverse-Core & Multiverse-NetherPortals\n"
                + "The match will use the world as-is.", alice.messages.get(1));
        assertEquals(server.getWorld("world"), onlyMatch().getMatchWorld());
        assertEquals(3, server.getWorlds().size());

        // A world played as it is is kept at the end, even with deleteWorlds and Multiverse-Core alone.
        console.execute("stophunt");
        // With one match the reply uses the singular wording.
        assertEquals("Info: 1 match was successfully cancelled", last(server.getConsoleSender().messages));
        server.stop();
        start("Multiverse-NetherPortals");
        join("alice");
        join("bob");
        console.execute("@alice /starthunt world world bob true");
        console.execute("stophunt");
        assertEquals(List.of("world", "world_nether", "world_the_end"), server.getWorlds().stream().map(World::getName).toList());
    }

    @Test
    void skipsKitEntriesWithoutAWholeAmount() throws Exception {
        File config = new File(folder, "plugins/Manhunt/config.yml");
        config.getParentFile().mkdirs();
        // The file is written before start, so these kits replace the defaults; DIAMOND has no
        // amount and STICK x none that is whole, so both are left out while the others are given.
        Files.writeString(config.toPath(), "manhunt:\n  match:\n    kit:\n      hunters: [DIAMOND, OAK_PLANKS 4]\n      runners: [STICK x, OAK_PLANKS 1]\n");
        start();
        Player alice = join("alice");
        Player bob = join("bob");
        console.execute("@alice /starthunt world world bob false");
        assertEquals(List.of("OAK_PLANKS x4"), items(alice));
        assertEquals(List.of("OAK_PLANKS x1"), items(bob));
        // The skipped entries do not stop the match: both players are on the bar.
        assertEquals(List.of(alice, bob), server.getBossBars().get(0).getPlayers());
    }

    @Test
    void stophuntEndsEveryMatchOrTheOneNamed() throws Exception {
        startWithConfig("20", "Match");
        Player alice = join("alice");
        join("bob");
        // The first match ends in world_the_end and deletes its worlds; the second below ends in
        // world and keeps them.
        console.execute("@alice /starthunt world world_the_end bob true");
        ManhuntMatch first = onlyMatch();
        join("carol");
        join("dave");
        // carol and dave are free players, so they form the second match.
        console.execute("@carol /starthunt world world dave false");
        ManhuntMatch second = MatchUtils.getMatches().values().stream().filter(match -> match != first).findFirst().get();
        // With a 20-second duration, 42 ticks are enough for the first match's barrel to be
        // falling.
        console.execute("tick 42");
        assertEquals(1, count(first.getMatchWorld(), EntityType.FALLING_BLOCK));
        // The first bar's progress and title are saved to show later that stopping freezes them.
        BossBar bar = server.getBossBars().get(0);
        double progress = bar.getProgress();
        String title = bar.getTitle();

        // Without an ID stophunt ends all matches, and two use the plural wording.
        console.execute("stophunt");
        assertEquals("Info: 2 matches were successfully cancelled", last(server.getConsoleSender().messages));
        assertTrue(MatchUtils.getMatches().isEmpty());
        assertEquals(2, Collections.frequency(server.getConsoleSender().messages, "[Server] Match stopped"));
        // alice is sent to the end world named at start, at height 64.
        assertEquals(server.getWorld("world_the_end"), alice.getWorld());
        assertEquals(64, alice.getLocation().getY());
        assertTrue(bar.getPlayers().isEmpty());
        String name = first.getMatchWorld().getName();
        // deleteWorlds true removed all three copies.
        assertNull(server.getWorld(name));
        assertNull(server.getWorld(name + "_nether"));
        assertNull(server.getWorld(name + "_the_end"));
        // No barrel is left in the second match's kept world.
        assertEquals(0, count(second.getMatchWorld(), EntityType.FALLING_BLOCK));
        // Two more seconds leave the bar's progress and title as they were, so its updates ended
        // with the match.
        console.execute("tick 40");
        assertEquals(progress, bar.getProgress());
        assertEquals(title, bar.getTitle());

        // The players of ended matches can start a new one, and it can be ended by its ID.
        console.execute("@alice /starthunt world world bob false");
        String id = onlyMatch().getMatchUUID().toString();
        // The ID matches whatever its case, and the reply echoes it as typed.
        console.execute("@alice /stophunt " + id.toUpperCase());
        assertEquals("Info: Successfully cancelled match [" + id.toUpperCase() + "]", last(alice.messages));
        assertTrue(MatchUtils.getMatches().isEmpty());
        // The same ID again finds nothing, since that match is gone.
        console.execute("@alice /stophunt " + id);
        assertEquals("Info: No matches were found with the specified ID", last(alice.messages));
        console.execute("stophunt");
        assertEquals("Info: There are no active matches to cancel", last(server.getConsoleSender().messages));
    }

    @Test
    void timeLimitEndsMatch() throws Exception {
        startWithConfig("20", "Match");
        Player alice = join("alice");
        join("bob");
        console.execute("@alice /starthunt world world bob false");
        // 20 seconds are 400 ticks; at 404 the bar is empty and says time expired, yet the match
        // is still registered.
        console.execute("tick 404");
        assertEquals("TIME EXPIRED!", barTitle());
        assertEquals(0.0, server.getBossBars().get(0).getProgress());
        assertFalse(MatchUtils.getMatches().isEmpty());

        // Four seconds later the match is removed and alice is back in the end world, world.
        console.execute("tick 80");
        assertTrue(MatchUtils.getMatches().isEmpty());
        assertEquals(server.getWorld("world"), alice.getWorld());
        assertTrue(server.getConsoleSender().messages.contains("[Server] Match stopped"));
    }

    @Test
    void refusesBadStartsWithoutMakingAMatch() throws Exception {
        start();
        Player alice = join("alice");
        // alice alone is below the minimum of two players.
        console.execute("@alice /starthunt world world alice false");
        assertEquals("Error: There are not enough players available to play a match. There must be at least 2.", last(alice.messages));

        join("bob");
        // The console cannot start a match, even with enough players.
        console.execute("starthunt world world bob false");
        assertEquals("This command must be run by an online player!", last(server.getConsoleSender().messages));
        // Three arguments give the error and the usage line as two separate messages.
        console.execute("@alice /starthunt world world bob");
        assertEquals(List.of("Error: You must provide additional options with this command",
                "/starthunt <world or seed> <endWorld> <runners> <deleteWorlds>"), alice.messages.subList(alice.messages.size() - 2, alice.messages.size()));
        console.execute("@alice /starthunt world nowhere bob false");
        assertEquals("Error: endWorld must equal a valid world name.\nExample: world", last(alice.messages));
        // One unknown name among the runners refuses the whole list.
        console.execute("@alice /starthunt world world bob,zed false");
        assertEquals("Error: The value of runners must be either 'random~[number]', or the name(s) of online player(s)", last(alice.messages));
        // An empty or non-numeric count after random~ gets the same error.
        for (String runners : List.of("random~", "random~x")) {
            console.execute("@alice /starthunt world world " + runners + " false");
            assertEquals("Error: You must provide the desired amount of runners\nExample: random~2", last(alice.messages));
        }
        // Asking for two random runners with only two players online is refused.
        console.execute("@alice /starthunt world world random~2 false");
        assertEquals("Error: There are not enough people in the lobby to create a Manhunt match", last(alice.messages));
        console.execute("@alice /starthunt world world bob maybe");
        assertEquals("Error: The value of deleteWorlds must be either true or false", last(alice.messages));
        // A nether world cannot be the source.
        console.execute("@alice /starthunt world_nether world bob false");
        assertEquals("Error: World 'world_nether' is not an overworld world.", last(alice.messages));
        assertTrue(MatchUtils.getMatches().isEmpty());
        // None of the refusals left a match or made a world.
        assertEquals(3, server.getWorlds().size());

        // deleteWorlds also takes 1, and 0 below, besides true and false.
        console.execute("@alice /starthunt world world bob 1");
        String matchWorld = onlyMatch().getMatchWorld().getName();
        Player carol = join("carol");
        join("dave");
        // The running match's copy cannot be the source of another match.
        console.execute("@carol /starthunt " + matchWorld + " world dave false");
        assertEquals("Error: World '" + matchWorld + "' is currently being used by an on-going match.", last(carol.messages));
        assertEquals(1, MatchUtils.getMatches().size());

        // Players already in a match are left out of a new one.
        console.execute("@carol /starthunt world world dave 0");
        // alice and bob are already in the first match, so the second holds only carol and dave.
        assertEquals(2, MatchUtils.getMatches().size());
        assertEquals(List.of(carol, server.getPlayerExact("dave")), MatchUtils.getMatches().values().stream()
                .filter(match -> !match.getMatchWorld().getName().equals(matchWorld)).findFirst().get().getActivePlayers());
    }

    /**
     * Last recorded message; throws if the list is empty.
     */
    static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    /**
     * Number of entities of one type in a world, used by the other match tests through a static
     * import.
     */
    static long count(World world, EntityType type) {
        return world.getEntities().stream().filter(entity -> entity.getType() == type).count();
    }
}
