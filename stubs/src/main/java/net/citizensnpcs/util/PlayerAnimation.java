// Stand-in for Citizens' PlayerAnimation (not the real API): arm swings and raising or lowering a held item.
package net.citizensnpcs.util;

import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;

public enum PlayerAnimation {
    ARM_SWING, START_USE_OFFHAND_ITEM, STOP_USE_ITEM;

    public void play(Player player) {
        switch (this) {
            case ARM_SWING -> player.swingMainHand();
            case START_USE_OFFHAND_ITEM -> player.startUsingItem(EquipmentSlot.OFF_HAND);
            case STOP_USE_ITEM -> player.clearActiveItem();
        }
    }
}
