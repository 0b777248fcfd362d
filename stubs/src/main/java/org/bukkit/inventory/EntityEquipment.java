// Stand-in for Bukkit's EntityEquipment (not the real API): what an entity holds and wears.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;

public class EntityEquipment {

    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public ItemStack getItem(EquipmentSlot slot) {
        return items.getOrDefault(slot, new ItemStack(Material.AIR));
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (item == null || item.getType().isAir()) items.remove(slot);
        else items.put(slot, item);
    }

    public ItemStack getItemInMainHand() {
        return getItem(EquipmentSlot.HAND);
    }

    /**
     * Not in Bukkit; this returns the live map, not a copy.
     */
    public Map<EquipmentSlot, ItemStack> getItems() {
        return items;
    }
}
