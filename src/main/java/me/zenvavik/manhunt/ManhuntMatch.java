/*
 * Runs one manhunt match from construction to cleanup. The constructor registers the match with
 * MatchUtils, builds the base airdrop loot table and starts the match at once. startMatch
 * teleports players, hands out kits, creates the boss bar and starts a repeating task that
 * advances the clock, updates the bar, spawns timed airdrops and re-aims compasses. The win, loss
 * and timeout paths show a flashing secondary title, then call endMatch after a delay. endMatch
 * teleports players out, destroys airdrops, cancels every task recorded in schedulerIDs, runs stop
 * commands, unregisters the match and can delete the match worlds.
 */
package me.zenvavik.manhunt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.zenvavik.manhunt.loottable.Entry;
import me.zenvavik.manhunt.loottable.LootTable;
import me.zenvavik.manhunt.utils.MatchUtils;
import me.zenvavik.manhunt.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Holds all per-match state; the scheduled tasks below read and change these fields on the server
 * thread.
 */
public class ManhuntMatch implements Listener {

    private final Manhunt plugin;    // Instance of the plugin
    private final World startWorld;
    private final World endWorld;
    private final Boolean deleteWorlds;
    private final ArrayList<OfflinePlayer> players;
    private final UUID MatchUUID;
    private final ArrayList<OfflinePlayer> runners;
    /**
     * Runners are only ever added here, never removed; getAliveRunners filters runners against
     * this list.
     */
    private ArrayList<OfflinePlayer> deadRunners = new ArrayList<>();
    private BossBar bossBar;
    private BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
    /**
     * Every task ID stored here is cancelled by endMatch, so a task left out of this list can keep
     * running after the match ends.
     */
    private ArrayList<Integer> schedulerIDs = new ArrayList<>();
    /**
     * Only the starting value; the constructor replaces it with the configured duration.
     */
    private Float matchDuration = 200.0f;   // in seconds
    /**
     * Advanced by 0.1 per tick task run, which runs every 2 server ticks, i.e. 0.1 s at 20 ticks
     * per second.
     */
    private Float matchTime = 0.0f;  // in seconds
    /**
     * Rebuilt on every tick run from the alive runner count.
     */
    private String primaryBossBarText = "";
    /**
     * Null means no secondary message; while non-null, the title alternates with the primary text.
     */
    private String secondaryBossBarText = null;
    /**
     * Counts tick runs since the last flip of shouldShowSecondaryText.
     */
    private Integer secondaryMessageTickCount = 0;
    /**
     * Number of tick runs between flips of shouldShowSecondaryText; setBossBarSecondaryText
     * replaces it, and every caller here passes 9999.
     */
    private Integer secondaryMessageTickFrequency = 10;
    private Boolean shouldShowSecondaryText = false;
    /**
     * Flicker and clear tasks of the current secondary message; cancelled when a new message
     * replaces it.
     */
    private ArrayList<Integer> secondaryMessageSchedulerIDs = new ArrayList<>();
    /**
     * Read by getAllPlayers so that players in these lists still receive messages and compass
     * updates.
     */
    private ArrayList<OfflinePlayer> quitHunters = new ArrayList<>();
    private ArrayList<OfflinePlayer> quitRunners = new ArrayList<>();

    /**
     * Counts the airdrop thresholds already passed, from 0 to 9; see airdropSpawnChecker.
     */
    private Integer timeSpawnedAirdrops = 0;
    /**
     * Kept so endMatch can destroy any airdrop still present.
     */
    public ArrayList<ManhuntAirdrop> spawnedAirdrops = new ArrayList<>();
    public ArrayList<ItemStack> hunterStartingItems = new ArrayList<>();
    public ArrayList<ItemStack> runnerStartingItems = new ArrayList<>();
    /**
     * A player stays in this list for 2000 ticks after cooldownPlayerSpeed.
     */
    public ArrayList<OfflinePlayer> playersCoolingDownSpeed = new ArrayList<>();
    public ArrayList<OfflinePlayer> playersCoolingDownJammer = new ArrayList<>();
    /**
     * While true, updateTrackers points every compass at a random nearby spot instead of the
     * nearest runner.
     */
    public boolean jamTrackers = false;

