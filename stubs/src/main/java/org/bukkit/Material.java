// Stand-in for Bukkit's Material (not the real API): the blocks and items the stand-in world knows.
package org.bukkit;

public enum Material {
    // Blocks one can walk through
    AIR, WATER, LAVA, SNOW, TALL_GRASS, SHORT_GRASS,
    // Solid blocks
    STONE, DIRT, GRASS_BLOCK, COBBLESTONE, OAK_PLANKS, BEDROCK, BARRIER, END_PORTAL_FRAME,
    OAK_LOG, SPRUCE_LOG, BIRCH_LOG, JUNGLE_LOG, ACACIA_LOG, DARK_OAK_LOG, MANGROVE_LOG, CHERRY_LOG,
    // Items, which stack to one
    BOW, SHIELD, TRIDENT,
    WOODEN_SWORD, STONE_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD,
    WOODEN_AXE, STONE_AXE, IRON_AXE, GOLDEN_AXE, DIAMOND_AXE, NETHERITE_AXE,
    LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    CHAINMAIL_HELMET, CHAINMAIL_CHESTPLATE, CHAINMAIL_LEGGINGS, CHAINMAIL_BOOTS,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    GOLDEN_HELMET, GOLDEN_CHESTPLATE, GOLDEN_LEGGINGS, GOLDEN_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS;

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
