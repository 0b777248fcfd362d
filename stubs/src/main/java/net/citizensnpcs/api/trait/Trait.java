// Stand-in for Citizens' Trait (not the real API): behaviour attached to one NPC, run every tick while it is spawned.
package net.citizensnpcs.api.trait;

import net.citizensnpcs.api.npc.NPC;

public abstract class Trait {

    protected NPC npc;

    /** The name Citizens saves the trait under; the stand-in host saves no NPCs. */
    protected Trait(String name) {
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
