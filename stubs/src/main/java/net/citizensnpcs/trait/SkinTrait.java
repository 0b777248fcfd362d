// Stand-in for Citizens' SkinTrait (not the real API): keeps the name of the player whose skin the NPC wears.
package net.citizensnpcs.trait;

import net.citizensnpcs.api.trait.Trait;

public class SkinTrait extends Trait {

    private String skinName;

    public SkinTrait() {
        super("skintrait");
    }

    public String getSkinName() { return skinName; }

    public void setSkinName(String skinName) { this.skinName = skinName; }
}
