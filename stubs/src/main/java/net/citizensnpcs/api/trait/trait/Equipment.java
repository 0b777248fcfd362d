// Stand-in for Citizens' Equipment trait (not the real API): puts items into the NPC body's hands and armour slots.
package net.citizensnpcs.api.trait.trait;

import net.citizensnpcs.api.trait.Trait;

import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

public class Equipment extends Trait {

    public enum EquipmentSlot {
        HAND(org.bukkit.inventory.EquipmentSlot.HAND),
        HELMET(org.bukkit.inventory.EquipmentSlot.HEAD),
        CHESTPLATE(org.bukkit.inventory.EquipmentSlot.CHEST),
        LEGGINGS(org.bukkit.inventory.EquipmentSlot.LEGS),
        BOOTS(org.bukkit.inventory.EquipmentSlot.FEET),
        OFF_HAND(org.bukkit.inventory.EquipmentSlot.OFF_HAND);

        private final org.bukkit.inventory.EquipmentSlot bukkitSlot;

        EquipmentSlot(org.bukkit.inventory.EquipmentSlot bukkitSlot) {
            this.bukkitSlot = bukkitSlot;
        }
    }

    public Equipment() {
        super("equipment");
    }

    public void set(EquipmentSlot slot, ItemStack item) {
        // An NPC that is not spawned keeps nothing here, unlike Citizens, whose Equipment trait
        // stores the item and puts it on at spawn.
        if (npc.isSpawned()) ((LivingEntity) npc.getEntity()).getEquipment().setItem(slot.bukkitSlot, item);
    }
}
