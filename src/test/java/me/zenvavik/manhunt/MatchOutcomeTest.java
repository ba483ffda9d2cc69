/*
 * Checks how a match ends and what players meet around that: only runners may hurt the match's
 * dragon, the dragon's death wins for the runners, the last runner's death wins for the hunters,
 * respawns hand out kits, and joining operators get a greeting. Most tests call
 * startMatchAndGoToEnd, which leaves alice and bob in the match's end and carol in its overworld.
 * They then trigger deaths or events and advance ticks to read the bar title and see when the
 * match is removed.
 */
package me.zenvavik.manhunt;

import static me.zenvavik.manhunt.MatchCommandsTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.zenvavik.manhunt.listeners.JoinGameListener;
import me.zenvavik.manhunt.utils.MatchUtils;

import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.Test;

class MatchOutcomeTest extends ServerTest {

    Player alice;
    Player bob;
    Player carol;

    /** alice hunts, bob and carol run. */
    World startMatchAndGoToEnd() throws Exception {
        start();
        alice = join("alice");
        bob = join("bob");
        carol = join("carol");
        console.execute("@alice /starthunt world world bob,carol false");
        // The end copy is found by the match world's name plus _the_end.
        World end = server.getWorld(onlyMatch().getMatchWorld().getName() + "_the_end");
        for (String name : List.of("alice", "bob")) {
            // Only alice and bob go to the end, each at 0, 64, 0; carol stays in the match's
            // overworld.
            console.execute("@" + name + " tp " + end.getName() + " 0 64 0");
        }
        return end;
    }

    boolean hitDragon(Player player) {
        // Fires a player-on-dragon damage event by hand and reports whether it was cancelled;
        // get() throws if the player's world has no dragon.
        Entity dragon = player.getWorld().getEntities().stream().filter(entity -> entity.getType() == EntityType.ENDER_DRAGON).findFirst().get();
        EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(player, dragon);
        server.getPluginManager().callEvent(hit);
        return hit.isCancelled();
    }

    @Test
    void onlyRunnersMayHitTheDragonInMatchWorlds() throws Exception {
        startMatchAndGoToEnd();
        assertTrue(hitDragon(alice));
        assertFalse(hitDragon(bob));
        // In the server's own end the dragon is not guarded, even from a hunter.
        console.execute("@alice tp world_the_end 0 64 0");
        assertFalse(hitDragon(alice));
    }

    @Test
    void killingTheDragonWinsForTheRunners() throws Exception {
        World end = startMatchAndGoToEnd();
        console.execute("@bob kill dragon");
        // Four ticks later the bar shows the runners' win.
        console.execute("tick 4");
        assertEquals("THE RUNNERS WON!", barTitle());
        // By 100 ticks in all, 20 fireworks are in the end and 20 in the match overworld.
        console.execute("tick 96");
        assertEquals(20, count(end, EntityType.FIREWORK));
        assertEquals(20, count(onlyMatch().getMatchWorld(), EntityType.FIREWORK));
        // At 296 ticks the match is still registered; at 300, fifteen seconds, it is gone, the end
        // holds 60 fireworks and bob is back in world.
        console.execute("tick 196");
        assertEquals("THE RUNNERS WON!", barTitle());
        assertFalse(MatchUtils.getMatches().isEmpty());
        console.execute("tick 4");
        assertTrue(MatchUtils.getMatches().isEmpty());
        assertEquals(60, count(end, EntityType.FIREWORK));
        assertEquals(server.getWorld("world"), bob.getWorld());
    }

    @Test
    void aDragonDyingWithNoPlayerKillerWinsForTheRunners() throws Exception {
        World end = startMatchAndGoToEnd();
        LivingEntity dragon = (LivingEntity) end.getEntities().stream().filter(entity -> entity.getType() == EntityType.ENDER_DRAGON).findFirst().get();
        // A death event with no player damage still counts as the runners' win.
        server.getPluginManager().callEvent(new EntityDeathEvent(dragon));
        console.execute("tick 4");
        assertEquals("THE RUNNERS WON!", barTitle());
    }

    @Test
    void theLastRunnerDeathWinsForTheHunters() throws Exception {
        startMatchAndGoToEnd();
        // A hunter's death changes nothing: alice stays in survival.
        console.execute("@alice die");
        assertEquals(GameMode.SURVIVAL, alice.getGameMode());
        // A dead runner turns spectator, and both runners are told one remains.
        console.execute("@bob die");
        assertEquals(GameMode.SPECTATOR, bob.getGameMode());
        assertTrue(bob.messages.contains("You died. There are 1 runners remaining."));
        assertTrue(carol.messages.contains("Your teammate 'bob' died. There are 1 runners remaining."));
        assertFalse(alice.messages.contains("The hunters have won!"));

        // carol was the last runner, so hunters and runners each get their own outcome message at
        // once.
        console.execute("@carol die");
        assertTrue(alice.messages.contains("The hunters have won!"));
        for (Player player : List.of(bob, carol)) {
            assertTrue(player.messages.contains("The runners have lost."), player.getName());
            assertFalse(player.messages.contains("The hunters have won!"), player.getName());
        }
        console.execute("tick 2");
        assertEquals("THE HUNTERS WON!", barTitle());
        // The match is removed 80 ticks after the last death, four seconds, and not one tick
        // sooner.
        console.execute("tick 77");
        assertFalse(MatchUtils.getMatches().isEmpty());
        console.execute("tick 1");
        assertTrue(MatchUtils.getMatches().isEmpty());
    }

    @Test
    void respawnGivesAliveRunnersTheirKitAndOthersTheHunterKit() throws Exception {
        startMatchAndGoToEnd();
        console.execute("@alice die");
        // A respawned hunter gets only the hunter kit.
        console.execute("@alice respawn");
        assertEquals(List.of("COMPASS x1 Target Tracker", "OAK_PLANKS x4"), items(alice));
        console.execute("@carol die");
        // A runner who died respawns with the hunter kit.
        console.execute("@carol respawn");
        assertEquals(List.of("COMPASS x1 Target Tracker", "OAK_PLANKS x4"), items(carol));
        // bob never died, so the runner kit is added to what he holds: 3 + 3 feathers, 1 + 1
        // jammers, 2 + 2 sticks and 1 + 1 planks.
        console.execute("@bob respawn");
        assertEquals(List.of("FEATHER x6 Speed Boost", "GUNPOWDER x2 Tracker Jammer", "STICK x4", "OAK_PLANKS x2"), items(bob));
    }

    @Test
    void greetsOperatorsWhoJoin() throws Exception {
        start();
        // The listener is built directly here with the plugin taken from the server.
        new JoinGameListener((Manhunt) server.getPluginManager().getPlugin("Manhunt"));
        // alice is made by hand and set as operator before her join event is fired.
        Player operator = new Player("alice", server.getWorld("world").getSpawnLocation());
        operator.setOp(true);
        server.getPluginManager().callEvent(new PlayerJoinEvent(operator));
        assertEquals(List.of("[ManHunt] Thanks for testing Manhunt! Stay tuned on Discord for upcoming test events."), operator.messages);
        assertEquals(List.of(Sound.ENTITY_EXPERIENCE_ORB_PICKUP), operator.soundsHeard);
        // bob, joined the usual way, gets neither the message nor the sound.
        Player bob = join("bob");
        assertTrue(bob.messages.isEmpty());
        assertTrue(bob.soundsHeard.isEmpty());
    }
}
