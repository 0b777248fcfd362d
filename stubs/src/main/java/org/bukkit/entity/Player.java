// Stand-in for Bukkit's Player (not the real API): a console player, or the body of an NPC (not online).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {

    private boolean online;
    private final boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sprinting;

    public Player(String name, UUID uniqueId, Location location, boolean online, boolean op) {
        super(name, uniqueId, location);
        this.online = online;
        this.op = op;
    }

    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public PlayerInventory getInventory() { return (PlayerInventory) getEquipment(); }

    @Override
    public void sendMessage(String message) {
        if (online) Bukkit.getServer().out.println("[" + getName() + "] " + message.replaceAll("§.", ""));
    }

    /** An op has every permission; others those whose plugin.yml default is true. */
    @Override
    public boolean hasPermission(String permission) {
        return op || Bukkit.getServer().defaultPermissions.contains(permission);
    }

    public void openInventory(Inventory inventory) {
        Bukkit.getServer().out.println("[" + getName() + "] opens " + inventory);
    }

    /**
     * Location, volume and pitch are ignored, and the sound is only logged to the console; Bukkit
     * plays it at that location to the player's client.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().out.println("[sound] " + sound + " for " + getName());
    }
}
