package me.zenvavik.manhunt.listeners;

import me.zenvavik.manhunt.Manhunt;
import me.zenvavik.manhunt.ManhuntMatch;
import me.zenvavik.manhunt.utils.MatchUtils;
import me.zenvavik.manhunt.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Routes game-item use, dragon protection and kills, respawn kits and runner deaths to the match
 * the player or entity belongs to.
 */
public class MatchListeners implements Listener {
    private Manhunt plugin;
    public MatchListeners(Manhunt plugin){
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void PlayerRightClick(PlayerInteractEvent e) {
        Player player = e.getPlayer();
        Action action = e.getAction();

        ManhuntMatch match = Utils.getPlayerMatch(player);
        if (match == null) {
            return;
        }

        // Don't mess with physical interactions
        if (action != Action.PHYSICAL && e.getItem() != null) {

            // Items without custom model data can never be game items, so they are ignored before
            // any lookup.
            if (e.getItem().hasItemMeta() && e.getItem().getItemMeta().hasCustomModelData()) {
                int itemData = e.getItem().getItemMeta().getCustomModelData();

                // game items are identified by their custom model data
                int speedID = Utils.getSpeedItem(1).getItemMeta().getCustomModelData();
                int jammerID = Utils.getJammerItem(1).getItemMeta().getCustomModelData();

                if (itemData == speedID) {
                    MatchUtils.useSpeedBoost(player, e.getItem());
                }

                if (itemData == jammerID) {
                    MatchUtils.useTrackerJammer(player, e.getItem());
                }
            }
        }
    }

    @EventHandler
    public void EntityDeathEvent(EntityDeathEvent e) {
        // Check if an ender dragon died
        if (!e.getEntityType().equals(EntityType.ENDER_DRAGON)) {
            return;
        }

        // The match is found from the dragon's own world, so a dragon with no player killer counts
        // too.
        ManhuntMatch match = Utils.getEntityMatch(e.getEntity());
        if (match == null) {
            return;
        }

        match.onDragonDeath();
    }

    // For protecting ender dragons from hunters
    @EventHandler
    public void EntityDamageEvent(EntityDamageByEntityEvent e) {

        // The match is found by the damager's world, so damage from anything outside match worlds
        // is never cancelled.
        ManhuntMatch match = Utils.getEntityMatch(e.getDamager());
        if (match == null) {
            return;
        }

        Boolean isVictimEnderDragon = e.getEntityType().equals(EntityType.ENDER_DRAGON);
        // A projectile counts as whoever shot it; anything not in the alive runners list counts as
        // a hunter here.
        Object attacker = e.getDamager() instanceof Projectile ? ((Projectile) e.getDamager()).getShooter() : e.getDamager();
        Boolean isAttackerARunner = match.getAliveRunners().contains(attacker);

        // Cancel the damage if the ender dragon is trying to be attacked but the attacker is a hunter
        if (isVictimEnderDragon && !isAttackerARunner) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void PlayerRespawnEvent(PlayerRespawnEvent e) {
        ManhuntMatch m = Utils.getEntityMatch(e.getPlayer());
        if (m == null) {
            return;
        }

        // Runner status is read at respawn time; a runner already moved to the dead list gets the
        // hunter kit.
        Boolean isPlayerARunner = m.getAliveRunners().contains(e.getPlayer());

        if (isPlayerARunner) {
            // addItem adds on top of the current inventory rather than replacing it.
            for (ItemStack item : m.runnerStartingItems) {
                e.getPlayer().getInventory().addItem(item);
            }
        } else {
            for (ItemStack item : m.hunterStartingItems) {
                e.getPlayer().getInventory().addItem(item);
            }
        }
    }
    @EventHandler
    public void PlayerDeathEvent(PlayerDeathEvent e) {
        Player playerWhoDied = e.getEntity();
        ManhuntMatch match = Utils.getPlayerMatch(playerWhoDied); // match the player died in
        if (match == null) {
            return;
        }

        // return if the player who died was hunters team
        if (!match.getAliveRunners().contains(playerWhoDied)) {
            return;
        }

        // player died from here on so initiate spectator mode
        match.addPlayerToDeadRunners(playerWhoDied);
        playerWhoDied.setGameMode(GameMode.SPECTATOR);

        // Notify all runners
        for (OfflinePlayer runner : match.getAllOnlineRunners()) {
            Player onlineRunner = runner.getPlayer();
            // continue if the runner is null
            if (onlineRunner == null) {
                continue;
            }

            if (onlineRunner == playerWhoDied) {
                onlineRunner.sendMessage(Utils.chat("&4You died. There are " + match.getAliveRunners().size() + " runners remaining."));
            }
            // Two separate checks rather than else; each runner gets exactly one of the two
            // messages.
            if (onlineRunner != playerWhoDied) {
                onlineRunner.sendMessage(Utils.chat("&4Your teammate '" + playerWhoDied.getDisplayName() + "&4' died. There are " + match.getAliveRunners().size() + " runners remaining."));
            }
        }

        Integer aliveRunners = match.getAliveRunners().size();
        // The team-loss messages and onRunnerTeamDeath run only on the death that empties the
        // alive list.
        if (aliveRunners <= 0) {
            // No runners left
            for (OfflinePlayer p : match.getAllOnlinePlayers()) {
                Player onlinePlayer = p.getPlayer();
                if (onlinePlayer == null) {
                    continue;
                }

                // Runners are told that they lost, everyone else that the hunters won.
                Boolean isRunner = match.getAllOnlineRunners().contains(p);

                if (isRunner) {
                    onlinePlayer.sendMessage(Utils.chat("&4The runners have lost."));
                }

                if (!isRunner) {
                    onlinePlayer.sendMessage(Utils.chat("&6The hunters have won!"));
                }
            }


            match.onRunnerTeamDeath();
        }
    }
}
