package me.zenvavik.manhunt.utils;

import com.onarandombox.MultiverseCore.api.MVWorldManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import me.zenvavik.manhunt.Manhunt;
import me.zenvavik.manhunt.ManhuntMatch;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Static helpers over a single shared registry of matches keyed by match UUID.
 */
public class MatchUtils {
    // Actively keeps track of ongoing matches
    // K = match UUID, V = Match class
    private static HashMap<UUID, ManhuntMatch> matches = new HashMap<UUID, ManhuntMatch>();


    /**
     * A null UUID gets a random one; the match registers itself, since nothing here adds it to the
     * map.
     */
    public static void createManhuntMatch(Manhunt pluginClass, World world, World endWorld, Boolean deleteWorldsAfterMatch, ArrayList<OfflinePlayer> players, ArrayList<OfflinePlayer> runnerPlayers, UUID MatchUUID) {
        if (MatchUUID == null) {
            MatchUUID = Utils.generateRandomUUID();
        }
        new ManhuntMatch(pluginClass, world, endWorld, deleteWorldsAfterMatch, players, runnerPlayers, MatchUUID);
    }

    public static HashMap<UUID, ManhuntMatch> getMatches() {
        return MatchUtils.matches;
    }

    public static void addManhuntMatchToMatches(ManhuntMatch match) {
        MatchUtils.matches.put(match.getMatchUUID(), match);
        // Logged at severe level so the count shows in the server log.
        Bukkit.getLogger().severe("Currently ongoing Manhunt matches: " + MatchUtils.matches.size());
    }

    public static void removeMatchFromMatches(UUID matchUUID) {
        // remove returns null if no match was stored under this UUID
        Boolean success = MatchUtils.matches.remove(matchUUID) != null;
        if (success) {
            return;
        }
        // Only reached when the UUID had no stored match, for example a second removal.
        Bukkit.getLogger().severe("Manhunt: Error removing match from match list.");
    }

    public static World createWorld(String worldname, String seed, World.Environment dimension) throws Exception {
        MVWorldManager wm = Utils.getMultiverseCore().getMVWorldManager();
        try {
            // Turns a Multiverse IllegalArgumentException into an Exception whose message carries
            // & colour codes for chat.
            wm.addWorld(worldname, dimension, seed, WorldType.NORMAL, true, null);
            return Bukkit.getWorld(worldname);
        }

        catch (IllegalArgumentException e) {
            // Duplicate-name detection depends on the text of the library's message; any other
            // failure gets the generic message.
            if (e.getMessage().toLowerCase().contains("that world is already loaded")) {
                throw new Exception("&4Error: A world with the desired name already exists.");
            }
            throw new Exception("&4Error: An unknown error occurred when creating a Manhunt world");
        }
    }

    public static Boolean copyWorld(String originalWorldName, String newWorldName) {
        MVWorldManager wm = Utils.getMultiverseCore().getMVWorldManager();
        // Both calls return the Multiverse result, false on failure.
        return wm.cloneWorld(originalWorldName, newWorldName);
    }

    public static Boolean deleteWorld(String worldname) {
        MVWorldManager wm = Utils.getMultiverseCore().getMVWorldManager();
        return wm.deleteWorld(worldname, true, true);
    }

    // Possible players -> list of players who are elligible to be runnners. If any players are in
    // another game or somehow offline, they shouldn't be included in the selection.

    public static ArrayList<OfflinePlayer> pickRandomRunners(ArrayList<OfflinePlayer> possiblePlayers, Integer desiredRunnerCount) {
        // Removes picked players from possiblePlayers, so the caller's list is changed. It stops
        // early when the list runs out: asking for 5 from 3 players returns 3.
        ArrayList<OfflinePlayer> runners = new ArrayList<OfflinePlayer>();
        for (int i = 0; i < desiredRunnerCount && !possiblePlayers.isEmpty(); i++) {
            Integer randomIndex = Utils.randomIntInRange(0, possiblePlayers.size() - 1);
            runners.add(possiblePlayers.get(randomIndex));
            // intValue() selects remove(int index); passing the Integer would call remove(Object)
            // and remove nothing.
            possiblePlayers.remove(randomIndex.intValue());
        }

        return runners;
    }

    // Goes through a match instance and checks whether a certain player is in that match

