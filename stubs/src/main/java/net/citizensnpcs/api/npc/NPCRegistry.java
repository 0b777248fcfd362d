// Stand-in for Citizens' NPCRegistry (not the real API): the NPCs one registry created.
package net.citizensnpcs.api.npc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.citizensnpcs.api.CitizensAPI;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class NPCRegistry implements Iterable<NPC> {

    private final List<NPC> npcs = new ArrayList<>();

    /**
     * The type is ignored here, unlike Citizens, where it sets what kind of body the NPC spawns
     * as.
     */
    public NPC createNPC(EntityType type, String name) {
        NPC npc = new NPC(CitizensAPI.nextNPCId(), name, this);
        npcs.add(npc);
        return npc;
    }

    public NPC getById(int id) {
        for (NPC npc : npcs) {
            if (npc.getId() == id) return npc;
        }
        return null;
    }

    public NPC getNPC(Entity entity) {
        for (NPC npc : npcs) {
            if (entity != null && npc.getEntity() == entity) return npc;
        }
        return null;
    }

    public void deregister(NPC npc) {
        npcs.remove(npc);
    }

    @Override
    public Iterator<NPC> iterator() {
        return new ArrayList<>(npcs).iterator();
    }
}
