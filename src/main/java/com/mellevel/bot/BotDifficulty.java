/*
 * Holds the tuning values for each bot difficulty as mutable fields on the enum constants, so all
 * bots of one level share them. loadFromConfig fills every field from the section
 * "difficulty.<level>." of the config. A missing key falls back to a hard-coded default for that
 * level. Until that method runs, every getter returns 0 or false. Calling it again overwrites all
 * values for all three levels.
 */
package com.mellevel.bot;

import org.bukkit.configuration.file.FileConfiguration;

public enum BotDifficulty {
    EASY,
    MEDIUM,
    HARD;

    /**
     * Default 20.0 at every level.
     */
    private double health;
    private double attackDamage;
    private int attackCooldownTicks;
    private double speedMultiplier;
    private double shieldBlockChance;
    private boolean strafe;
    private boolean sprintAttack;
    private boolean criticalHits;

    // Bow mechanics
    private double bowMissChance;       // 0.0–1.0, chance to miss
    private int bowChargeTimeTicks;     // ticks of "charge-up" before firing

    // Combo attack system
    private boolean comboEnabled;
    private int comboMinHits;
    private int comboMaxHits;
    private double comboCooldownMultiplier;  // reduced attack cooldown during combo
    private double comboChance;              // chance to enter combo mode
    private double comboFinisherCritChance;  // crit chance on last combo hit

    // Adaptive behaviour
    private double fleeHealthThreshold;
    private double fleeSpeedMultiplier;

    public static void loadFromConfig(FileConfiguration config) {
        for (BotDifficulty diff : values()) {
            // The lower-cased constant name picks the section. For HARD, attack damage is read
            // from "difficulty.hard.attack-damage", and 8.0 is used when that key is absent.
            String path = "difficulty." + diff.name().toLowerCase() + ".";
            // Values are stored exactly as read, with no clamping. A chance above 1.0 or a
            // negative tick count is kept as given.
            diff.health                  = config.getDouble(path   + "health",                   diff.getDefaultHealth());
            diff.attackDamage             = config.getDouble(path   + "attack-damage",             diff.getDefaultAttackDamage());
            diff.attackCooldownTicks      = config.getInt(path      + "attack-cooldown-ticks",      diff.getDefaultAttackCooldownTicks());
            diff.speedMultiplier          = config.getDouble(path   + "speed-multiplier",          diff.getDefaultSpeedMultiplier());
            diff.shieldBlockChance        = config.getDouble(path   + "shield-block-chance",       diff.getDefaultShieldBlockChance());
            diff.strafe                   = config.getBoolean(path  + "strafe",                    diff.getDefaultStrafe());
            diff.sprintAttack             = config.getBoolean(path  + "sprint-attack",             diff.getDefaultSprintAttack());
            diff.criticalHits             = config.getBoolean(path  + "critical-hits",             diff.getDefaultCriticalHits());
            diff.bowMissChance            = config.getDouble(path   + "bow-miss-chance",           diff.getDefaultBowMissChance());
            diff.bowChargeTimeTicks       = config.getInt(path      + "bow-charge-time-ticks",     diff.getDefaultBowChargeTimeTicks());
            diff.comboEnabled             = config.getBoolean(path  + "combo-enabled",             diff.getDefaultComboEnabled());
            diff.comboMinHits             = config.getInt(path      + "combo-min-hits",            diff.getDefaultComboMinHits());
            diff.comboMaxHits             = config.getInt(path      + "combo-max-hits",            diff.getDefaultComboMaxHits());
            diff.comboCooldownMultiplier  = config.getDouble(path   + "combo-cooldown-multiplier",  diff.getDefaultComboCooldownMultiplier());
            diff.comboChance              = config.getDouble(path   + "combo-chance",              diff.getDefaultComboChance());
            diff.comboFinisherCritChance  = config.getDouble(path   + "combo-finisher-crit-chance", diff.getDefaultComboFinisherCritChance());
            diff.fleeHealthThreshold      = config.getDouble(path   + "flee-health-threshold",     diff.getDefaultFleeHealthThreshold());
            diff.fleeSpeedMultiplier      = config.getDouble(path   + "flee-speed-multiplier",     diff.getDefaultFleeSpeedMultiplier());
        }
    }

    // ── Defaults ─────────────────────────────────────────────────────────────

    private double getDefaultHealth() {
        return 20.0;
    }

    private double getDefaultAttackDamage() {
        // The nested ternaries map EASY to 4.0, MEDIUM to 6.0 and every other constant, which here
        // is only HARD, to 8.0. The other three-way defaults follow the same pattern.
        return this == EASY ? 4.0 : (this == MEDIUM ? 6.0 : 8.0);
    }

