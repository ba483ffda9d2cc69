/*
 * Starts the plugin in one of two ways. With the preview flag off, it registers the two hunt
 * commands, writes the default config and registers the match listener, in that order. With the
 * flag on, it first asks a network time server for the current date. If the date is past the
 * limit, only the join listener is created. If the lookup fails, nothing is set up at all. The
 * command and listener objects hook themselves into the server from their constructors, so
 * creating them is all the setup needs.
 */
package me.zenvavik.manhunt;

import java.net.InetAddress;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zenvavik.manhunt.commands.starthuntCommand;
import me.zenvavik.manhunt.commands.stophuntCommand;
import me.zenvavik.manhunt.listeners.JoinGameListener;
import me.zenvavik.manhunt.listeners.MatchListeners;
import me.zenvavik.manhunt.utils.Utils;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Manhunt extends JavaPlugin {

    public String prefix = Utils.chat("&6[ManHunt]&r");
    private boolean previewBuild = false; //Set to true to enforce the testing period

    @Override
    public void onEnable() {

        // When the flag is false, the whole network check is skipped and setup runs at once.
        if(previewBuild) {

            String TIME_SERVER = "time.google.com";
            try {

                NTPUDPClient timeClient = new NTPUDPClient();
                InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
                TimeInfo timeInfo = timeClient.getTime(inetAddress);
                long returnTime = timeInfo.getReturnTime();   //local device time

                Date time = new Date(returnTime);
                // The server's reply time is turned into a calendar date in the Europe/London
                // zone, so the cutoff does not move with the host's default time zone.
                LocalDate date = time.toInstant().atZone(ZoneId.of("Europe/London")).toLocalDate();
                int month = date.getMonthValue();
                int day = date.getDayOfMonth();
                // Day and month are tested on their own, so either one passing its limit is enough
                // to end the testing period.
                if(day > 24 || month > 5) {
                    Bukkit.getLogger().info("Manhunt: Thanks for testing out Manhunt! The testing period is now over.");
                    // After expiry only the join listener is created; the commands, config
                    // defaults and match listeners are never set up.
                    new JoinGameListener(this);
                    return;
                }

            } catch (Exception e) {
                // Any failure, such as a failed host lookup or no reply, stops enabling right
                // here, so no commands or listeners are registered until a restart.
                Bukkit.getLogger().severe("MANHUNT: ERROR FETCHING CURRENT DATE. CHECK NETWORK CONFIGURATION AND RESTART.");
                return;
            }

        }

        setupCommands();
        setupConfigs();
        setupListeners();

    }

    @Override
    public void onDisable() {

    }

    public void setupCommands() {
        new starthuntCommand(this);
        new stophuntCommand(this);
    }

    public void setupListeners() {
        new MatchListeners(this);
    }

    public void setupConfigs() {
        getConfig().options().header(getDescription().getName() + "\nVersion: " + getDescription().getVersion() + "\n" + "Any unauthorised re-distribution of this plugin's source code is not permitted." +
                "\nConfig Examples:" +
                "\nstartcommands:" +
                "\n- say 'Starting Manhunt Match'" +
                "\nstopcommands:" +
                "\n- say 'Ending Manhunt Match'");

        List<String> startCommandsList = new ArrayList<>();
        List<String> stopCommandsList = new ArrayList<>();
        List<String> huntersKitList = new ArrayList<>();
        huntersKitList.add("%TRACKER% 1");
        huntersKitList.add("OAK_PLANKS 4");

        List<String> runnersKitList = new ArrayList<>();
        runnersKitList.add("%SPEED_FEATHER% 3");
        runnersKitList.add("%JAMMER% 1");
        runnersKitList.add("STICK 2");
        runnersKitList.add("OAK_PLANKS 1");

        // With copyDefaults on, keys missing from the file are filled with these values while
        // values already there are kept. Each kit entry pairs an item token with a count, for
        // example "STICK 2".
        getConfig().addDefault("manhunt.match.startcommands", startCommandsList);
        getConfig().addDefault("manhunt.match.stopcommands", stopCommandsList);
        getConfig().addDefault("manhunt.match.kit.hunters", huntersKitList);
        getConfig().addDefault("manhunt.match.kit.runners", runnersKitList);
        getConfig().addDefault("manhunt.match.duration", 7200f);
        // copyHeader makes the header text above part of the saved file, and saveConfig then
        // writes the merged result to disk.
        getConfig().options().copyHeader(true);
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

}
