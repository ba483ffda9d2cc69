// Stand-in for the Multiverse-NetherPortals plugin: the Manhunt plugin only checks that it is there.
package com.onarandombox.MultiverseNetherPortals;

import org.bukkit.plugin.java.JavaPlugin;

public class MultiverseNetherPortals extends JavaPlugin {
}
