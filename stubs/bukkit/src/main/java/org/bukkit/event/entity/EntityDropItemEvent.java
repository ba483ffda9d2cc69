// Stand-in for Bukkit's EntityDropItemEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/**
 * Holds no dropped item, unlike Bukkit's getItemDrop.
 */
public class EntityDropItemEvent extends EntityEvent {
    private boolean cancelled;

    public EntityDropItemEvent(Entity entity) {
        super(entity);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
