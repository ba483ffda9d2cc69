// Stand-in for the server's console: starts the server and reads its standard input a line at a
// time (see the README for the lines it takes).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

public class Console {
    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    /** Arguments: the server folder (default: the working directory), then plugin names to leave out. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        File folder = new File(args.length > 0 ? args[0] : ".");
        Console console = new Console(new Server(folder, Arrays.copyOfRange(args, Math.min(1, args.length), args.length)));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!console.server.isStopped() && (line = in.readLine()) != null) {
            try {
                console.execute(line);
            } catch (RuntimeException e) {
                System.out.println("Cannot run '" + line + "': " + e);
            }
        }
        console.server.stop();
    }

    public void execute(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "" -> { }
            case "join" -> server.join(words[1]);
            case "tick" -> server.tick(Integer.parseInt(words[1]));
            case "worlds" -> server.getWorlds().forEach(world -> System.out.println(world.getName() + " " + world.getEnvironment()
                    + " seed " + world.getSeed() + " time " + world.getTime() + " entities " + world.getEntities().stream()
                    .collect(Collectors.groupingBy(Entity::getType, TreeMap::new, Collectors.counting()))));
            case "block" -> {
                Block block = server.getWorld(words[1]).getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
                Chest chest = block.getState();
                System.out.println(block.getType() + (chest == null ? ""
                        : " \"" + ChatColor.stripColor(chest.getCustomName()) + "\" " + describe(chest.getInventory().getContents())));
            }
            default -> {
                if (!words[0].startsWith("@")) {
                    server.dispatchCommand(server.getConsoleSender(), line);
                } else if (server.getPlayerExact(words[0].substring(1)) == null) {
                    System.out.println("No player " + words[0].substring(1) + " is online");
                } else {
                    act(server.getPlayerExact(words[0].substring(1)), line.trim().substring(words[0].length()).trim(), words);
                }
            }
        }
    }

    private void act(Player player, String action, String[] words) {
        if (action.startsWith("/")) {
            server.dispatchCommand(player, action.substring(1));
            return;
        }
        switch (words[1]) {
            case "use" -> {
                ItemStack stack = player.getInventory().getContents().stream()
                        .filter(item -> item.getType().name().equals(words[2])).findFirst().orElse(null);
                if (stack == null) {
                    System.out.println(player.getName() + " holds no " + words[2]);
                } else {
                    server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, stack));
                }
            }
            case "tp" -> player.teleport(new Location(server.getWorld(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
            case "hit", "kill" -> {
                LivingEntity dragon = (LivingEntity) player.getWorld().getEntities().stream()
                        .filter(entity -> entity.getType() == EntityType.ENDER_DRAGON).findFirst().orElse(null);
                if (dragon == null) {
                    System.out.println("There is no ender dragon in " + player.getWorld().getName());
                } else if (words[1].equals("hit")) {
                    // Only the event is fired and its cancelled flag printed; nothing here deals
                    // the damage afterwards, as a Bukkit server does when the event is not
                    // cancelled.
                    EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, dragon);
                    server.getPluginManager().callEvent(event);
                    System.out.println(player.getName() + " hit the ender dragon: " + (event.isCancelled() ? "cancelled" : "not cancelled"));
                } else {
                    dragon.setKiller(player);
                    server.getPluginManager().callEvent(new EntityDeathEvent(dragon));
                    dragon.remove();
                }
            }
            case "die" -> {
                server.getPluginManager().callEvent(new PlayerDeathEvent(player));
                // The inventory is emptied with nothing dropped, unlike a Bukkit server, which
                // drops the items that the death event lists.
                player.getInventory().clear();
            }
            case "respawn" -> {
                server.getPluginManager().callEvent(new PlayerRespawnEvent(player));
                // The player always goes to the spawn of the world they are in, not to a respawn
                // location set by event handlers, which a Bukkit server would use.
                player.teleport(player.getWorld().getSpawnLocation());
            }
            case "info" -> info(player);
            default -> System.out.println("Unknown action: " + action);
        }
    }

    private void info(Player player) {
        System.out.println(player.getName() + " in " + player.getWorld().getName() + " at " + place(player.getLocation())
                + ", " + player.getGameMode() + ", compass target "
                + (player.getCompassTarget() == null ? "none" : player.getCompassTarget().getWorld().getName() + " " + place(player.getCompassTarget())));
        Map<String, Double> bars = new TreeMap<>();
        for (BossBar bar : server.getBossBars()) {
            if (bar.getPlayers().contains(player)) {
                bars.put(ChatColor.stripColor(bar.getTitle()), bar.getProgress());
            }
        }
        System.out.println("  effects: " + player.getActivePotionEffects().stream()
                .map(effect -> effect.getType() + " amplifier " + effect.getAmplifier() + " for " + effect.getDuration() + " ticks").toList());
        System.out.println("  inventory: " + describe(player.getInventory().getContents()));
        System.out.println("  boss bars: " + bars);
        System.out.println("  sounds heard: " + player.soundsHeard);
        player.soundsHeard.clear();
    }

    private static String place(Location location) {
        return Math.round(location.getX()) + ", " + Math.round(location.getY()) + ", " + Math.round(location.getZ());
    }

    private static List<String> describe(List<ItemStack> stacks) {
        return stacks.stream().map(stack -> stack.getType() + " x" + stack.getAmount()
                + (stack.getItemMeta().hasDisplayName() ? " \"" + ChatColor.stripColor(stack.getItemMeta().getDisplayName()) + "\"" : "")).toList();
    }
}
