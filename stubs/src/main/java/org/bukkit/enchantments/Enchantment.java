// Stand-in for Bukkit's Enchantment (not the real API).
package org.bukkit.enchantments;

public enum Enchantment {
    SHARPNESS
}
