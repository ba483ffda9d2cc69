// Stand-in for Bukkit's PotionEffect: a type, a duration in ticks and an amplifier.
package org.bukkit.potion;

/**
 * A null type is accepted here, unlike Bukkit, which throws.
 */
public record PotionEffect(PotionEffectType getType, int getDuration, int getAmplifier) {
}
