/*
 * Greets operators on join with a prefixed chat message and a sound, leaving other players
 * untouched.
 */
package me.zenvavik.manhunt.listeners;

import me.zenvavik.manhunt.Manhunt;
import me.zenvavik.manhunt.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinGameListener implements Listener {

    private Manhunt plugin;
    public JoinGameListener(Manhunt plugin){
        this.plugin = plugin;
        // The listener registers itself, so constructing it once is enough to start receiving join
        // events.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void PlayerJoinEvent(PlayerJoinEvent e){
        // Only operators get the greeting; for everyone else the handler returns early.
        if (!e.getPlayer().isOp()){
            return;
        }

        e.getPlayer().sendMessage(Utils.chat(plugin.prefix + " &bThanks for testing Manhunt! Stay tuned on Discord for upcoming test events."));
        e.getPlayer().playSound(e.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1,29);
    }
}
