// Stand-in for Bukkit's Vector (not the real API): plain 3D vector maths.
package org.bukkit.util;

/**
 * Unlike Bukkit's Vector, this stub has no equals or hashCode, so two vectors with the same
 * coordinates are not equal.
 */
public class Vector implements Cloneable {

    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vector setX(double x) { this.x = x; return this; }
    public Vector setY(double y) { this.y = y; return this; }
    public Vector setZ(double z) { this.z = z; return this; }

    public Vector add(Vector o) {
        x += o.x; y += o.y; z += o.z;
        return this;
    }

    public Vector subtract(Vector o) {
        x -= o.x; y -= o.y; z -= o.z;
        return this;
    }

    public Vector multiply(double m) {
        x *= m; y *= m; z *= m;
        return this;
    }

    public double lengthSquared() { return x * x + y * y + z * z; }

    public double length() { return Math.sqrt(lengthSquared()); }

    public Vector normalize() { return multiply(1.0 / length()); }

    public double dot(Vector o) { return x * o.x + y * o.y + z * o.z; }

    public Vector getCrossProduct(Vector o) {
        return new Vector(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
    }

    @Override
    public Vector clone() { return new Vector(x, y, z); }
}
