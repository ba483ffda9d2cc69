// Stand-in for a Bukkit player: one object per player all along; prints every chat message it gets.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends LivingEntity implements OfflinePlayer, CommandSender {
    private final String name;
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Location compassTarget;
    private final Inventory inventory = new Inventory(36);
    private final Map<PotionEffectType, PotionEffect> potionEffects = new LinkedHashMap<>();
    public final List<String> messages = new ArrayList<>();
    public final List<Sound> soundsHeard = new ArrayList<>();

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        // Fixed true here; Bukkit answers false for a player object once that player has left the
        // server.
        return true;
    }

    @Override
    public Player getPlayer() {
        return this;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public Location getCompassTarget() {
        return compassTarget;
    }

    public void setCompassTarget(Location target) {
        compassTarget = target;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        potionEffects.put(effect.getType(), effect);
        return true;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return potionEffects.values();
    }

    @Override
    public void sendMessage(String message) {
        messages.add(ChatColor.stripColor(message));
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    /** A null sound plays nothing. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (sound != null) {
            soundsHeard.add(sound);
        }
    }
}
