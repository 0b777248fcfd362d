/*
 * Spawns player-shaped bot NPCs and tracks them by NPC id. The NPCs live in an anonymous Citizens
 * registry with an in-memory data store, kept apart from the main registry. spawnBot sets up the
 * NPC, skin, gear and the one trait that matches the bot's type, then records the profile in
 * activeBots. The remove methods drop the map entry and destroy the NPC through this registry.
 * getActiveBots hands out the live map itself.
 */
package com.mellevel.bot;

import com.mellevel.MelleVel;
import com.mellevel.combat.CombatTrait;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.MemoryNPCDataStore;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.trait.trait.Equipment;
import net.citizensnpcs.trait.SkinTrait;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class BotManager {

    private final MelleVel plugin;
    /**
     * Keys are NPC ids from this manager's registry, and an entry exists only after spawnBot has
     * finished.
     */
    private final Map<Integer, BotProfile> activeBots = new HashMap<>();
    private final NPCRegistry registry;

    public BotManager(MelleVel plugin) {
        this.plugin = plugin;
        // Because the registry is anonymous and memory-backed, its NPCs are not among those
        // MelleVel's startup scan finds in the main registry.
        this.registry = CitizensAPI.createAnonymousNPCRegistry(new MemoryNPCDataStore());
    }

    public NPCRegistry getRegistry() {
        return registry;
    }


    public NPC spawnBot(Player owner, Location loc, BotProfile profile) {
        NPC npc = registry.createNPC(EntityType.PLAYER, profile.getName());
        
        // The NPC is hidden from the tab list but keeps a visible nameplate.
        npc.data().setPersistent(NPC.Metadata.REMOVE_FROM_TABLIST, true);
        npc.data().setPersistent(NPC.Metadata.NAMEPLATE_VISIBLE, true);
        // Don't keep fetching the latest skin for this NPC
        npc.data().setPersistent("player-skin-use-latest", false);
        
        // Unprotected NPCs can take damage like normal entities.
        npc.setProtected(false);
        npc.spawn(loc);

        // BotProfile starts the skin name equal to the bot name, so a skin trait is added unless
        // it was set to null.
        if (profile.getSkinName() != null) {
            SkinTrait skin = npc.getOrAddTrait(SkinTrait.class);
            skin.setSkinName(profile.getSkinName());
        }

        // Give Lumberjacks an axe matching their difficulty if their inventory has none
        if (profile.getType() == BotType.LUMBERJACK) {
            // Checks every inventory slot for a material whose name ends in "_AXE", such as
            // IRON_AXE. The axe is added to the profile's own inventory, so spawning the same
            // profile again finds it and adds no second axe. If the inventory is full, addItem's
            // leftover is ignored and no axe is added.
            boolean hasAxe = false;
            for (ItemStack item : profile.getInventory().getContents()) {
                if (item != null && item.getType().name().endsWith("_AXE")) {
                    hasAxe = true;
                    break;
                }
            }
            if (!hasAxe) {
                // STONE_AXE is also the starting value, so EASY gets the same axe either way.
                Material axe = Material.STONE_AXE;
                switch (profile.getDifficulty()) {
                    case EASY -> axe = Material.STONE_AXE;
                    case MEDIUM -> axe = Material.IRON_AXE;
                    case HARD -> axe = Material.DIAMOND_AXE;
                }
                profile.getInventory().addItem(new ItemStack(axe));
            }
        }

        applyEquipment(npc, profile);

        // LUMBERJACK bots get only LumberjackTrait, and every other type gets only CombatTrait.
        // Both are handed the same profile object.
        if (profile.getType() == BotType.LUMBERJACK) {
            LumberjackTrait lumberjackTrait = npc.getOrAddTrait(LumberjackTrait.class);
            lumberjackTrait.setProfile(profile);
        } else {
            CombatTrait combatTrait = npc.getOrAddTrait(CombatTrait.class);
            combatTrait.setProfile(profile);
        }

        // The bot is recorded only after its traits are set, so isBot is true only for fully
        // set-up bots.
        activeBots.put(npc.getId(), profile);
        return npc;
    }

    /**
     * Picks an armor tier from the difficulty. For example, MEDIUM gives iron armor, and a MEDIUM
     * combat bot also gets an iron sword and a shield. EASY never gets an off-hand item.
     * Lumberjacks get empty hands here, so the axe stays in their inventory unless a hand override
     * is set.
     */
    public void applyEquipment(NPC npc, BotProfile profile) {
        Equipment equipment = npc.getOrAddTrait(Equipment.class);
        BotDifficulty diff = profile.getDifficulty();

        Material helmet = Material.AIR, chest = Material.AIR, legs = Material.AIR, boots = Material.AIR;
        Material hand = Material.AIR, offhand = Material.AIR;

        switch (diff) {
            case EASY -> {
                helmet = Material.LEATHER_HELMET;
                chest = Material.LEATHER_CHESTPLATE;
                legs = Material.LEATHER_LEGGINGS;
                boots = Material.LEATHER_BOOTS;
                hand = profile.getType() == BotType.LUMBERJACK ? Material.AIR : Material.STONE_SWORD;
            }
            case MEDIUM -> {
                helmet = Material.IRON_HELMET;
                chest = Material.IRON_CHESTPLATE;
                legs = Material.IRON_LEGGINGS;
                boots = Material.IRON_BOOTS;
                hand = profile.getType() == BotType.LUMBERJACK ? Material.AIR : Material.IRON_SWORD;
                offhand = profile.getType() == BotType.LUMBERJACK ? Material.AIR : Material.SHIELD;
            }
            case HARD -> {
                helmet = Material.DIAMOND_HELMET;
                chest = Material.DIAMOND_CHESTPLATE;
                legs = Material.DIAMOND_LEGGINGS;
                boots = Material.DIAMOND_BOOTS;
                hand = profile.getType() == BotType.LUMBERJACK ? Material.AIR : Material.DIAMOND_SWORD;
                offhand = profile.getType() == BotType.LUMBERJACK ? Material.AIR : Material.SHIELD;
            }
        }

        // An override in a slot replaces the difficulty item. createItem still runs for every
        // slot, because getOrDefault takes its fallback as an evaluated argument.
        setSlot(equipment, Equipment.EquipmentSlot.HELMET, profile.getEquipmentOverrides().getOrDefault(EquipmentSlot.HEAD, createItem(helmet)));
        setSlot(equipment, Equipment.EquipmentSlot.CHESTPLATE, profile.getEquipmentOverrides().getOrDefault(EquipmentSlot.CHEST, createItem(chest)));
        setSlot(equipment, Equipment.EquipmentSlot.LEGGINGS, profile.getEquipmentOverrides().getOrDefault(EquipmentSlot.LEGS, createItem(legs)));
        setSlot(equipment, Equipment.EquipmentSlot.BOOTS, profile.getEquipmentOverrides().getOrDefault(EquipmentSlot.FEET, createItem(boots)));
        setSlot(equipment, Equipment.EquipmentSlot.HAND, profile.getEquipmentOverrides().getOrDefault(EquipmentSlot.HAND, createItem(hand)));
        setSlot(equipment, Equipment.EquipmentSlot.OFF_HAND, profile.getEquipmentOverrides().getOrDefault(EquipmentSlot.OFF_HAND, createItem(offhand)));
    }

    private ItemStack createItem(Material mat) {
        // AIR becomes null, which setSlot turns into an empty slot.
        return mat == Material.AIR ? null : new ItemStack(mat);
    }

    private void setSlot(Equipment equipment, Equipment.EquipmentSlot slot, ItemStack item) {
        // A null item and an AIR item, whether from an override or a default, both clear the slot.
        if (item == null || item.getType() == Material.AIR) equipment.set(slot, null);
        else equipment.set(slot, item);
    }

    public BotProfile getBotProfile(int npcId) {
        return activeBots.get(npcId);
    }

    public boolean isBot(int npcId) {
        return activeBots.containsKey(npcId);
    }

    /**
     * Only forgets the bot. The NPC stays in this registry and is not destroyed.
     */
    public void unregisterBot(int npcId) {
        activeBots.remove(npcId);
    }

    /**
     * Returns false for ids this manager does not track and never touches the main registry. The
     * NPC is destroyed only if the registry still has it.
     */
    public boolean removeBot(int npcId) {
        if (activeBots.containsKey(npcId)) {
            activeBots.remove(npcId);
            NPC npc = registry.getById(npcId);
            if (npc != null) {
                npc.destroy();
            }
            return true;
        }
        return false;
    }

    public void removeAllBots() {
        // The ids are copied because removeBot deletes from activeBots. Iterating the key set
        // directly while doing that would throw ConcurrentModificationException.
        List<Integer> ids = new ArrayList<>(activeBots.keySet());
        for (int id : ids) {
            removeBot(id);
        }
    }

    public void removeAllBots(Player owner) {
        List<Integer> ids = new ArrayList<>(activeBots.keySet());
        for (int id : ids) {
            BotProfile profile = activeBots.get(id);
            // Owners are matched by UUID, and the null check skips an entry removed in between.
            if (profile != null && profile.getOwnerUUID().equals(owner.getUniqueId())) {
                removeBot(id);
            }
        }
    }

    public Map<Integer, BotProfile> getActiveBots() {
        return activeBots;
    }

    public Map<Integer, BotProfile> getBotsOwnedBy(Player owner) {
        // Returns a new map, so changes to it leave activeBots alone, but the profiles in it are
        // the same objects.
        Map<Integer, BotProfile> owned = new HashMap<>();
        for (Map.Entry<Integer, BotProfile> entry : activeBots.entrySet()) {
            if (entry.getValue().getOwnerUUID().equals(owner.getUniqueId())) {
                owned.put(entry.getKey(), entry.getValue());
            }
        }
        return owned;
    }
}
