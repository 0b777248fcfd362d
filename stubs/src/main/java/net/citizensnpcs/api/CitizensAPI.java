// Stand-in for Citizens' CitizensAPI (not the real API): the NPC registries and the trait factory.
package net.citizensnpcs.api;

import java.util.ArrayList;
import java.util.List;

import net.citizensnpcs.api.npc.MemoryNPCDataStore;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.trait.TraitFactory;
import net.citizensnpcs.api.trait.TraitInfo;
import net.citizensnpcs.api.trait.trait.Equipment;
import net.citizensnpcs.trait.SkinTrait;

public final class CitizensAPI {

    private static final List<NPCRegistry> registries = new ArrayList<>();
    private static TraitFactory traitFactory;
    private static int nextNPCId;

    private CitizensAPI() {
    }

    /** Called by the built-in Citizens plug-in when it is enabled. */
    public static void setUp() {
        registries.clear();
        registries.add(new NPCRegistry());
        nextNPCId = 0;
        traitFactory = new TraitFactory();
        traitFactory.registerTrait(TraitInfo.create(Equipment.class).withName("equipment"));
        traitFactory.registerTrait(TraitInfo.create(SkinTrait.class).withName("skintrait"));
    }

    public static NPCRegistry getNPCRegistry() { return registries.get(0); }

    public static List<NPCRegistry> getNPCRegistries() { return registries; }

    public static TraitFactory getTraitFactory() { return traitFactory; }

    /** A registry whose NPCs are not saved; NPC ids count up across all registries. */
    public static NPCRegistry createAnonymousNPCRegistry(MemoryNPCDataStore store) {
        // The store argument is ignored in this stub, unlike Citizens, which passes it to the new
        // registry.
        NPCRegistry registry = new NPCRegistry();
        registries.add(registry);
        return registry;
    }

    public static int nextNPCId() {
        return nextNPCId++;
    }
}
