package me.zenvavik.manhunt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import me.zenvavik.manhunt.utils.MatchUtils;

import org.bukkit.ChatColor;
import org.bukkit.Console;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder with the plugins on the test class path, and
 * drives it through its console lines.
 */
abstract class ServerTest {

    /**
     * JUnit gives each test a new empty folder, so config.yml and plugin data never carry over
     * between tests.
     */
    @TempDir
    File folder;
    Server server;
    Console console;

    /**
     * Every test must call this or startWithConfig first, or stopServer finds server null.
     */
    void start(String... leftOutPlugins) throws Exception {
        server = new Server(folder, leftOutPlugins);
        console = new Console(server);
    }

    /** Starts the server after writing config.yml with the given duration and start/stop commands. */
    void startWithConfig(String duration, String command) throws Exception {
        File config = new File(folder, "plugins/Manhunt/config.yml");
        config.getParentFile().mkdirs();
        // The duration goes in unquoted, so it must be valid YAML; command "hunt" gives
        // startcommands [say hunt started].
        Files.writeString(config.toPath(), "manhunt:\n  match:\n    duration: " + duration
                + "\n    startcommands: [say " + command + " started]\n    stopcommands: [say " + command + " stopped]\n");
        // The file is written before start(), since the server enables its plugins while it is
        // being built.
        start();
    }

    Player join(String name) {
        console.execute("join " + name);
        return server.getPlayerExact(name);
    }

    /** The player's inventory as "MATERIAL xAmount name". */
    static List<String> items(Player player) {
        return player.getInventory().getContents().stream().map(stack -> stack.getType() + " x" + stack.getAmount()
                + (stack.getItemMeta().hasDisplayName() ? " " + ChatColor.stripColor(stack.getItemMeta().getDisplayName()) : "")).toList();
    }

    /** The title of the match's boss bar, colour codes stripped. */
    String barTitle() {
        // The newest boss bar is taken as the match's; with no bar this throws
        // IndexOutOfBoundsException.
        return ChatColor.stripColor(server.getBossBars().get(server.getBossBars().size() - 1).getTitle());
    }

    ManhuntMatch onlyMatch() {
        // Throws NoSuchElementException when no match exists.
        return MatchUtils.getMatches().values().iterator().next();
    }

    String config() throws IOException {
        return Files.readString(new File(folder, "plugins/Manhunt/config.yml").toPath());
    }

    @AfterEach
    void stopServer() {
        // Loops over a copy, so it does not matter whether endMatch changes the map.
        for (ManhuntMatch match : MatchUtils.getMatches().values().toArray(new ManhuntMatch[0])) {
            match.endMatch();
        }
        server.stop();
    }
}
