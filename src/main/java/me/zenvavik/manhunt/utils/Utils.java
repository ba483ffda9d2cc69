/*
 * Static helpers used across the plugin: translating '&' colour codes, randomness, access to the
 * Multiverse plugins, player and world lookups against the match map held by MatchUtils, and
 * builders for the game items. Each lookup walks every ongoing match and returns as soon as one
 * fits, so if a player or world fits more than one match, the answer depends on HashMap iteration
 * order. The game items differ only in material, text and custom model data. MatchListeners uses
 * that custom model data to tell a used speed boost from a jammer.
 */
package me.zenvavik.manhunt.utils;

import com.onarandombox.MultiverseCore.MultiverseCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import me.zenvavik.manhunt.Manhunt;
import me.zenvavik.manhunt.ManhuntMatch;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class Utils {

    public static String chat(String s) {
        // Converts '&' codes into Minecraft's section-sign colour codes, so "&4Error" becomes
        // "Error" in colour 4; text without such codes is returned unchanged.
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    /**
     * Out-of-range chances such as 1.5 or -0.2 give false instead of being clamped.
     */
    public static boolean boolWithChance(double chance) {
        if (chance > 1) {
            return false;
        }
        if (chance < 0) {
            return false;
        }

        Random generator = new Random();
        // nextDouble is below 1, so a chance of exactly 1 always returns true.
        return (generator.nextDouble() <= chance);
    }

    public static UUID generateRandomUUID() {
        return UUID.randomUUID();
    }

    // Returns null if any of the named players isn't online
    public static ArrayList<OfflinePlayer> extractPlayersFromNames(String[] playerNames) {
        // The lookup is all or nothing: the first name with no online player discards the players
        // found so far.
        ArrayList<OfflinePlayer> outPlayers = new ArrayList<OfflinePlayer>();
        for (String playerName : playerNames) {
            Player plr = Bukkit.getPlayerExact(playerName);
            if (plr == null) {
                return null;
            }
            outPlayers.add(plr);
        }
        return outPlayers;
    }

    public static Boolean hasMultiverseCore() {
        // Presence relies on the instanceof check in getMultiverseCore, so a plugin registered
        // under that name but of another type counts as absent.
        return (getMultiverseCore() != null);
    }

    public static Boolean hasMultiversePortals() {
        // Only checks that a plugin with this name is registered, not its type.
        Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("Multiverse-NetherPortals");
        return plugin != null;
    }

    public static MultiverseCore getMultiverseCore() {
        Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("Multiverse-Core");
        // instanceof is also false when no plugin of that name is loaded, so this returns null in
        // both cases.
        if (plugin instanceof MultiverseCore) {
            return (MultiverseCore)plugin;
        }
        return null;
    }

    // Returns null if it cant figure out

    public static Boolean getBooleanFromString(String s) {
        // Matching ignores case, so "TRUE" or "1" give true, while "yes" falls through to null; a
        // null string throws.
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("1")) {
            return true;
        }
        else if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("0")) {
            return false;
        }
        else {
            return null;
        }
    }

    public static int randomIntInRange(int min, int max) {
        Random random = new Random();
        // The upper bound of ints is exclusive, so max + 1 makes max reachable: (0, 4) yields 0 to
        // 4. With min equal to max, e.g. (0, 0), the result is always min. With max below min the
        // stream call throws IllegalArgumentException.
        return random.ints(min, max + 1)
                .findFirst()
                .getAsInt();
    }

    public static ArrayList<OfflinePlayer> makePlayerList(UUID PartyID) {
        ArrayList<OfflinePlayer> playingPlayers = new ArrayList<OfflinePlayer>();
        // A non-null party ID always yields an empty list.
        if (PartyID != null) {
            // parties aren't supported yet, so return an empty list
            return playingPlayers;
        }

        for (Player p : Bukkit.getOnlinePlayers()) {

            // Ensure player isn't in another Manhunt game
            if (!isInAManhuntMatch(p)) {
                playingPlayers.add(p);
            }
        }
        return playingPlayers;
    }

    public static Boolean isInAManhuntMatch(Player p) {
        HashMap<UUID, ManhuntMatch> ongoingMatches = MatchUtils.getMatches();
        for (Map.Entry<UUID, ManhuntMatch> entry : ongoingMatches.entrySet()) {
            ManhuntMatch match = entry.getValue();
            if (MatchUtils.isPlayerInMatch(p, match)) {
                return true;
            }
        }
        return false;
    }

    // should return same match as above function if it was true
    public static ManhuntMatch getPlayerMatch(Player p) {
        // Returns the first match whose player list holds an online player with the same name.
        HashMap<UUID, ManhuntMatch> ongoingMatches = MatchUtils.getMatches();
        for (Map.Entry<UUID, ManhuntMatch> entry : ongoingMatches.entrySet()) {
            ManhuntMatch match = entry.getValue();
            if (MatchUtils.isPlayerInMatch(p, match)) {
                return match;
            }
        }
        return null;
    }

    public static ManhuntMatch getEntityMatch(Entity e) {
        HashMap<UUID, ManhuntMatch> ongoingMatches = MatchUtils.getMatches();
        for (Map.Entry<UUID, ManhuntMatch> entry : ongoingMatches.entrySet()) {
            ManhuntMatch match = entry.getValue();
            // Matching is by world, not by player list, so any entity in a match's surface, nether
            // or end world maps to that match, including mobs and projectiles.
            if (MatchUtils.isEntityInMatchWorld(e, match)) {
                return match;
            }
        }
        return null;
    }

    public static Boolean isWorldInActiveMatch(World w) {
        HashMap<UUID, ManhuntMatch> ongoingMatches = MatchUtils.getMatches();
        for (Map.Entry<UUID, ManhuntMatch> entry : ongoingMatches.entrySet()) {
            ManhuntMatch match = entry.getValue();
            // Compares references and only against the surface world, so a match's nether or end
            // world gives false.
            if (match.getMatchWorld() == w) {
                return true;
            }
        }
        return false;
    }

    public static double clampDouble(double val, double min, double max) {
        // For example clampDouble(5, 0, 3) is 3 and clampDouble(-1, 0, 3) is 0.
        return val < min ? min : val > max ? max : val;
    }

    public static OfflinePlayer getOfflinePlayerFromPlayer(Player p) {
        // Looked up by UUID rather than by name.
        return Bukkit.getOfflinePlayer(p.getUniqueId());
    }

    public static void tellPlayers(String message, ArrayList<Player> players, Manhunt plugin, boolean playSound) {
        for (Player p : players) {
            if (playSound) {
                p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1,29);
            }
            // The plugin prefix is prepended here and its '&' codes are translated along with the
            // message.
            p.sendMessage(Utils.chat(plugin.prefix + " " + message));
        }
    }

    /**
     * Builds a stack of count feathers. The enchantment combined with HIDE_ENCHANTS gives the
     * glint without showing an enchantment line.
     */
    public static ItemStack getSpeedItem(Integer count) {
        ItemStack item = new ItemStack(Material.FEATHER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Utils.chat("&6Speed Boost"));
        // MatchListeners compares this value with a held item's custom model data to recognise the
        // speed boost. It must stay different from the tracker and jammer values.
        meta.setCustomModelData(10291029); // arbitrary ID identifying this item
        List<String> lore = new ArrayList<String>();
        lore.add(Utils.chat("Grants a 10 second Speed boost (Speed II)"));
        lore.add(Utils.chat("Has a 100 second cooldown"));
        lore.add(Utils.chat("Side affect: Gives weakness for 5 seconds"));
        // The final true lets the level go past the enchantment's normal maximum.
        meta.addEnchant(Enchantment.DURABILITY, 10, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setAmount(count);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack getTrackerItem(Integer count) {
        // Only builds the compass; no code here makes it point anywhere.
        ItemStack item = new ItemStack(Material.COMPASS);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Utils.chat("&6Target Tracker"));
        meta.setCustomModelData(10291030); // arbitrary ID identifying this item
        List<String> lore = new ArrayList<String>();
        lore.add(Utils.chat("Points towards the closest runner"));
        meta.addEnchant(Enchantment.DURABILITY, 10, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setAmount(count);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack getJammerItem(Integer count) {
        ItemStack item = new ItemStack(Material.GUNPOWDER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Utils.chat("&6Tracker Jammer"));
        // Compared by MatchListeners to recognise a used jammer.
        meta.setCustomModelData(10291031); // arbitrary ID identifying this item
        List<String> lore = new ArrayList<String>();
        lore.add(Utils.chat("Jams the Target Trackers of all hunters."));
        lore.add(Utils.chat("Alerts all hunters of your approximate location upon use."));
        meta.addEnchant(Enchantment.DURABILITY, 10, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setAmount(count);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    // Can be used to substitue custom materials

    public static ItemStack getItem(String materialName, Integer itemAmount) {
        ItemStack returnItem = null;

        // The three placeholder names map to the game items; any other string is looked up as a
        // Material.
        switch (materialName) {
            case "%SPEED_FEATHER%":
                returnItem = Utils.getSpeedItem(itemAmount);
                break;
            case "%TRACKER%":
                returnItem = Utils.getTrackerItem(itemAmount);
                break;
            case "%JAMMER%":
                returnItem = Utils.getJammerItem(itemAmount);
                break;
            default:
                // The name must be the exact enum name, e.g. "DIAMOND_SWORD"; anything else
                // returns null from getItem.
                Material material = Material.getMaterial(materialName);
                if (material == null) {
                    // is not a minecraft material
                    return null;
                }

                returnItem = new ItemStack(material);
                returnItem.setAmount(itemAmount);
                break;
        }

        return returnItem;
    }

    public static void playSoundToPlayers(Sound sound, ArrayList<Player> players, float volume, float pitch) {
        for (Player p : players) {
            // Each player hears the sound at their own location, so distance does not lower the
            // volume.
            p.playSound(p.getLocation(), sound, volume, pitch);
        }
    }

}
