// Stand-in for Bukkit's Block (not the real API): one position of the stand-in world.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block {

    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public Material getType() { return world.getType(x, y, z); }

    public void setType(Material type) { world.setType(x, y, z, type); }

    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }

    public Block getRelative(BlockFace face) { return getRelative(face.dx, face.dy, face.dz); }

    public Location getLocation() { return new Location(world, x, y, z); }

    /** A solid block drops one item of itself, whatever the tool. */
    public Collection<ItemStack> getDrops(ItemStack tool) {
        return getType().isSolid() ? List.of(new ItemStack(getType())) : List.of();
    }

    public boolean breakNaturally() {
        Collection<ItemStack> drops = getDrops(null);
        if (getType().isAir()) return false;
        setType(Material.AIR);
        for (ItemStack drop : drops) world.dropItemNaturally(getLocation(), drop);
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() { return (x * 31 + y) * 31 + z; }
}
