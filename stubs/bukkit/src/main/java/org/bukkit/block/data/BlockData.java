// Stand-in for Bukkit's BlockData: the material of a block.
package org.bukkit.block.data;

import org.bukkit.Material;

public record BlockData(Material getMaterial) {
}
