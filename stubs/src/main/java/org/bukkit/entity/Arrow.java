// Stand-in for Bukkit's Arrow (not the real API): flies under gravity and hurts the first living entity it reaches.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class Arrow extends Entity implements Projectile {

    private final LivingEntity shooter;
    private int age;

    public Arrow(LivingEntity shooter, Location location) {
        super("Arrow", UUID.randomUUID(), location);
        this.shooter = shooter;
    }

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    @Override
    public void tick() {
        double speed = velocity.length();
        int steps = Math.max(1, (int) Math.ceil(speed / 0.25));
        Vector step = velocity.clone().multiply(1.0 / steps);
        for (int i = 0; i < steps; i++) {
            location.add(step);
            // In this stub an arrow that reaches a solid block is removed at once, whereas in
            // Minecraft it sticks in the block and stays until picked up or despawned.
            if (location.getBlock().getType().isSolid() || age > 200) {
                remove();
                return;
            }
            for (Entity e : new ArrayList<>(getWorld().entities)) {
                Location at = e.getLocation();
                if (e instanceof LivingEntity living && e != shooter && Math.abs(at.getX() - location.getX()) < 0.5
                        && Math.abs(at.getZ() - location.getZ()) < 0.5
                        && location.getY() >= at.getY() && location.getY() <= at.getY() + 1.8) {
                    remove();
                    living.damage(Math.ceil(speed * 2), this);
                    return;
                }
            }
        }
        age++;
        velocity.multiply(0.99).setY(velocity.getY() - 0.05);
    }
}
