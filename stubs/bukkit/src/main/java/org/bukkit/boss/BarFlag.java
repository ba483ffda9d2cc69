// Stand-in for Bukkit's BarFlag: the plugin passes no flags.
package org.bukkit.boss;

public enum BarFlag {
}