    public static Boolean isPlayerInMatch(OfflinePlayer p, ManhuntMatch match) {
        // Players are compared by name, and offline members never count as in the match.
        for (OfflinePlayer plr : match.getAllPlayers()) {
            // match by name, and only if the match's player is online
            if (plr.getName().equals(p.getName()) && plr.isOnline()) {
                return true;
            }
        }
        return false;
    }

    // returns true when the entity is inside a world that is in a match
    // world can be surface world, nether world or end world

    public static boolean isEntityInMatchWorld(Entity e, ManhuntMatch match) {
        World startWorld = match.getMatchWorld();
        // Nether and end worlds are found by name from the match UUID, e.g.
        // "manhunt-<uuid>_nether"; a missing world is null and never equals.
        World netherWorld = Bukkit.getWorld("manhunt-" + match.getMatchUUID().toString() + "_nether");
        World endWorld = Bukkit.getWorld("manhunt-" + match.getMatchUUID().toString() + "_the_end");

        // check if entity is in world
        if (e.getWorld().equals(startWorld)) {
            return true;
        }

        if (e.getWorld().equals(netherWorld)) {
            return true;
        }

        if (e.getWorld().equals(endWorld)) {
            return true;
        }

        return false;
    }

    // Decrements the used game item's stack by one

    private static void consumeGameItem(Player player, ItemStack item) {
        // An amount that drops to zero empties the stack.
        item.setAmount(item.getAmount() - 1);
    }

    public static void useSpeedBoost(Player player, ItemStack speedBoostItem) {

        // Error handling
        ManhuntMatch match = Utils.getPlayerMatch(player);
        // A game item held outside any match is removed outright.
        if (match == null) {
            // Player's match probably disbanded, remove item from player's inventory
            speedBoostItem.setAmount(0);
            return;
        }

        if (match.playersCoolingDownSpeed.contains(player)) {
            player.sendMessage(Utils.chat("&6Item cooling down..."));
            return;
        }

        // The cooldown is started before the effects are applied, so a second click fails the
        // cooldown check.
        match.cooldownPlayerSpeed(player);

        // use item
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 20*10, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 20*5, 0));
        consumeGameItem(player, speedBoostItem);
    }


    public static void useTrackerJammer(Player player, ItemStack jammerItem) {


        // Try and find player's ManhuntMatch
        ManhuntMatch match = Utils.getPlayerMatch(player);
        if (match == null) {
            // player's match probably disbanded, remove item from player's inventory
            jammerItem.setAmount(0);
            return;
        }

        // check if item is cooling down
        if (match.playersCoolingDownJammer.contains(player)) {
            player.sendMessage(Utils.chat("&6Item cooling down..."));
            return;
        }

        // check if player is a runner
        if (!match.getAllOnlineRunners().contains(player)) {
            player.sendMessage(Utils.chat("&4This can only be used by runners!"));
            return;
        }

        // check if a jammer is already active
        if (match.playersCoolingDownJammer.size() > 0) {
            player.sendMessage(Utils.chat("&4A &b[Tracker Jammer]&4 is already active"));
            return;
        }

        match.cooldownPlayerJammer(player);

        Utils.playSoundToPlayers(Sound.ENTITY_GENERIC_EXPLODE, match.getAllOnlineHunters(), 0.4f, 0.8f);

        // create message to send to hunters
        Location location = player.getLocation();

        // format dimension properly
        String dimension = "";
        // Environment names are lower-cased and mapped to short labels; any other environment
        // shows its raw name.
        switch (location.getWorld().getEnvironment().name().toLowerCase()) {
            case "normal":
                dimension = "overworld";
                break;
            case "the_end":
                dimension = "end";
                break;
            case "nether":
                dimension = "nether";
                break;
            default:
                dimension = location.getWorld().getEnvironment().name();
                break;
        }

        // Coordinates are rounded to whole blocks. The message goes to all online players, hunters
        // and runners alike.
        Utils.tellPlayers(Utils.chat("&4" + player.getDisplayName() + " just activated a &b[Tracker Jammer]&4 from &b[" +
                dimension + ": " + Math.round(location.getX()) + ", " + Math.round(location.getY()) + ", " + Math.round(location.getZ()) +
                "]&4" + "\nTrackers are disabled for " + match.jammerCooldown + " seconds!"), match.getAllOnlinePlayers(), match.getPlugin(), true);

        consumeGameItem(player, jammerItem);
    }


}
