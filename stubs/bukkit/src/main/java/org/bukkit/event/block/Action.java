// Stand-in for Bukkit's interaction Action.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_AIR, PHYSICAL
}
