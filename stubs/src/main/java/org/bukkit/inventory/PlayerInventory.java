// Stand-in for Bukkit's PlayerInventory (not the real API): here only a player's hands and armour.
package org.bukkit.inventory;

public class PlayerInventory extends EntityEquipment {
}