    /**
     * Replaced wholesale, never edited in place, whenever an item is added or removed.
     */
    public LootTable airdropLootTable;

    /**
     * Used by cooldownPlayerJammer both as the jam length and as the cooldown.
     */
    public int jammerCooldown = 6; //in seconds

    /**
     * Construction starts the match, so a new instance is live as soon as the constructor returns.
     */
    public ManhuntMatch(Manhunt mainClass,
                        World beginningWorld,
                        World endWorld,
                        Boolean deleteWorldsAfterMatch,
                        ArrayList<OfflinePlayer> players,
                        ArrayList<OfflinePlayer> runnerPlayers,
                        UUID ID) {
        this.plugin = mainClass;
        this.startWorld = beginningWorld;
        this.endWorld = endWorld;
        this.deleteWorlds = deleteWorldsAfterMatch;
        this.players = players;
        this.MatchUUID = ID;
        this.runners = runnerPlayers;

        try {
            // A missing key reads the 7200 default that Manhunt.setupConfigs adds.
            Float customDuration = (float) plugin.getConfig().getDouble("manhunt.match.duration");
            // The config value replaces the default duration in the field.
            if (customDuration != null) {
                this.matchDuration = customDuration;
            }
        } catch (Exception ignored) {
            Bukkit.getLogger().warning("Manhunt: Invalid duration specified in config.yml");
        }

        // Registered before startMatch; endMatch removes it again by UUID.
        MatchUtils.addManhuntMatchToMatches(this);

        Bukkit.getLogger().info("Manhunt: Created Manhunt match in world: " + startWorld.getName());

        // The potion needs its meta set to fire resistance before it goes into the table, or it
        // would be a plain potion.
        ItemStack fireResistPotion = new ItemStack(Material.POTION);
        PotionMeta potionMeta = (PotionMeta) fireResistPotion.getItemMeta();
        potionMeta.setBasePotionData(new PotionData(PotionType.FIRE_RESISTANCE));
        fireResistPotion.setItemMeta(potionMeta);
        // The six base weights add up to 17; later additions only add entries with their own
        // weights.
        this.airdropLootTable = new LootTable.LootTableBuilder()
                .add(new ItemStack(Material.STICK), 2)
                .add(new ItemStack(Material.GOLD_NUGGET), 4)
                .add(new ItemStack(Material.GOLD_INGOT), 2)
                .add(Utils.getSpeedItem(1), 1)
                .add(new ItemStack(Material.IRON_INGOT), 7)
                .add(fireResistPotion, 1)
                .build();

        Bukkit.getLogger().info("Manhunt [" + getMatchUUID() + "] : Generated loot table");
        // Runs last, because the tick task it starts reads the loot table and the bar state built
        // above.
        startMatch();
    }

    public Manhunt getPlugin() {
        return plugin;
    }

