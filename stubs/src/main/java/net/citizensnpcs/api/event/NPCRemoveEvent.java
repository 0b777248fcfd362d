// Stand-in for Citizens' NPCRemoveEvent (not the real API): an NPC was destroyed.
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.event.Event;

public class NPCRemoveEvent extends Event {

    private final NPC npc;

    public NPCRemoveEvent(NPC npc) {
        this.npc = npc;
    }

    public NPC getNPC() { return npc; }
}
