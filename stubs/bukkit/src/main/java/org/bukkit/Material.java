// Stand-in for Bukkit's Material: the materials that the plugin and the flat worlds use.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, STONE, BARREL, CHEST, COMPASS, DIAMOND, ENCHANTED_GOLDEN_APPLE, FEATHER, GOLD_INGOT, GOLD_NUGGET,
    GUNPOWDER, IRON_INGOT, OAK_PLANKS, POTION, STICK;

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
