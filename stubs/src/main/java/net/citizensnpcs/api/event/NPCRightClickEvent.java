// Stand-in for Citizens' NPCRightClickEvent (not the real API): a player right-clicked an NPC.
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class NPCRightClickEvent extends Event {

    private final NPC npc;
    private final Player clicker;

    public NPCRightClickEvent(NPC npc, Player clicker) {
        this.npc = npc;
        this.clicker = clicker;
    }

    public NPC getNPC() { return npc; }

    public Player getClicker() { return clicker; }
}
