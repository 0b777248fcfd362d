// Stand-in for Citizens' MemoryNPCDataStore (not the real API): the stand-in host saves no NPCs, so it holds nothing.
package net.citizensnpcs.api.npc;

public class MemoryNPCDataStore {
}
