// Stand-in for the Bukkit server: loads the plugins on the class path, keeps flat worlds, players,
// commands and boss bars, and runs ticks.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Logger logger = Logger.getLogger("Minecraft");
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final List<BossBar> bossBars = new ArrayList<>();
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender();
    private boolean stopped;

    /**
     * Starts a server in the folder with every plugin whose plugin.yml is on the class path, less
     * the plugins named in leftOut.
     */
    public Server(File folder, String... leftOut) throws Exception {
        Bukkit.setServer(this);
        Random random = new Random();
        createWorld("world", World.Environment.NORMAL, random.nextLong());
        createWorld("world_nether", World.Environment.NETHER, random.nextLong());
        createWorld("world_the_end", World.Environment.THE_END, random.nextLong());

        ClassLoader loader = Server.class.getClassLoader();
        Enumeration<URL> descriptions = loader.getResources("plugin.yml");
        while (descriptions.hasMoreElements()) {
            PluginDescriptionFile description;
            try (InputStream in = descriptions.nextElement().openStream()) {
                description = new PluginDescriptionFile(in);
            }
            if (Arrays.asList(leftOut).contains(description.getName())) {
                continue;
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
            plugin.init(description, new File(folder, "plugins/" + description.getName()));
            description.getCommands().forEach((name, usage) -> commands.put(name, new Command(name, usage, plugin)));
            pluginManager.addPlugin(plugin);
        }
        // Plugins are enabled in the order their plugin.yml files come on the class path, with no
        // depend or softdepend ordering as Bukkit applies.
        for (Plugin plugin : pluginManager.getPlugins()) {
            PluginDescriptionFile description = ((JavaPlugin) plugin).getDescription();
            logger.info("[" + description.getName() + "] Enabling " + description.getName() + " v" + description.getVersion());
            try {
                ((JavaPlugin) plugin).onEnable();
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "Error occurred while enabling " + description.getName(), e);
            }
        }
        logger.info("Done: " + pluginManager.getPlugins().size() + " plugins, worlds " + worlds.keySet());
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Collection<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public World createWorld(String name, World.Environment environment, long seed) {
        World world = new World(name, environment, seed);
        worlds.put(name, world);
        return world;
    }

    public boolean unloadWorld(World world, boolean save) {
        // Ignores save and unloads even when players are in the world, whereas Bukkit refuses to
        // unload a world that has players in it.
        return worlds.remove(world.getName(), world);
    }

    public Player getPlayerExact(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player player : players) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        // Gives null for a player who is not online, unlike Bukkit, which always returns an
        // OfflinePlayer for the id.
        return null;
    }

    /** A player joins at the spawn of "world". */
    public Player join(String name) {
        Player player = new Player(name, worlds.get("world").getSpawnLocation());
        players.add(player);
        logger.info(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        // The style is ignored here.
        BossBar bar = new BossBar(title, color);
        bossBars.add(bar);
        return bar;
    }

    public List<BossBar> getBossBars() {
        return bossBars;
    }

    /**
     * Runs a command line (without the slash): a plugin command goes to its executor, which on
     * false sends the command's usage; "say" and "stop" are built in.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        String label = words[0].toLowerCase();
        Command command = commands.get(label);
        if (command != null) {
            try {
                if (!command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
                    for (String line : command.getUsage().replace("<command>", label).split("\n")) {
                        sender.sendMessage(line);
                    }
                }
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", e);
                sender.sendMessage("An internal error occurred while attempting to perform this command");
            }
            return true;
        }
        if (label.equals("say")) {
            String message = "[Server] " + commandLine.trim().substring(3).trim();
            consoleSender.sendMessage(message);
            players.forEach(player -> player.sendMessage(message));
            return true;
        }
        if (label.equals("stop")) {
            stop();
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /** Each tick runs the due tasks, then moves the falling blocks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            for (World world : getWorlds()) {
                for (Entity entity : new ArrayList<>(world.getEntities())) {
                    if (entity instanceof FallingBlock && !entity.isDead()) {
                        ((FallingBlock) entity).fall();
                    }
                }
            }
        }
    }

    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        logger.info("Stopping server");
        for (Plugin plugin : pluginManager.getPlugins()) {
            ((JavaPlugin) plugin).onDisable();
        }
    }

    public boolean isStopped() {
        return stopped;
    }
}
