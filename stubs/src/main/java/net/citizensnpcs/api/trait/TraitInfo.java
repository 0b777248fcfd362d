// Stand-in for Citizens' TraitInfo (not the real API): a trait class to register.
package net.citizensnpcs.api.trait;

public final class TraitInfo {

    private final Class<? extends Trait> traitClass;

    private TraitInfo(Class<? extends Trait> traitClass) {
        this.traitClass = traitClass;
    }

    public static TraitInfo create(Class<? extends Trait> traitClass) {
        return new TraitInfo(traitClass);
    }

    /** Citizens saves traits under this name; the stand-in host saves no NPCs, so it is not kept. */
    public TraitInfo withName(String name) {
        return this;
    }

    public Class<? extends Trait> getTraitClass() { return traitClass; }
}
