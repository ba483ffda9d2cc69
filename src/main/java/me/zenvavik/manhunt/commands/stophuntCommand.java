/*
 * Handles /stophunt. Given an ID argument, it ends the first match whose UUID string equals it,
 * ignoring case, and returns at once. Without an ID, it ends every registered match and reports
 * how many were stopped. Any sender can use it, the console included, because the sender type is
 * never checked.
 */
package me.zenvavik.manhunt.commands;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.zenvavik.manhunt.Manhunt;
import me.zenvavik.manhunt.ManhuntMatch;
import me.zenvavik.manhunt.utils.MatchUtils;
import me.zenvavik.manhunt.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class stophuntCommand implements CommandExecutor {

    private Manhunt plugin;
    public stophuntCommand (Manhunt plugin) {
        this.plugin = plugin;
        plugin.getCommand("stophunt").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        String specifiedID = null;

        if(args.length > 0) {
            specifiedID = args[0];
        }

        // Counted only when no ID is given; a run with an ID returns before this count is used.
        Integer cancelledMatches = 0;

        // A copy is iterated, since endMatch removes each match from the registry.
        for (Map.Entry<UUID,ManhuntMatch> entry : new HashMap<>(MatchUtils.getMatches()).entrySet()) {

            ManhuntMatch match = entry.getValue();
            String matchID = match.getMatchUUID().toString();

            //If user specified an ID of a match
            if(specifiedID != null) {

                // The ID is compared as text, ignoring case, so the user can type the UUID in
                // upper or lower case.
                if(matchID.equalsIgnoreCase(specifiedID)) {
                    match.endMatch();
                    sender.sendMessage(Utils.chat("&6Info: Successfully cancelled match [" + specifiedID + "]"));
                    return true;
                }

            } else {
                match.endMatch();
                ++cancelledMatches;
            }

        }

        // Getting here with an ID means the loop ended without finding it.
        if(specifiedID != null) {
            sender.sendMessage(Utils.chat("&6Info: No matches were found with the specified ID"));
            return true;
        }

        if(cancelledMatches > 0) {

            // The count picks the wording: 1 gives "1 match was", and 3 gives "3 matches were".
            switch (cancelledMatches) {
                case 1:
                    sender.sendMessage(Utils.chat("&6Info: " + cancelledMatches + " match was successfully cancelled"));
                    break;
                default:
                    sender.sendMessage(Utils.chat("&6Info: " + cancelledMatches + " matches were successfully cancelled"));
                    break;
            }

            return true;

        }

        // Reached only when no ID was given and the registry held no matches.
        sender.sendMessage(Utils.chat("&6Info: There are no active matches to cancel"));
        return true;

    }

}
