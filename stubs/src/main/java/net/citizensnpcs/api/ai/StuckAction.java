// Stand-in for Citizens' StuckAction (not the real API): asked what to do when the way is blocked; false cancels.
package net.citizensnpcs.api.ai;

import net.citizensnpcs.api.npc.NPC;

public interface StuckAction {

    boolean run(NPC npc, Navigator navigator);
}
