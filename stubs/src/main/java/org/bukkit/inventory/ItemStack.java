// Stand-in for Bukkit's ItemStack (not the real API): an amount of one material.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

/**
 * No equals here, so stacks compare by identity, unlike Bukkit.
 */
public class ItemStack {

    private final Material type;
    private int amount;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** Items in the stand-in world carry no enchantments. */
    public int getEnchantmentLevel(Enchantment enchantment) {
        return 0;
    }

    @Override
    public String toString() { return type + " x" + amount; }
}
