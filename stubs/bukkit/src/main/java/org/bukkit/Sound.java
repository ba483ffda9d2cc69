// Stand-in for Bukkit's Sound: the sounds that the plugin plays.
package org.bukkit;

public enum Sound {
    ENTITY_ARROW_HIT_PLAYER, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_GENERIC_EXPLODE, ENTITY_WITHER_BREAK_BLOCK
}
