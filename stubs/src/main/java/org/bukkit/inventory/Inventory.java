// Stand-in for Bukkit's Inventory (not the real API): slots that stack items up to their maximum stack size.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {

    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public ItemStack[] getContents() { return slots.clone(); }

    /** Adds the items, filling stacks of the same material first; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int s = 0; s < slots.length && left > 0; s++) {
                    boolean fits = pass == 0 ? slots[s] != null && slots[s].getType() == items[i].getType() : slots[s] == null;
                    if (!fits) continue;
                    if (slots[s] == null) slots[s] = new ItemStack(items[i].getType(), 0);
                    int moved = Math.min(left, slots[s].getMaxStackSize() - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + moved);
                    left -= moved;
                }
            }
            if (left > 0) leftover.put(i, new ItemStack(items[i].getType(), left));
        }
        return leftover;
    }

    @Override
    public String toString() {
        return title + ": " + Arrays.toString(Arrays.stream(slots).filter(s -> s != null).toArray());
    }
}
