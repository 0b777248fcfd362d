// Stand-in for Bukkit's Location (not the real API): a point in a world with a facing.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {

    private final World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }
    public void setZ(double z) { this.z = z; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public void setPitch(float pitch) { this.pitch = pitch; }

    public Block getBlock() {
        return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public Location add(double dx, double dy, double dz) {
        x += dx; y += dy; z += dz;
        return this;
    }

    public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }

    public double distanceSquared(Location o) {
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    public Vector toVector() { return new Vector(x, y, z); }

    /** Unit vector of the facing: yaw 0 looks to +z, yaw 90 to -x, pitch 90 straight down. */
    public Vector getDirection() {
        double yawRad = Math.toRadians(yaw), pitchRad = Math.toRadians(pitch);
        return new Vector(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }


    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    @Override
    public boolean equals(Object o) {
        // Yaw and pitch are not compared here, unlike Bukkit, whose equals also requires the same
        // facing.
        return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(x, y, z); }

    @Override
    public String toString() { return String.format("%.2f %.2f %.2f", x, y, z); }
}
