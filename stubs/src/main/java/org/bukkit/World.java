// Stand-in for Bukkit's World (not the real API): a flat world, solid below y=0, air above, set blocks kept in a map.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {

    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y < 0 ? Material.STONE : Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    public boolean isSolid(double x, double y, double z) {
        return getType((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)).isSolid();
    }

    public int getMinHeight() {
        // The floor is fixed here, while Bukkit reports the floor of each world.
        return -64;
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p) players.add(p);
        }
        return players;
    }

    public void playSound(Location loc, Sound sound, float volume, float pitch) {
        Bukkit.getServer().out.println("[sound] " + sound + " at " + loc);
    }

    /** Particles and effects are not shown by the stand-in host. */
    public void spawnParticle(Particle particle, Location loc, int count, double dx, double dy, double dz, double speed) {
    }

    public void playEffect(Location loc, Effect effect, Object data) {
    }

    public void dropItemNaturally(Location loc, ItemStack item) {
        // Only a line is printed here; Bukkit spawns an item entity in the world and returns it.
        Bukkit.getServer().out.println("[drop] " + item + " at " + loc);
    }
}
