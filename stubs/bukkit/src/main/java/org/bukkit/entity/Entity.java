// Stand-in for a Bukkit entity: a type, a fixed unique ID and a place; removed entities keep their last place.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final EntityType type;
    private final UUID uniqueId = UUID.randomUUID();
    protected World world;
    protected double x;
    protected double y;
    protected double z;
    protected boolean onGround;
    private boolean dead;

    public Entity(EntityType type, Location location) {
        this.type = type;
        teleport(location);
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return world;
    }

    /** A fresh copy each time, as Bukkit does. */
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public boolean teleport(Location location) {
        world = location.getWorld();
        x = location.getX();
        y = location.getY();
        z = location.getZ();
        // Always true here; Bukkit's teleport gives false for a dead entity or one carrying
        // passengers.
        return true;
    }

    public boolean isOnGround() {
        return onGround;
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        world.getEntities().remove(this);
    }
}
