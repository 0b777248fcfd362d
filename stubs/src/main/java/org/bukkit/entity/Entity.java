// Stand-in for Bukkit's Entity (not the real API): a body in the stand-in world that velocity and gravity move.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {

    private static int nextEntityId = 1;

    private final int entityId = nextEntityId++;
    private final UUID uniqueId;
    private String name;
    protected final Location location;
    protected Vector velocity = new Vector(0, 0, 0);
    private boolean removed;
    private boolean invulnerable;
    private final Set<String> metadata = new HashSet<>();

    public Entity(String name, UUID uniqueId, Location location) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.location = location.clone();
        location.getWorld().entities.add(this);
    }

    public int getEntityId() { return entityId; }
    public UUID getUniqueId() { return uniqueId; }
    public String getName() { return name; }
    public void setCustomName(String name) { this.name = name; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public boolean isValid() { return !removed; }
    public boolean hasMetadata(String key) { return metadata.contains(key); }
    public void setMetadata(String key) { metadata.add(key); }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    /**
     * Only the coordinates, yaw and pitch are copied, so the entity stays in its own world even
     * when the target lies in another, and the result is always true; Bukkit's teleport can change
     * worlds.
     */
    public boolean teleport(Location to) {
        location.setX(to.getX());
        location.setY(to.getY());
        location.setZ(to.getZ());
        location.setYaw(to.getYaw());
        location.setPitch(to.getPitch());
        return true;
    }

    public boolean isOnGround() {
        double y = location.getY();
        return velocity.getY() <= 0 && y == Math.floor(y) && getWorld().isSolid(location.getX(), y - 1, location.getZ());
    }

    public void remove() {
        removed = true;
        getWorld().entities.remove(this);
    }

    /** One tick of motion: velocity moves the body, solid blocks stop it, gravity pulls and friction slows it. */
    public void tick() {
        World world = getWorld();
        double x = location.getX(), z = location.getZ(), y = location.getY() + velocity.getY();
        if (velocity.getY() <= 0 && world.isSolid(x, y, z)) {
            y = Math.floor(y) + 1;
            velocity.setY(0);
        } else if (velocity.getY() > 0 && world.isSolid(x, y + 1.8, z)) {
            y = location.getY();
            velocity.setY(0);
        }
        location.setY(y);
        x += velocity.getX();
        z += velocity.getZ();
        if (!world.isSolid(x, y, z) && !world.isSolid(x, y + 1, z)) {
            location.setX(x);
            location.setZ(z);
        } else {
            velocity.setX(0).setZ(0);
        }
        boolean onGround = isOnGround();
        if (!onGround) velocity.setY((velocity.getY() - 0.08) * 0.98);
        velocity.setX(velocity.getX() * (onGround ? 0.6 : 0.91)).setZ(velocity.getZ() * (onGround ? 0.6 : 0.91));
    }
}
