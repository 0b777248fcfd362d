// Stand-in for Bukkit's Material (not the real API): the blocks and items the stand-in world knows.
package org.bukkit;

public enum Material {
    // Blocks one can walk through
    AIR, WATER, LAVA, SNOW, TALL_GRASS, SHORT_GRASS,
    // Solid blocks
    STONE, OAK_PLANKS, BEDROCK, BARRIER, END_PORTAL_FRAME,
    OAK_LOG, BIRCH_LOG,
    // Items, which stack to one
    BOW, SHIELD, TRIDENT,
    STONE_SWORD, IRON_SWORD, DIAMOND_SWORD,
    WOODEN_AXE, STONE_AXE, IRON_AXE, GOLDEN_AXE, DIAMOND_AXE, NETHERITE_AXE,
    LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS;

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return ordinal() >= STONE.ordinal() && ordinal() < BOW.ordinal();
    }

    public int getMaxStackSize() {
        return ordinal() < BOW.ordinal() ? 64 : 1;
    }

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase().replace("MINECRAFT:", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
