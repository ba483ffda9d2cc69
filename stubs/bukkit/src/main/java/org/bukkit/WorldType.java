// Stand-in for Bukkit's WorldType: every world here is flat, whatever the type.
package org.bukkit;

public enum WorldType {
    NORMAL
}
