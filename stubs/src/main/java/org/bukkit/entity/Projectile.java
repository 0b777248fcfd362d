// Stand-in for Bukkit's Projectile (not the real API).
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile {

    ProjectileSource getShooter();
}
