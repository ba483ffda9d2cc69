// Stand-in for Bukkit's FallingBlock: moves by its velocity plus gravity each tick and lands on the first solid block.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.util.Vector;

public class FallingBlock extends Entity {
    private static final double GRAVITY = 0.04;
    private final BlockData blockData;
    private Vector velocity = new Vector(0, 0, 0);

    public FallingBlock(Location location, BlockData blockData) {
        super(EntityType.FALLING_BLOCK, location);
        this.blockData = blockData;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    /**
     * One tick of movement. Once on the ground EntityChangeBlockEvent is fired; unless it is
     * cancelled the block is placed there, and the entity is removed.
     */
    public void fall() {
        // Only gravity acts here; in Minecraft a falling block's velocity is also scaled by 0.98
        // each tick.
        velocity = new Vector(velocity.x(), velocity.y() - GRAVITY, velocity.z());
        x += velocity.x();
        z += velocity.z();
        double newY = y + velocity.y();
        for (int below = (int) Math.floor(y) - 1; below >= Math.floor(newY) - 1 && !onGround; below--) {
            if (newY <= below + 1 && world.getType((int) Math.floor(x), below, (int) Math.floor(z)) != Material.AIR) {
                newY = below + 1;
                onGround = true;
            }
        }
        y = newY;
        if (!onGround) {
            return;
        }
        EntityChangeBlockEvent event = new EntityChangeBlockEvent(this);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            getLocation().getBlock().setType(blockData.getMaterial());
        }
        remove();
    }
}