    private int getDefaultAttackCooldownTicks() {
        // At Minecraft's 20 ticks per second, HARD's 12 ticks is 0.6 s between attacks and EASY's
        // 25 ticks is 1.25 s.
        return this == EASY ? 25 : (this == MEDIUM ? 18 : 12);
    }

    private double getDefaultSpeedMultiplier() {
        return 1.0;
    }

    private double getDefaultShieldBlockChance() {
        // EASY's 0.0 means an easy bot never blocks by default.
        return this == EASY ? 0.0 : (this == MEDIUM ? 0.2 : 0.4);
    }

    private boolean getDefaultStrafe() {
        // Strafing, sprint attacks and critical hits all default on for MEDIUM and HARD and off
        // for EASY.
        return this != EASY;
    }

    private boolean getDefaultSprintAttack() {
        return this != EASY;
    }

    private boolean getDefaultCriticalHits() {
        return this != EASY;
    }

    // Easy misses 65%, Medium 35%, Hard 15%
    private double getDefaultBowMissChance() {
        return this == EASY ? 0.65 : (this == MEDIUM ? 0.35 : 0.15);
    }

    // Charge time: easy 30 ticks (~1.5s), medium 22, hard 16
    private int getDefaultBowChargeTimeTicks() {
        return this == EASY ? 30 : (this == MEDIUM ? 22 : 16);
    }

    private boolean getDefaultComboEnabled() {
        // Combos are off by default for EASY. The combo defaults below still give EASY the
        // non-HARD values.
        return this != EASY;
    }

    private int getDefaultComboMinHits() {
        // EASY and MEDIUM both get 2 here.
        return this == HARD ? 3 : 2;
    }

    private int getDefaultComboMaxHits() {
        // Together with the minimum, this gives a range of 3–5 hits for HARD and 2–3 for the other
        // levels.
        return this == HARD ? 5 : 3;
    }

    // Hard bots throw faster combos (0.45x cooldown), medium 0.6x
    private double getDefaultComboCooldownMultiplier() {
        // The multiplier scales the attack cooldown during a combo. For example, HARD's 12 ticks ×
        // 0.45 gives 5.4 ticks.
        return this == HARD ? 0.45 : 0.6;
    }

    // Hard = 55% chance to enter combo mode, medium = 35%
    private double getDefaultComboChance() {
        return this == HARD ? 0.55 : 0.35;
    }

    // On last combo hit, hard bots have a 50% crit chance
    private double getDefaultComboFinisherCritChance() {
        // Non-HARD levels get 0.0, so only HARD finishers can crit by default.
        return this == HARD ? 0.5 : 0.0;
    }

    // Bots flee when health drops below threshold (fraction of max)
    private double getDefaultFleeHealthThreshold() {
        // With a max health of 20, a MEDIUM threshold of 0.25 means fleeing below 5.0 health.
        // EASY's 0.4 means fleeing below 8.0.
        return this == EASY ? 0.4 : (this == MEDIUM ? 0.25 : 0.15);
    }

    // Move speed multiplier applied while fleeing
    private double getDefaultFleeSpeedMultiplier() {
        return this == EASY ? 1.5 : (this == MEDIUM ? 1.35 : 1.25);
    }

    // ── Getters ───────────────────────────────────────────────────────────────

    public double getHealth()                   { return health; }
    /**
     * Each getter returns the value the last loadFromConfig call stored.
     */
    public double getAttackDamage()             { return attackDamage; }
    public int getAttackCooldownTicks()         { return attackCooldownTicks; }
    public double getSpeedMultiplier()          { return speedMultiplier; }
    public double getShieldBlockChance()        { return shieldBlockChance; }
    public boolean isStrafe()                   { return strafe; }
    public boolean isSprintAttack()             { return sprintAttack; }
    public boolean isCriticalHits()             { return criticalHits; }
    public double getBowMissChance()            { return bowMissChance; }
    public int getBowChargeTimeTicks()          { return bowChargeTimeTicks; }
    public boolean isComboEnabled()             { return comboEnabled; }
    public int getComboMinHits()                { return comboMinHits; }
    public int getComboMaxHits()                { return comboMaxHits; }
    public double getComboCooldownMultiplier()  { return comboCooldownMultiplier; }
    public double getComboChance()              { return comboChance; }
    public double getComboFinisherCritChance()  { return comboFinisherCritChance; }
    public double getFleeHealthThreshold()      { return fleeHealthThreshold; }
    public double getFleeSpeedMultiplier()      { return fleeSpeedMultiplier; }
}
