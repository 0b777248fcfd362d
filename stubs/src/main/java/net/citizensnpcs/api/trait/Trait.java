// Stand-in for Citizens' Trait (not the real API): behaviour attached to one NPC, run every tick while it is spawned.
package net.citizensnpcs.api.trait;

import net.citizensnpcs.api.npc.NPC;

public abstract class Trait {

    private final String name;
    protected NPC npc;

    protected Trait(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void linkToNPC(NPC npc) {
        this.npc = npc;
    }

    public void onSpawn() {
    }

    public void onDespawn() {
    }

    public void run() {
    }
}
