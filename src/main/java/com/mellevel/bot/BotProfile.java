/*
 * Holds the mutable settings of one bot: name, skin, difficulty, type, owner, follow flag, a
 * 27-slot inventory, per-slot equipment overrides and an arrow count. The owner, inventory and
 * override map are fixed when the profile is built, and the rest can be changed through setters.
 * BotManager reads the profile when it spawns and equips a bot.
 */
package com.mellevel.bot;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class BotProfile {

    private String name;
    private String skinName;
    private BotDifficulty difficulty;
    private final UUID ownerUUID;
    private final Inventory inventory;
    private final Map<EquipmentSlot, ItemStack> equipmentOverrides;
    private boolean isFollowingOwner = false;
    private BotType type;
    /** Remaining arrows in the bot's ammo pouch. */
    private int arrowCount = 16;

    public BotProfile(String name, BotDifficulty difficulty, UUID ownerUUID) {
        // Without a type, a bot is a COMBAT bot.
        this(name, difficulty, ownerUUID, BotType.COMBAT);
    }

    public BotProfile(String name, BotDifficulty difficulty, UUID ownerUUID, BotType type) {
        this.name = name;
        // The skin name starts equal to the bot name. A later setName changes neither the skin
        // name nor the inventory title.
        this.skinName = name;
        this.difficulty = difficulty;
        this.ownerUUID = ownerUUID;
        this.type = type;
        this.equipmentOverrides = new HashMap<>();
        // The inventory has no holder, 27 slots and a title fixed from the name at construction.
        this.inventory = Bukkit.createInventory(null, 27, name + "'s Inventory");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSkinName() { return skinName; }

    public void setSkinName(String skinName) { this.skinName = skinName; }

    public BotDifficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(BotDifficulty difficulty) {
        this.difficulty = difficulty;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public Map<EquipmentSlot, ItemStack> getEquipmentOverrides() {
        return equipmentOverrides;
    }

    /**
     * A null item removes the override, so the next applyEquipment falls back to the difficulty
     * item for that slot.
     */
    public void setEquipmentOverride(EquipmentSlot slot, ItemStack item) {
        if (item == null) {
            equipmentOverrides.remove(slot);
        } else {
            equipmentOverrides.put(slot, item);
        }
    }

    public boolean isFollowingOwner() {
        return isFollowingOwner;
    }

    public void setFollowingOwner(boolean followingOwner) {
        isFollowingOwner = followingOwner;
    }

    public BotType getType() {
        return type;
    }

    public void setType(BotType type) {
        this.type = type;
    }

    public Inventory getInventory() { return inventory; }

    /** Number of arrows remaining in this bot's ammo pouch. */
    public int getArrowCount() { return arrowCount; }

    /**
     * Any value is stored, including a negative one, for which hasArrows returns false.
     */
    public void setArrowCount(int arrowCount) { this.arrowCount = arrowCount; }

    public void decrementArrow() {
        // The count never drops below zero through this method; at 0 it stays 0.
        if (arrowCount > 0) arrowCount--;
    }

    public boolean hasArrows() { return arrowCount > 0; }
}
