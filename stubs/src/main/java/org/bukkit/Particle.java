// Stand-in for Bukkit's Particle (not the real API).
package org.bukkit;

public enum Particle {
    CRIT
}
