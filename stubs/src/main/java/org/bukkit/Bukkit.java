// Stand-in for Bukkit's Bukkit (not the real API): static access to the running stand-in server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }

    public static void setServer(Server server) { Bukkit.server = server; }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static Player getPlayer(UUID id) { return server.getPlayer(id); }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        // The holder is dropped here, while a Bukkit inventory keeps it as its holder.
        return new Inventory(size, title);
    }
}
