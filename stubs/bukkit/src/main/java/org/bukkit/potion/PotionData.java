// Stand-in for Bukkit's PotionData.
package org.bukkit.potion;

public record PotionData(PotionType getType) {
}