    public void startMatch() {
        // Registers this match as a Bukkit event listener for the plugin.
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
        Bukkit.getLogger().info("Manhunt: Started Manhunt match in world: " + startWorld.getName());

        // Start commands run as the console before any kit is given or player is moved.
        List<String> startCommands = plugin.getConfig().getStringList("manhunt.match.startcommands");
        if (startCommands != null && startCommands.size() > 0) {
            for (String command : startCommands) {
                Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), command);
            }
        }

        // Kit lists must be filled before the loop below hands them out.
        setupStartingItems();

        // Players who are offline at this point get no teleport, no kit and no boss bar.
        for (OfflinePlayer p : players) {
            Player onlinePlayer = p.getPlayer();
            if (onlinePlayer == null) {
                continue;
            }

            onlinePlayer.teleport(startWorld.getSpawnLocation());

            // Team is decided only by membership in runners; everyone else in players counts as a
            // hunter.
            if (runners.contains(p)) {
                onlinePlayer.sendMessage(Utils.chat("&4&lYOU&r&4 are a runner. &lKill the Ender Dragon&r&4 before the hunters find you!"));
                for (ItemStack item: runnerStartingItems) {
                    onlinePlayer.getInventory().addItem(item);
                }
            }
            if (!runners.contains(p)) {
                onlinePlayer.sendMessage(Utils.chat("&4&lYOU&r&4 are a hunter. &lKill the runner(s) before they kill the Ender Dragon!"));
                for (ItemStack item: hunterStartingItems) {
                    onlinePlayer.getInventory().addItem(item);
                }
            }
        }
        // 12000 ticks into the day is sunset.
        startWorld.setTime(12000);

        // This first title uses the full runner count; the tick task replaces it on its first run.
        bossBar = Bukkit.createBossBar(ChatColor.DARK_PURPLE + "Manhunt " + " - " + runners.size() + " runners remaining", BarColor.PURPLE, BarStyle.SOLID);
        for (OfflinePlayer p: players) {
            Player onlinePlayer = p.getPlayer();
            if (onlinePlayer == null) {
                continue;
            }
            bossBar.addPlayer(onlinePlayer);
        }
        // Must follow the boss bar creation, because every tick run writes to bossBar.
        matchTick();
    }

    private void setupStartingItems() {
        // Kit entries have the form "MATERIAL amount" separated by a space. Entries without a whole
        // amount, and entries that Utils.getItem cannot resolve, are skipped.
        List<String> hunterStartItemsString = plugin.getConfig().getStringList("manhunt.match.kit.hunters");
        List<String> runnerStartItemsString = plugin.getConfig().getStringList("manhunt.match.kit.runners");

        // Hunter and runner entries fill separate lists, so a bad entry in one kit does not affect
        // the other.
        addKitItems(hunterStartItemsString, hunterStartingItems);
        addKitItems(runnerStartItemsString, runnerStartingItems);
    }

    /**
     * Appends to kitItems and never clears it, so running this twice for the same list would
     * duplicate the kit.
     */
    private void addKitItems(List<String> kitEntries, ArrayList<ItemStack> kitItems) {
        if (kitEntries != null && kitEntries.size() > 0) {
            for (String kitEntry : kitEntries) {
                String materialName;
                Integer itemAmount;
                try {
                    materialName = kitEntry.split(" ")[0];
                    // Only the first two space-separated tokens are read: "BREAD 5 extra" gives 5
                    // bread, "BREAD" throws the index exception, and "BREAD  5" with two spaces
                    // splits to BREAD, empty and 5, so parsing the empty token throws.
                    itemAmount = Integer.parseInt(kitEntry.split(" ")[1]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException ignored) {
                    Bukkit.getLogger().warning(Utils.chat(plugin.prefix + "Invalid kit setup in config.yml. You might be missing the item amount or the item name may not be valid."));
                    continue;
                }
                if (materialName == null || itemAmount == null) {
                    Bukkit.getLogger().warning(Utils.chat(plugin.prefix + "Invalid kit setup in config.yml. You might be missing the item amount or the item name may not be valid."));
                    continue;
                }
                // A null result from Utils.getItem drops the entry without a warning.
                ItemStack kitItem = Utils.getItem(materialName, itemAmount);
                if (kitItem == null) {
                    continue;
                }
                kitItems.add(kitItem);
            }
        }
    }

    /**
     * The repeating task runs every 2 ticks with no start delay; its ID is stored so endMatch can
     * cancel it.
     */
    private void matchTick() {
        schedulerIDs.add(scheduler.scheduleSyncRepeatingTask(plugin, new Runnable() {
            @Override
            public void run() {

                // Set secondary message
                if (secondaryMessageTickCount >= secondaryMessageTickFrequency) {
                    // With a frequency of 9999 the flag flips only after 9999 runs, about 1000 s,
                    // so in practice a message shows until its clear task nulls it.
                    shouldShowSecondaryText = !shouldShowSecondaryText;
                    secondaryMessageTickCount = 0;
                }
                secondaryMessageTickCount++;


                // Increments the match time
                matchTime += 0.1f;

                // Remaining fraction of the match, clamped to 0 to 1: at 50 s of a 200 s match the
                // bar shows 1 - 0.25 = 0.75.
                bossBar.setProgress(Utils.clampDouble((1.0f - matchTime / matchDuration), 0.0d, 1.0d));

                //update text
                ArrayList<OfflinePlayer> aliveRunners = getAliveRunners();
                // Picks the singular word only for exactly one runner; zero or several runners use
                // the plural.
                if (aliveRunners.size() == 1) {
                    primaryBossBarText = ChatColor.DARK_PURPLE + "Manhunt " + " - " + aliveRunners.size() + " runner remaining";
                }
                if (aliveRunners.size() != 1) {
                    primaryBossBarText = ChatColor.DARK_PURPLE + "Manhunt " + " - " + aliveRunners.size() + " runners remaining";
                }
                // The secondary title takes over only while a message exists and its toggle is on;
                // otherwise the primary title shows.
                if (secondaryBossBarText != null) {
                    if (shouldShowSecondaryText) {
                        bossBar.setTitle(secondaryBossBarText);
                    }

                    if (!shouldShowSecondaryText) {
                        bossBar.setTitle(primaryBossBarText);
                    }
                } else {
                    bossBar.setTitle(primaryBossBarText);
                }


                airdropSpawnChecker();


                updateTrackers();

                // The check repeats on every run once time is up, so it sets the message and
                // schedules endMatch again each time until endMatch cancels the tick task.
                if (matchTime >= matchDuration) {
                    setBossBarSecondaryText("&4TIME EXPIRED!", "", 4f, 9999, 2, Sound.ENTITY_ARROW_HIT_PLAYER);
                    // 80 ticks is 4 s, the same length as the TIME EXPIRED message.
                    schedulerIDs.add(scheduler.scheduleSyncDelayedTask(plugin, new Runnable() {
                        @Override
                        public void run() {
                            endMatch();
                        }
                    }, 80));
                }
            }
        }, 0L, 2L));
    }

    /**
     * Nine thresholds at every tenth of the match; the counter lets each fire only once, and as
     * the checks are independent a large jump in matchPercent can fire several in one run.
     */
    private void airdropSpawnChecker() {
        // With a 200 s match, 0.1 is reached at 20 s and 0.9 at 180 s.
        Float matchPercent = (matchTime / matchDuration);
        // The counter rises even when no runner is online and the drop is skipped, so that
        // threshold is used up.
        if (matchPercent >= 0.1 && timeSpawnedAirdrops < 1) {
            timeSpawnedAirdrops++;
            spawnAirdropAtRandomLocation();
        }
        if (matchPercent >= 0.2 && timeSpawnedAirdrops < 2) {
            timeSpawnedAirdrops++;
            spawnAirdropAtRandomLocation();
        }
        if (matchPercent >= 0.3 && timeSpawnedAirdrops < 3) {
            timeSpawnedAirdrops++;
            // Items added at 0.3, 0.5 and 0.7 go into the pool before that threshold's drop
            // spawns, so that drop can already contain them.
            addItemToAirdropItemPool(Utils.getJammerItem(1), 1, 1);
            Utils.tellPlayers(Utils.chat("&b[Tracker Jammer]&6 added to loot pool!"), getAllOnlinePlayers(), plugin, true);
            spawnAirdropAtRandomLocation();
        }
        if (matchPercent >= 0.4 && timeSpawnedAirdrops < 4) {
            timeSpawnedAirdrops++;
            spawnAirdropAtRandomLocation();
        }
        if (matchPercent >= 0.5 && timeSpawnedAirdrops < 5) {
            timeSpawnedAirdrops++;
            addItemToAirdropItemPool(Material.DIAMOND, 1, 1);
            Utils.tellPlayers(Utils.chat("&b[Diamonds]&6 added to loot pool!"), getAllOnlinePlayers(), plugin, true);
            spawnAirdropAtRandomLocation();
        }
        if (matchPercent >= 0.6 && timeSpawnedAirdrops < 6) {
            timeSpawnedAirdrops++;
            spawnAirdropAtRandomLocation();
        }
        if (matchPercent >= 0.7 && timeSpawnedAirdrops < 7) {
            timeSpawnedAirdrops++;
            addItemToAirdropItemPool(Material.ENCHANTED_GOLDEN_APPLE, 1, 1);
            Utils.tellPlayers(Utils.chat("&b[Enchanted Golden Apple]&6 added to loot pool!"), getAllOnlinePlayers(), plugin, true);
            spawnAirdropAtRandomLocation();
        }
        if (matchPercent >= 0.8 && timeSpawnedAirdrops < 8) {
            timeSpawnedAirdrops++;
            spawnAirdropAtRandomLocation();
        }
        if (matchPercent >= 0.9 && timeSpawnedAirdrops < 9) {
            timeSpawnedAirdrops++;
            spawnAirdropAtRandomLocation();
        }
    }

    /**
     * Centres the drop on a random alive online runner. It is placed up to 50 blocks away on both
     * X and Z, at the world's build height. With no such runner there is no drop.
     */
    private void spawnAirdropAtRandomLocation() {
        ArrayList<Player> runners = getAliveOnlineRunners();
        if (runners.isEmpty()) {
            return;
        }
        // The runner is chosen at random among the alive online runners.
        Location origin = runners.get(Utils.randomIntInRange(0, runners.size() - 1)).getLocation();
        // Y starts at the world's build height, and X and Z are then shifted from the runner's own
        // position.
        double[] spawnLocationVector = {origin.getX(), origin.getWorld().getMaxHeight(), origin.getZ()};
        spawnLocationVector[0] += Utils.randomIntInRange(-50, 50);
        spawnLocationVector[2] += Utils.randomIntInRange(-50, 50);

        // The runner's location object is changed in place and reused as the spawn point.
        origin.setX(spawnLocationVector[0]);
        origin.setY(spawnLocationVector[1]);
        origin.setZ(spawnLocationVector[2]);

        spawnAirdropAtLocation(origin);
    }

    private void spawnAirdropAtLocation(Location loc) {
        // Any caller's Y is overridden with the build height.
        loc.setY(loc.getWorld().getMaxHeight());
        // The drop is recorded so endMatch can destroy it.
        spawnedAirdrops.add(new ManhuntAirdrop(this, loc, plugin));
    }

    private void updateTrackers() {
        // Covers hunters, runners and players from the quit lists who are online.
        for (Player player : getAllOnlinePlayers()) {
            Location newCompassLocation = getLocationOfClosestRunner(player.getLocation());
            if (newCompassLocation == null) {
                continue;
            }
            // Jamming applies only when a same-world runner exists, because the null check above
            // skips players with no target.
            if (jamTrackers) {
                // The fake target is offset by 0 to under 200 blocks in the positive X and Z
                // directions only.
                newCompassLocation = player.getLocation().add((Math.random() * 200),0,(Math.random() * 200));
            }
            player.setCompassTarget(newCompassLocation);
        }
    }

    /**
     * Returns null when no alive online runner is in origin's world.
     */
    private Location getLocationOfClosestRunner(Location origin) {
        ArrayList<Player> runners = getAliveOnlineRunners();
        Location closestRunnerLocation = null;
        // The starting bound means only runners closer than 999999 blocks can be chosen.
        Double closestRunnerDistance = 999999.0d;
        for (Player runner : runners) {
            // Distance across worlds is not comparable, so runners in other worlds are skipped.
            if (runner.getWorld() != origin.getWorld()) {
                continue;
            }
            // Determine whether runner is the closest yet
            Location runnerLocation = runner.getLocation();
            Double runnerDistance = runnerLocation.distance(origin);
            if (runnerDistance < closestRunnerDistance) {
                closestRunnerLocation = runnerLocation;
                closestRunnerDistance = runnerDistance;
            }
        }
        return closestRunnerLocation;
    }

    /**
     * TextA and TextB alternate every flickerFrequency runs of a 2-tick task, the message is
     * cleared after secondaryMessageDuration seconds, and tickFrequency sets how often the tick
     * task flips between this text and the primary title.
     */
    public void setBossBarSecondaryText(String newSecondaryTextA, String newSecondaryTextB, Float secondaryMessageDuration, Integer tickFrequency, Integer flickerFrequency, Sound tickingSound) {
        // Cancels the previous message's flicker and clear tasks, so an old clear task cannot null
        // the new text early.
        for (Integer ID: secondaryMessageSchedulerIDs) {
            scheduler.cancelTask(ID);
        }
        // The new message shows immediately rather than waiting for the next flip.
        shouldShowSecondaryText = true;
        secondaryBossBarText = Utils.chat(newSecondaryTextA);
        secondaryMessageTickCount = 0;
        secondaryMessageTickFrequency = tickFrequency;
        // With flickerFrequency 2, runs 1 and 2 show A and run 3 flips to B, so each text lasts
        // two runs, or 4 ticks.
        Integer flickerTaskID = scheduler.scheduleSyncRepeatingTask(plugin, new Runnable() {
            Boolean shouldShowMessageB = false;
            Integer flickerTickCount = 0;
            @Override
            public void run() {
                // The task changes only secondaryBossBarText; the tick task copies it into the bar
                // title.
                if (flickerTickCount >= flickerFrequency) {
                    shouldShowMessageB = !shouldShowMessageB;
                    flickerTickCount = 0;
                }
                flickerTickCount++;

                // The null check stops the flicker from bringing back a message that the clear
                // task has removed; the sound plays on every B run.
                if (shouldShowMessageB && secondaryBossBarText != null) {
                    secondaryBossBarText = Utils.chat(newSecondaryTextB);
                    for (Player p : getAllOnlinePlayers()) {
                        p.playSound(p.getLocation(), tickingSound, 1, 29f);
                    }
                    return;
                }

                if (!shouldShowMessageB && secondaryBossBarText != null) {
                    secondaryBossBarText = Utils.chat(newSecondaryTextA);
                }

            }
        }, 0L, 2L);
        // The ID goes into both lists, so the task is cancelled either by a new message or by
        // endMatch.
        schedulerIDs.add(flickerTaskID);
        secondaryMessageSchedulerIDs.add(flickerTaskID);

        // The delay is 20 ticks per whole second; longValue drops fractions, so 4.5 s gives 80
        // ticks.
        Integer clearTextTaskID = scheduler.scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                secondaryBossBarText = null;
                scheduler.cancelTask(flickerTaskID);
            }
        }, 20 * secondaryMessageDuration.longValue());
        schedulerIDs.add(clearTextTaskID);
        secondaryMessageSchedulerIDs.add(clearTextTaskID);
    }

    /**
     * Spawns the entity at the player's current position every tickingRateInTicks ticks for
     * eventDuration seconds: at 5 ticks for 15 s this is about 60 spawns.
     */
    private void continuouslySpawnEntityAtPlayerLocation(Player plr, EntityType entityType, Long tickingRateInTicks, Float eventDuration) {
        // The spawn task ID is stored for endMatch; the delayed task below stops it sooner.
        Integer spawnTaskID = scheduler.scheduleSyncRepeatingTask(plugin, new Runnable() {
            @Override
            public void run() {
                World world = plr.getWorld();
                if (world != null) {
                    world.spawnEntity(plr.getLocation(), entityType);
                }
            }
        }, 0L, tickingRateInTicks);
        schedulerIDs.add(spawnTaskID);
        // The cancel task's ID is not added to schedulerIDs.
        scheduler.scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                scheduler.cancelTask(spawnTaskID);
            }
        }, 20 * eventDuration.longValue());
    }

    /**
     * Always returns true.
     */
    public Boolean endMatch() {
        Bukkit.getLogger().info("&6Manhunt: Teleporting match players to end world: " + endWorld.getName());
        // Only online players in players are moved; quit-list players are not teleported.
        for (OfflinePlayer p : players) {
            Player onlinePlayer = p.getPlayer();
            if (onlinePlayer == null) {
                continue;
            }
            onlinePlayer.teleport(endWorld.getSpawnLocation());
        }

        Bukkit.getLogger().info(Utils.chat("&6Manhunt: Cleaning up..."));
        Bukkit.getLogger().info(Utils.chat("&6Destroying remaining airdrops"));
        // Destroys every airdrop recorded in spawnedAirdrops.
        for (ManhuntAirdrop airdrop: spawnedAirdrops) {
            airdrop.destroyAirdrop();
        }
        // Removes the bar from every player who can see it.
        bossBar.removeAll();
        // Stops the tick task and every other recorded task, including a delayed endMatch that is
        // still pending.
        for (Integer taskID : schedulerIDs) {
            scheduler.cancelTask(taskID);
        }

        // Stop commands run as the console after players have left and before the match is
        // unregistered.
        List<String> stopCommands = plugin.getConfig().getStringList("manhunt.match.stopcommands");
        if (stopCommands != null && stopCommands.size() > 0) {
            for (String command : stopCommands) {
                Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), command);
            }
        }

        MatchUtils.removeMatchFromMatches(getMatchUUID());

        // The three worlds are named from the start world: for "mh1" they are mh1, mh1_nether and
        // mh1_the_end.
        if (deleteWorlds) {
            MatchUtils.deleteWorld(startWorld.getName());
        }
        if (deleteWorlds) {
            MatchUtils.deleteWorld(startWorld.getName() + "_nether");
        }
        if (deleteWorlds) {
            MatchUtils.deleteWorld(startWorld.getName() + "_the_end");
        }
        return true;
    }

    /**
     * Key under which MatchUtils stores and removes this match.
     */
    public UUID getMatchUUID() { return MatchUUID; }

    /**
     * Returns the match's own list, not a copy, so changes by callers affect this match.
     */
    public ArrayList<OfflinePlayer> getActivePlayers() {
        return players;
    }

    /**
     * Appends players, then quitHunters, then quitRunners into a new list; a player found in more
     * than one list appears more than once.
     */
    public ArrayList<OfflinePlayer> getAllPlayers() {
        ArrayList<OfflinePlayer> allOfflinePlayers = new ArrayList<>();
        for (OfflinePlayer offlineP: players) {
            allOfflinePlayers.add(offlineP);
        }
        for (OfflinePlayer offlineP: quitHunters) {
            allOfflinePlayers.add(offlineP);
        }
        for (OfflinePlayer offlineP: quitRunners) {
            allOfflinePlayers.add(offlineP);
        }
        return allOfflinePlayers;
    }

    /**
     * Builds on getAllPlayers and keeps only players who are currently online.
     */
    public ArrayList<Player> getAllOnlinePlayers() {
        ArrayList<OfflinePlayer> allOfflinePlayers = getAllPlayers();
        ArrayList<Player> allOnlinePlayers = new ArrayList<>();

        for (OfflinePlayer offlineP: allOfflinePlayers) {
            if (offlineP.getPlayer() != null) {
                allOnlinePlayers.add(offlineP.getPlayer());
            }
        }
        return allOnlinePlayers;
    }

    public World getMatchWorld() {
        return startWorld;
    }

    /**
     * The 15 s message, the 15 s of fireworks and the 300-tick delay before endMatch all end
     * together.
     */
    public void onDragonDeath() {
        setBossBarSecondaryText("&4THE RUNNERS WON!", "&6THE RUNNERS WON!", 15f, 9999, 2, Sound.ENTITY_ARROW_HIT_PLAYER);
        // Only runners who are alive and online get fireworks.
        for (Player p : getAliveOnlineRunners()) {
            continuouslySpawnEntityAtPlayerLocation(p, EntityType.FIREWORK, 5L, 15f);
        }
        schedulerIDs.add(scheduler.scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                endMatch();
            }
        }, 300));
    }

    /**
     * 80 ticks matches the 4 s message before endMatch runs.
     */
    public void onRunnerTeamDeath() {
        setBossBarSecondaryText("&4THE HUNTERS WON!", "&6THE HUNTERS WON!", 4f, 9999, 2, Sound.ENTITY_ARROW_HIT_PLAYER);
        schedulerIDs.add(scheduler.scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                endMatch();
            }
        }, 80));
    }

    /**
     * Keeps runner order; membership in deadRunners decides who is left out.
     */
    public ArrayList<OfflinePlayer> getAliveRunners() {
        ArrayList<OfflinePlayer> aliveRunners = new ArrayList<>();
        for (OfflinePlayer p : runners) {
            if (!deadRunners.contains(p)) {
                aliveRunners.add(p);
            }
        }
        return aliveRunners;
    }

    /**
     * Includes dead runners, unlike getAliveOnlineRunners.
     */
    public ArrayList<Player> getAllOnlineRunners() {
        ArrayList<Player> onlineRunners = new ArrayList<>();
        for (OfflinePlayer p : runners) {
            if (p.getPlayer() != null) {
                onlineRunners.add(p.getPlayer());
            }
        }
        return onlineRunners;
    }

    /**
     * Source of drop centres and compass targets, so dead or offline runners are never tracked.
     */
    public ArrayList<Player> getAliveOnlineRunners() {
        ArrayList<OfflinePlayer> aliveRunners = getAliveRunners();
        ArrayList<Player> aliveOnlineRunners = new ArrayList<>();

        for (OfflinePlayer p : aliveRunners) {
            if (p.getPlayer() != null) {
                aliveOnlineRunners.add(p.getPlayer());
            }
        }

        return aliveOnlineRunners;
    }

    /**
     * Anyone online in getAllOnlinePlayers who is not an online runner counts, including players
     * from the quit lists.
     */
    public ArrayList<Player> getAllOnlineHunters() {
        ArrayList<Player> alivePlayers = getAllOnlinePlayers();
        ArrayList<Player> onlineHunters = new ArrayList<>();
        ArrayList<Player> onlineRunners = getAllOnlineRunners();

        for (Player p : alivePlayers) {
            if (onlineRunners.contains(p)) {
                continue;
            }
            onlineHunters.add(p);
        }

        return onlineHunters;
    }

    /**
     * No duplicate check is needed, because getAliveRunners only tests membership.
     */
    public void addPlayerToDeadRunners(Player player) {
        deadRunners.add(player);
    }

    /**
     * Wraps the material in a one-item stack; the amount is set by the ItemStack overload.
     */
    public void addItemToAirdropItemPool(Material itemType, Integer amount, int weight) {
        addItemToAirdropItemPool(new ItemStack(itemType), amount, weight);
    }

    /**
     * The table is rebuilt from the current entries plus the new one, because the loot table is
     * built once and then only replaced.
     */
    public void addItemToAirdropItemPool(ItemStack item, Integer amount, int weight) {
        // Works on a clone, so the caller's stack keeps its own amount.
        ItemStack newItem = item.clone();
        newItem.setAmount(amount);
        LootTable.LootTableBuilder newLootTableBuilder = new LootTable.LootTableBuilder();

        for (Entry entry : airdropLootTable.getEntries()) {
            newLootTableBuilder.add(entry.getItem(), entry.getWeight());
        }

        newLootTableBuilder.add(newItem, weight);

        // Builds and stores the new table; ongoing airdrops read whichever table is current.
        setAirdropLootTable(newLootTableBuilder);
    }

    /**
     * Matches by material only, so every entry of that type goes, whatever its amount or meta.
     */
    public void removeItemFromAirdropItemPool(ItemStack item) {
        LootTable.LootTableBuilder newLootTableBuilder = new LootTable.LootTableBuilder();

        for (Entry entry : airdropLootTable.getEntries()) {
            if (entry.getItem().getType().equals(item.getType())) {
                continue;
            }

            newLootTableBuilder.add(entry.getItem(), entry.getWeight());
        }

        setAirdropLootTable(newLootTableBuilder);
    }

    /**
     * Single place where the table is swapped, so each change is logged with the match UUID.
     */
    private void setAirdropLootTable(LootTable.LootTableBuilder newLootTableBuilder) {
        this.airdropLootTable = newLootTableBuilder.build();
        Bukkit.getLogger().info("Manhunt [" + getMatchUUID() + "] : Loot table updated");
    }

    /**
     * The player leaves the list 2000 ticks, 100 s, later; adding the same player twice keeps one
     * entry until the second removal.
     */
    public void cooldownPlayerSpeed(OfflinePlayer player) {
        playersCoolingDownSpeed.add(player);
        // The removal task is stored so endMatch can cancel it with the others.
        schedulerIDs.add(scheduler.scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                playersCoolingDownSpeed.remove(player);
            }
        }, 2000));
    }
    /**
     * Jamming is match-wide: while the flag is on, every player's compass is scrambled, not only
     * the opponents'.
     */
    public void cooldownPlayerJammer(OfflinePlayer player) {
        playersCoolingDownJammer.add(player);
        // The flag and the cooldown both end after jammerCooldown seconds, 6 s giving 120 ticks.
        jamTrackers = true;
        schedulerIDs.add(scheduler.scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                playersCoolingDownJammer.remove(player);
                jamTrackers = false;
            }
        }, 20 * jammerCooldown));
    }


}
