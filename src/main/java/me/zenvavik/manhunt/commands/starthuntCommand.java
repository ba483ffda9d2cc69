/*
 * Handles /starthunt, which takes four arguments: start world or seed, end world, runners, and
 * whether to delete the worlds afterwards. After checking them it starts a match. Runners are
 * either named players or a random pick of a given size from the player list. An unknown start
 * world name is taken as a seed, and three new worlds (overworld, end, nether) are generated under
 * a name built from the match ID. An existing overworld is copied under that name when both
 * Multiverse plugins are present, and used directly otherwise. Each failed check sends a message
 * and returns true, except too few arguments, which returns false.
 */
package me.zenvavik.manhunt.commands;

import java.util.ArrayList;
import java.util.UUID;

import me.zenvavik.manhunt.Manhunt;
import me.zenvavik.manhunt.utils.MatchUtils;
import me.zenvavik.manhunt.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class starthuntCommand implements CommandExecutor {

    private Manhunt plugin;

    public starthuntCommand (Manhunt plugin) {
        this.plugin = plugin;
        plugin.getCommand("starthunt").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // The list is built before any checks; its size sets both the random-runner limit and the
        // two-player minimum.
        ArrayList<OfflinePlayer> playingPlayers = Utils.makePlayerList(null);


        if(!(sender instanceof Player)){
            sender.sendMessage("This command must be run by an online player!");
            return true;
        }
        Player p = (Player) sender;

        // Returning false here makes Bukkit show the command's usage text.
        if (args.length < 4) {
            p.sendMessage(Utils.chat("&4Error: You must provide additional options with this command"));
            return false;
        }

        // args[0] is either an existing world's name or a seed; a null result sends it down the
        // world-generation branch below.
        World startWorld = Bukkit.getWorld(args[0]);
        World endWorld = Bukkit.getWorld(args[1]);

        // Runner names are split on commas, so "a,b" gives two names. String.split drops trailing
        // empty strings, so an argument made only of commas gives zero names.
        String[] runnerNames = args[2].split(",");
        ArrayList<OfflinePlayer> runners = Utils.extractPlayersFromNames(runnerNames);

        if(endWorld == null) {
            p.sendMessage(Utils.chat("&4Error: endWorld must equal a valid world name.\nExample: world"));
            return true;
        }

        if(runnerNames.length < 1) {
            p.sendMessage(Utils.chat("&4Error: &lrunners&r&4 must either equal player name(s) or &l'random~[number]'&r&4"));
            return true;
        }

        // A null list means the argument did not give named runners, so it must be the random
        // form.
        if(runners == null) {
            if(!args[2].toLowerCase().contains("random~")) {
                p.sendMessage(Utils.chat("&4Error: The value of &lrunners&r&4 must be either 'random~[number]', or the name(s) of online player(s)"));
                return true;
            }

            Integer desiredRunnerCount;
            try {
                // "random~2" splits into "" and "2", giving 2. "random~" leaves only one piece, so
                // index 1 throws; "random~x" fails to parse. Both cases are reported below.
                desiredRunnerCount = Integer.parseInt(args[2].toLowerCase().split("random~")[1]);
            } catch(Exception e) {
                p.sendMessage(Utils.chat("&4Error: You must provide the desired amount of runners\nExample: random~&l2"));
                return true;
            }

            // A match needs at least one runner.
            if(desiredRunnerCount < 1) {
                p.sendMessage(Utils.chat("&4Error: You must provide the desired amount of runners\nExample: random~&l2"));
                return true;
            }

            // At least one player must stay a hunter: with 5 players in the list, at most 4
            // runners can be picked.
            if(desiredRunnerCount > playingPlayers.size() - 1 ) {
                p.sendMessage(Utils.chat("&4Error: There are not enough people in the lobby to create a Manhunt match"));
                return true;
            }


            // A new ArrayList is passed, so picking works on a copy and the full player list stays
            // as it was for the match.
            runners = MatchUtils.pickRandomRunners(new ArrayList<>(playingPlayers), desiredRunnerCount);
        }

        // This runs after runner selection, so for named runners it is the first check on player
        // count.
        if(playingPlayers.size() <= 1) {
            p.sendMessage(Utils.chat("&4Error: There are not enough players available to play a match. There must be at least 2."));
            return true;
        }

        // A null result means args[3] was neither true nor false.
        Boolean deleteWorldsAfterMatch = Utils.getBooleanFromString(args[3]);
        if(deleteWorldsAfterMatch == null) {
            p.sendMessage(Utils.chat("&4Error: The value of &ldeleteWorlds&r&4 must be either &ltrue&r&4 or &lfalse&r&4"));
            return true;
        }

        //Duplicate used world so we keep the original

        UUID matchID = Utils.generateRandomUUID();


        // The start world name did not match a loaded world, so args[0] is used as a seed for new
        // worlds.
        if(startWorld == null) {

            if(!Utils.hasMultiverseCore() || !Utils.hasMultiversePortals()) {
                p.sendMessage(Utils.chat("&4Error: You must have Multiverse-Core AND Multiverse-NetherPortals installed to create a new world."));
                return true;
            }

            String startWorldSeed = args[0];

            try {
                // All three worlds share the "manhunt-" plus match ID name; the end and nether add
                // "_the_end" and "_nether", so they can be found from the overworld's name.
                startWorld = MatchUtils.createWorld("manhunt-" + matchID.toString(), startWorldSeed, World.Environment.NORMAL);
                MatchUtils.createWorld("manhunt-" + matchID.toString() + "_the_end", startWorldSeed, World.Environment.THE_END);
                MatchUtils.createWorld("manhunt-" + matchID.toString() + "_nether", startWorldSeed, World.Environment.NETHER);

            } catch(Exception e) {
                p.sendMessage(Utils.chat("&4Error: An error ocurred when generating the manhunt worlds, please try again. If this issue persists, contact the mod author."));
                return true;
            }

        } else {

            // A world already used by a running match is refused, so two matches never share a
            // start world.
            if(Utils.isWorldInActiveMatch(startWorld)) {
                p.sendMessage(Utils.chat("&4Error: World '" + startWorld.getName() + "' is currently being used by an on-going match."));
                return true;
            }

            // Only an overworld can be a start world, since end and nether worlds are made to go
            // with it.
            if(!startWorld.getEnvironment().equals(World.Environment.NORMAL)) {
                p.sendMessage(Utils.chat("&4Error: World '" + startWorld.getName() + "' is not an overworld world."));
                return true;
            }

            if(Utils.hasMultiverseCore() && Utils.hasMultiversePortals()) {

                p.sendMessage(Utils.chat("&6Making copy of world with Multiverse..."));

                try {
                    // The overworld itself is copied, while the end and nether are newly generated
                    // from its seed, passed as a string.
                    MatchUtils.copyWorld(startWorld.getName(), "manhunt-" + matchID.toString());
                    MatchUtils.createWorld("manhunt-" + matchID.toString() + "_the_end", startWorld.getSeed() + "", World.Environment.THE_END);
                    MatchUtils.createWorld("manhunt-" + matchID.toString() + "_nether", startWorld.getSeed() + "", World.Environment.NETHER);
                    // The world is looked up again so the match runs in the copy rather than the
                    // original.
                    startWorld = Bukkit.getWorld("manhunt-" + matchID.toString()); //Update to the new copied world

                } catch(Exception e) {
                    p.sendMessage(Utils.chat("&4Error: There was an error making a copy of the main world."));
                    return true;
                }



            } else {
                // Without both Multiverse plugins the original world is used directly, so match
                // changes stay in it, and it is never deleted at the end.
                p.sendMessage(Utils.chat("&4Warning: Unable to create copy of world as the server doesn't have Multiverse-Core & Multiverse-NetherPortals\nThe match will use the world as-is."));
                deleteWorldsAfterMatch = false;
            }

        }



        //Actual match

        MatchUtils.createManhuntMatch(plugin, startWorld, endWorld, deleteWorldsAfterMatch, playingPlayers, runners, matchID);

        // Reached only after the match has been created; every earlier failure has already
        // returned.
        return true;

    }
}
