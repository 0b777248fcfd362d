/*
 * Drives a Citizens NPC fighting one player, with tick called once per server tick to choose among
 * fleeing, bow fire, shield blocking, crit jumps and melee swings. tick reads health and distance,
 * switches flee mode on or off, then either runs handleFlee or counts down timers, updates the
 * shield, advances a pending crit jump, or runs handleMovement, bow charging and melee evaluation
 * in that order. Hits go through performAttack, which applies damage, knockback, a short sprint
 * pause, the next cooldown and combo bookkeeping, while performMiss only swings and sets the
 * cooldown. All state is integer tick counters and flags on the instance; reset clears them and
 * restores speed, held item and animation.
 */
package com.mellevel.combat;

import com.mellevel.bot.BotDifficulty;
import com.mellevel.bot.BotProfile;

import java.util.Random;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.trait.Equipment;
import net.citizensnpcs.util.PlayerAnimation;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class CombatEngine {
    private final NPC npc;
    private final BotProfile profile;
    /**
     * One generator serves every random roll: miss rolls, timer lengths, strafe picks, combo
     * length and arrow spread.
     */
    private final Random random = new Random();

    /**
     * Ticks until the next swing may happen; performMiss and performAttack set it from
     * calculateCooldownTicks, and it counts down once per tick in both the flee and the normal
     * path.
     */
    private int attackCooldownTimer = 0;
    /**
     * While above zero, handleMovement forces sprinting off; performAttack sets it after each
     * landed hit.
     */
    private int wTapTimer = 0;
    private int jumpCooldown = 0;

    /**
     * Counts down to the next strafe pick; strafeDirection is -1, 1 or 0 for straight ahead.
     */
    private int strafeTimer = 0;
    private int strafeDirection = 0;
    /**
     * Ticks until tickShield next lowers the shield or re-rolls raising it; disableShield also
     * uses it as a lockout.
     */
    private int shieldRaiseTimer = 0;
    private boolean shieldRaised = false;
    /**
     * While set, tick skips movement, bow and melee evaluation and only advances jumpTicks; the
     * navigator stays paused until the jump resolves.
     */
    private boolean isJumpingForCrit = false;
    private int jumpTicks = 0;

    /**
     * Throttles strafe retargeting to at most once per 10 ticks.
     */
    private int pathUpdateCooldown = 0;
    /**
     * Consecutive ticks with the target both in reach and in sight; a swing waits until this
     * reaches the reaction delay.
     */
    private int ticksInSightAndRange = 0;

    /**
     * Counts up one per tick while charging, until it reaches the difficulty's bow charge time.
     */
    private int bowChargeTimer = 0;
    private boolean isChargingBow = false;
    private int bowCooldown = 0;

    // --- combo state ---
    private boolean inCombo = false;
    /**
     * Hits still owed in the current combo, counted down by performAttack; comboHitsTotal keeps
     * the rolled length.
     */
    private int comboHitsRemaining = 0;
    private int comboHitsTotal = 0;

    // --- flee state ---
    private boolean isFleeing = false;
    /**
     * Ticks until handleFlee picks a new flee destination.
     */
    private int fleeRecalcCooldown = 0;

    // --- backstab detection ---
    private double prevDistanceSq = -1;
    /**
     * Grows while the target keeps moving away; prevDistanceSq holds -1 until the first sample
     * exists.
     */
    private int targetRetreatingTicks = 0;

    public CombatEngine(NPC npc, BotProfile profile) {
        this.npc = npc;
        this.profile = profile;
    }

    public void tick(Player target) {
        // Any missing target or unspawned NPC clears all state; because reset's cleanup is guarded
        // by flags it also clears, calling it every idle tick does nothing extra.
        if (!npc.isSpawned() || target == null || target.isDead()) {
            reset();
            return;
        }

        // Facing is skipped while fleeing so the look direction does not fight the away-pushing
        // velocity set in handleFlee.
        if (!isFleeing) {
            npc.faceLocation(target.getLocation());
        }

        // Assumes the Citizens entity is a Player; getHealth, line of sight and inventory calls
        // all rely on this.
        Player npcPlayer = (Player) npc.getEntity();
        BotDifficulty diff = profile.getDifficulty();
        Location npcLoc = npcPlayer.getLocation();
        Location targetLoc = target.getLocation();
        double distanceSq = npcLoc.distanceSquared(targetLoc);

        // ===== Check flee health threshold =====
        double healthPercent = npcPlayer.getHealth() / npcPlayer.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        // A threshold of zero or less turns fleeing off; otherwise the check is inclusive, so with
        // 20 max health and a 0.3 threshold, 6 health (0.3) already flees.
        boolean shouldFlee = healthPercent <= diff.getFleeHealthThreshold() && diff.getFleeHealthThreshold() > 0;

        // Entering flee drops the current path and any combo; leaving restores the normal speed
        // because handleFlee overwrites the speed modifier every tick.
        if (shouldFlee && !isFleeing) {
            // Enter flee mode
            isFleeing = true;
            fleeRecalcCooldown = 0;
            npc.getNavigator().cancelNavigation();
            endCombo(); // cancel any active combo when fleeing
        } else if (!shouldFlee && isFleeing) {
            // Exit flee mode (healed above threshold!)
            isFleeing = false;
            fleeRecalcCooldown = 0;
            // Reset speed modifier
            npc.getNavigator().getLocalParameters().speedModifier((float) diff.getSpeedMultiplier());
        }

        // ===== Flee behavior =====
        if (isFleeing) {
            // In flee mode only the attack and bow cooldowns tick; strafe, jump and w-tap timers
            // freeze until normal combat resumes.
            handleFlee(npcPlayer, target, diff, distanceSq);
            // Skip normal combat, but still decrement cooldowns
            if (attackCooldownTimer > 0) attackCooldownTimer--;
            if (bowCooldown > 0) bowCooldown--;
            // Lower shield while fleeing; still attack if the target is within reach
            if (shieldRaised) {
                shieldRaised = false;
                PlayerAnimation.STOP_USE_ITEM.play(npcPlayer);
            }
            // Swings wait until the target's no-damage ticks have fallen to 10 or below, so a
            // swing is not spent early in its invulnerability window.
            if (distanceSq <= getAttackReachSquared() && attackCooldownTimer <= 0 && npcPlayer.hasLineOfSight(target) && target.getNoDamageTicks() <= 10) {
                // Example: HARD against a moving target gives 0.20 + 0.07 + 0.15 = 0.42 chance to
                // miss.
                double missChance = getMissChance(diff, target) + 0.15; // extra miss chance while fleeing
                if (random.nextDouble() < missChance) {
                    performMiss(npcPlayer, diff);
                } else {
                    performAttack(npcPlayer, target, diff, false);
                }
            }
            // Keeping the sample fresh during flee means retreat tracking resumes from a current
            // distance instead of a stale one.
            prevDistanceSq = distanceSq;
            return;
        }

        // Track if target is retreating (for backstab detection)
        if (prevDistanceSq >= 0) {
            // The 0.5 margin is on squared distance: from 9.0 to 9.6 counts as retreating, while a
            // non-retreating tick removes two counts, so short pauses quickly erase the streak
            // that handleMovement checks for at 3.
            if (distanceSq > prevDistanceSq + 0.5) { // getting further away
                targetRetreatingTicks++;
            } else {
                targetRetreatingTicks = Math.max(0, targetRetreatingTicks - 2);
            }
        }
        prevDistanceSq = distanceSq;

        // Tick down active timers
        if (attackCooldownTimer > 0) attackCooldownTimer--;
        if (wTapTimer > 0) wTapTimer--;
        if (jumpCooldown > 0) jumpCooldown--;
        if (bowCooldown > 0) bowCooldown--;

        // Check vertical difference to determine if target is in a higher area (e.g., inside a house)
        boolean isVertical = Math.abs(targetLoc.getY() - npcLoc.getY()) >= 2.0;
        
        // Check if Bow can be used (has arrows, has line of sight, large height difference)
        boolean canUseBow = profile.hasArrows() && npcPlayer.hasLineOfSight(target) && isVertical &&
                           (distanceSq > getAttackReachSquared() || targetLoc.getY() - npcLoc.getY() >= 1.8);

        // Bow needs arrows, sight and at least 2 blocks of height difference, plus either being
        // out of reach or the target being 1.8 or more above; a target 2.2 below at 1 block
        // horizontally gives 1 + 4.84 = 5.84, inside reach, so melee is used instead.
        if (canUseBow) {
            // Lower shield if we are going to use bow
            if (shieldRaised) {
                // Lowering sets a 15 to 34 tick hold-down, so once the bow is no longer usable
                // tickShield cannot raise the shield again at once.
                shieldRaised = false;
                PlayerAnimation.STOP_USE_ITEM.play(npcPlayer);
                npc.getNavigator().getLocalParameters().speedModifier((float) diff.getSpeedMultiplier());
                shieldRaiseTimer = 15 + random.nextInt(20);
            }
        } else {
            // The shield is only managed when the bow is not in play, so charging never overlaps
            // with blocking.
            tickShield(npcPlayer, target, diff, distanceSq);
        }

        // The 0.42 jump needs a few ticks to leave the ground, so the swing window is ticks 4 to
        // 8; the crit flag is passed as whether the NPC is still airborne at that moment.
        if (isJumpingForCrit) {
            jumpTicks++;

            // If the target is still invulnerable through tick 8, no swing happens here and the
            // jump only ends on landing below.
            if (jumpTicks >= 4 && jumpTicks <= 8 && target.getNoDamageTicks() <= 10) {
                if (npcPlayer.hasLineOfSight(target)) {
                    double missChance = getMissChance(diff, target);
                    if (random.nextDouble() < missChance) {
                        performMiss(npcPlayer, diff);
                    } else {
                        performAttack(npcPlayer, target, diff, !npcPlayer.isOnGround());
                    }
                } else {
                    performMiss(npcPlayer, diff);
                }
                // Combo state is cleared after the jump swing, so a finisher crit closes the
                // chain.
                if (inCombo) {
                    endCombo();
                }
                isJumpingForCrit = false;
                jumpTicks = 0;
                // Resumes the navigator that was paused when the jump started.
                npc.getNavigator().setPaused(false);
            }

            // Landing before a swing was possible cancels the jump without attacking; the cooldown
            // is untouched, so the next tick can evaluate melee again.
            if (isJumpingForCrit && jumpTicks >= 4 && npcPlayer.isOnGround()) {
                isJumpingForCrit = false;
                jumpTicks = 0;
                npc.getNavigator().setPaused(false);
            }
        } else {
            // 1. Movement and Pursuit
            handleMovement(npcPlayer, target, diff, distanceSq);

            // 2. Bow Aiming and Shooting
            if (canUseBow) {
                // Charging starts only after the bow cooldown expires: the bow is put in hand, the
                // draw animation started and movement slowed to 15 percent of normal.
                if (!isChargingBow) {
                    if (bowCooldown <= 0) {
                        isChargingBow = true;
                        bowChargeTimer = 0;
                        setHeldItem(new ItemStack(Material.BOW));
                        npcPlayer.startUsingItem(EquipmentSlot.HAND);
                        npc.getNavigator().getLocalParameters().speedModifier((float) (diff.getSpeedMultiplier() * 0.15));
                    }
                } else {
                    // Each tick with the bow still usable adds one; once the charge time is
                    // reached the arrow fires, the sword returns and a 20 to 39 tick bow cooldown
                    // begins.
                    bowChargeTimer++;
                    boolean fullyCharged = bowChargeTimer >= diff.getBowChargeTimeTicks();
                    if (fullyCharged) {
                        shootBow(npcPlayer, target, diff);
                        isChargingBow = false;
                        bowChargeTimer = 0;
                        npcPlayer.clearActiveItem();
                        setHeldItem(getSwordItem());
                        npc.getNavigator().getLocalParameters().speedModifier((float) diff.getSpeedMultiplier());
                        bowCooldown = 20 + random.nextInt(20);
                    }
                }
            } else {
                // Cancel charging bow if the bow can no longer be used
                if (isChargingBow) {
                    // Cancelling restores sword and speed without setting bowCooldown, so a new
                    // charge may begin as soon as the bow conditions return.
                    isChargingBow = false;
                    bowChargeTimer = 0;
                    npcPlayer.clearActiveItem();
                    setHeldItem(getSwordItem());
                    npc.getNavigator().getLocalParameters().speedModifier((float) diff.getSpeedMultiplier());
                }
            }

            // 3. Melee Attack Evaluation
            if (distanceSq <= getAttackReachSquared() && !shieldRaised && !canUseBow) {
                // Reached only within 3 blocks, with the shield down and the bow not usable; the
                // sight check gates the reaction counter.
                if (npcPlayer.hasLineOfSight(target)) {
                    ticksInSightAndRange++;
                    
                    // Combo halving keeps at least one tick: HARD 3 becomes 1, MEDIUM 7 becomes 3,
                    // EASY 12 becomes 6.
                    int reactionTicks = getReactionTicks(diff);
                    if (inCombo) {
                        reactionTicks = Math.max(1, reactionTicks / 2);
                    }

                    // The counter keeps rising past the threshold, so after the first swing only
                    // the cooldown and the target's invulnerability limit follow-up hits.
                    if (attackCooldownTimer <= 0 && ticksInSightAndRange >= reactionTicks && target.getNoDamageTicks() <= 10) {
                        double missChance = getMissChance(diff, target);
                        if (inCombo) {
                            // Example: MEDIUM against a moving target goes from 0.47 to 0.329.
                            missChance *= 0.7; // 30% lower miss chance during combo
                        }
                        if (random.nextDouble() < missChance) {
                            performMiss(npcPlayer, diff);
                            if (inCombo) {
                                endCombo(); // combo breaks on miss
                            }
                        } else {
                            // Combo finisher crit on the last hit of a combo
                            boolean forceComboFinisherCrit = false;
                            // The finisher roll only happens on the last owed hit of a combo.
                            if (inCombo && comboHitsRemaining == 1 && diff.getComboFinisherCritChance() > 0) {
                                if (random.nextDouble() < diff.getComboFinisherCritChance()) {
                                    forceComboFinisherCrit = true;
                                }
                            }

                            // A finisher crit needs the NPC on the ground and a non-solid block
                            // two above its feet; in the air it falls to the else branch, where
                            // the inCombo check blocks a jump, and the hit lands as a plain
                            // attack.
                            if (forceComboFinisherCrit && npcPlayer.isOnGround()) {
                                // Jump for the crit if there is head room
                                Block block = npcPlayer.getLocation().getBlock().getRelative(BlockFace.UP).getRelative(BlockFace.UP);
                                if (!block.getType().isSolid()) {
                                    npc.getNavigator().setPaused(true);
                                    // Sets velocity outright, dropping any horizontal motion so
                                    // the jump is straight up while the navigator is paused.
                                    npcPlayer.setVelocity(new Vector(0, 0.42, 0));
                                    isJumpingForCrit = true;
                                    jumpTicks = 0;
                                } else {
                                    performAttack(npcPlayer, target, diff, false);
                                }
                            } else {
                                boolean jumpedForCrit = false;
                                // Outside combos, a crit-capable difficulty jumps instead of
                                // hitting 35 percent of the time; the actual swing then happens in
                                // the jump branch on a later tick.
                                if (!inCombo && diff.isCriticalHits() && random.nextDouble() < 0.35) {
                                    if (npcPlayer.isOnGround()) {
                                        Block block = npcPlayer.getLocation().getBlock().getRelative(BlockFace.UP).getRelative(BlockFace.UP);
                                        if (!block.getType().isSolid()) {
                                            npc.getNavigator().setPaused(true);
                                            npcPlayer.setVelocity(new Vector(0, 0.42, 0));
                                            isJumpingForCrit = true;
                                            jumpTicks = 0;
                                            jumpedForCrit = true;
                                        }
                                    }
                                }

                                // No jump was started, so the hit lands now without crit.
                                if (!jumpedForCrit) {
                                    performAttack(npcPlayer, target, diff, false);
                                }
                            }
                        }
                    }
                } else {
                    // Losing sight restarts the reaction delay from zero.
                    ticksInSightAndRange = 0;
                }
            } else {
                ticksInSightAndRange = 0;
                // A combo survives slight drift: it only breaks past 13.5 squared, about 3.67
                // blocks.
                if (inCombo && distanceSq > getAttackReachSquared() * 1.5) {
                    endCombo(); // combo resets if target moves too far
                }
            }
        }
    }

    private void tickShield(Player npcPlayer, Player target, BotDifficulty diff, double distanceSq) {
        // The block chance only decides whether shields are used at all; the raise roll itself is
        // a fixed 0.4.
        if (diff.getShieldBlockChance() <= 0) return;
        
        // After reset the timer is 0, so the first call drops it below zero and evaluates
        // immediately.
        shieldRaiseTimer--;
        if (shieldRaiseTimer <= 0) {
            if (shieldRaised) {
                shieldRaised = false;
                PlayerAnimation.STOP_USE_ITEM.play(npcPlayer); // Lower shield
                npc.getNavigator().getLocalParameters().speedModifier((float) diff.getSpeedMultiplier());
                shieldRaiseTimer = 15 + random.nextInt(20); // Keep shield lowered for 15-34 ticks
            } else {
                // Check raising conditions
                if (distanceSq <= 25.0 && random.nextDouble() < 0.4) { // Within 5 blocks, 40% chance to raise
                    // Positive when the target is higher; a target more than 1.5 above is not
                    // blocked against.
                    double yDiff = target.getLocation().getY() - npcPlayer.getLocation().getY();
                    if (yDiff <= 1.5) { // Don't raise shield if target is well above
                        shieldRaised = true;
                        PlayerAnimation.START_USE_OFFHAND_ITEM.play(npcPlayer); // Raise shield
                        npc.getNavigator().getLocalParameters().speedModifier((float) (diff.getSpeedMultiplier() * 0.35)); // Shield slows movement by 65%
                        shieldRaiseTimer = 20 + random.nextInt(20); // Block for 20-39 ticks
                    } else {
                        shieldRaiseTimer = 10 + random.nextInt(10); // Check again soon
                    }
                } else {
                    shieldRaiseTimer = 10 + random.nextInt(15); // Try again in 10-24 ticks
                }
            }
        }
    }

    private void handleMovement(Player npcPlayer, Player target, BotDifficulty diff, double distanceSq) {
        // Order matters: sprint state, random jump, strafing (which can return early), backstab
        // sprint, then default pursuit.
        if (pathUpdateCooldown > 0) {
            pathUpdateCooldown--;
        }

        // 1. W-Tap and Sprint
        if (wTapTimer > 0) {
            // A pending w-tap overrides every other sprint decision this tick, except the backstab
            // sprint further down.
            npcPlayer.setSprinting(false);
        } else if (diff.isSprintAttack() && distanceSq > 20.25 && !shieldRaised) {
            // Sprint if more than 4.5 blocks away; don't sprint if shielded
            npcPlayer.setSprinting(true);
        } else if (distanceSq <= getAttackReachSquared() || shieldRaised) { // Stop sprinting if within 3 blocks or shielded
            // Between 9 and 20.25 neither branch applies, so sprinting keeps its previous state; a
            // bot that started sprinting at 5 blocks keeps sprinting until 3 blocks.
            npcPlayer.setSprinting(false);
        }

        // 2. Random Jumping while sprinting
        if (npcPlayer.isSprinting() && npcPlayer.isOnGround() && jumpCooldown <= 0 && distanceSq > getAttackReachSquared() && distanceSq < 40.0) {
            // Only between reach and 40 squared, roughly 3 to 6.3 blocks; at 8 percent per tick a
            // jump usually follows within a second, then 15 to 29 ticks pass before another.
            if (random.nextDouble() < 0.08) { // 8% chance each tick to jump while sprinting
                Block block = npcPlayer.getLocation().getBlock().getRelative(BlockFace.UP).getRelative(BlockFace.UP);
                if (!block.getType().isSolid()) { // Space is free
                    // Natural jump height: 0.42 vertical velocity
                    npcPlayer.setVelocity(npcPlayer.getVelocity().add(new Vector(0, 0.42, 0)));
                    // The jump adds to the current velocity, so sprint momentum is kept, unlike
                    // the crit jump.
                    jumpCooldown = 15 + random.nextInt(15); // Reset jump timer
                }
            }
        }

        // 3. Strafing Logic
        if (diff.isStrafe() && distanceSq > 4.0 && distanceSq < 36.0 && !shieldRaised) {
            // Strafing only runs between 2 and 6 blocks; every 5 to 12 ticks left, right or
            // straight is picked with equal chance.
            strafeTimer--;
            if (strafeTimer <= 0) {
                strafeTimer = 5 + random.nextInt(8);
                int rand = random.nextInt(3);
                strafeDirection = (rand == 0) ? -1 : (rand == 1) ? 1 : 0; // -1 (Left), 1 (Right), 0 (Straight)
            }

            if (strafeDirection != 0) {
                // Calculate orthogonal strafe point
                Location npcLoc = npcPlayer.getLocation();
                Location targetLoc = target.getLocation();
                // Flattened so strafing stays horizontal; with the target straight above or below
                // the length is zero and default pursuit runs instead.
                Vector dir = targetLoc.toVector().subtract(npcLoc.toVector());
                dir.setY(0);
                if (dir.lengthSquared() > 0) {
                    dir.normalize();
                    // Perpendicular vector (-z, x)
                    Vector perp = new Vector(-dir.getZ(), 0, dir.getX());
                    perp.multiply(strafeDirection * 2.0);
                    Location strafeTarget = targetLoc.clone().add(perp);

                    if (pathUpdateCooldown <= 0) {
                        Location currentNav = npc.getNavigator().getTargetAsLocation();
                        // The navigator is only retargeted when the new point is more than 2
                        // blocks from the current destination, which avoids rebuilding the path
                        // for small target movements.
                        if (currentNav == null || currentNav.distanceSquared(strafeTarget) > 4.0) {
                            npc.getNavigator().setTarget(strafeTarget);
                            pathUpdateCooldown = 10;
                        }
                    }
                    // Returns even when the throttle blocked retargeting, so strafing ticks never
                    // fall through to entity pursuit.
                    return; // Skip default pathfinding
                }
            }
        }

        // 4. Backstab AI: Chase fleeing targets!
        boolean isTargetRetreating = targetRetreatingTicks >= 3;
        // A target moving away for 3 or more sampled ticks and beyond about 2.45 blocks is chased
        // at sprint, even if a w-tap just turned sprint off.
        if (isTargetRetreating && distanceSq > 6.0 && !shieldRaised) {
            npcPlayer.setSprinting(true);
        }

        // 5. Default Pathfinder Pursuit
        if (npc.getNavigator().getEntityTarget() == null || npc.getNavigator().getEntityTarget().getTarget() != target) {
            // Only retargets when not already following this player, so the entity path is not
            // reset every tick.
            npc.getNavigator().setTarget(target, false);
        }
    }

    private double getAttackReachSquared() {
        // Fixed 3-block reach, squared so it compares directly with distanceSquared values.
        return 9.0; // reach is 3 blocks
    }

    private double getMissChance(BotDifficulty diff, Player target) {
        // Difficulties not listed keep 0.05; EASY against a moving target reaches 0.77.
        double baseChance = 0.05;
        switch (diff) {
            case EASY: baseChance = 0.70; break;
            case MEDIUM: baseChance = 0.40; break;
            case HARD: baseChance = 0.20; break;
        }

        Vector velocity = target.getVelocity();
        double speedSq = velocity.getX() * velocity.getX() + velocity.getZ() * velocity.getZ();
        // Horizontal speed squared above 0.02, about 0.14 blocks per tick, counts as moving;
        // vertical motion is ignored.
        if (speedSq > 0.02) { // target is moving
            baseChance += 0.07;
        }

        return baseChance;
    }

    /**
     * Returns the attack speed (attacks per second) of the given weapon.
     */
    private double getWeaponAttackSpeed(ItemStack item) {
        // Null and unmatched items get 4.0, which yields a 5 tick cooldown.
        if (item == null) return 4.0;
        Material type = item.getType();
        String name = type.name();

        // Matching is by material name suffix; pickaxe names end in KAXE, not _AXE, so they fall
        // through to their own branch.
        if (name.endsWith("_SWORD")) {
            return 1.6; // All swords have 1.6 attack speed (0.625s cooldown)
        } else if (name.endsWith("_AXE")) {
            if (name.equals("GOLDEN_AXE") || name.equals("DIAMOND_AXE") || name.equals("NETHERITE_AXE")) {
                return 1.0;
            } else if (name.equals("IRON_AXE")) {
                return 0.9;
            } else {
                return 0.8; // Other axes
            }
        } else if (name.endsWith("_PICKAXE")) {
            return 1.2;
        } else if (name.endsWith("_SHOVEL")) {
            return 1.0;
        } else if (name.endsWith("_HOE")) {
            if (name.equals("GOLDEN_HOE") || name.equals("DIAMOND_HOE") || name.equals("NETHERITE_HOE")) {
                return 4.0;
            } else if (name.equals("IRON_HOE")) {
                return 3.0;
            } else if (name.equals("STONE_HOE")) {
                return 2.0;
            } else {
                return 1.0;
            }
        } else if (type == Material.TRIDENT) {
            return 1.1;
        }
        // Default attack speed for hands and other items
        return 4.0;
    }

    /**
     * Example with a sword at 1.6: ceil(20 / 1.6) = 13, giving EASY 19 to 24 ticks, MEDIUM 13 to
     * 14, HARD 13.
     */
    private int calculateCooldownTicks(Player npcPlayer, BotDifficulty diff) {
        ItemStack hand = npcPlayer.getInventory().getItemInMainHand();
        double attackSpeed = getWeaponAttackSpeed(hand);
        // Cooldown ticks formula: ceil(20 / attackSpeed)
        int baseCooldown = (int) Math.ceil(20.0 / Math.max(0.1, attackSpeed));

        // Add variance based on difficulty
        switch (diff) {
            case EASY:
            default:
                return baseCooldown + (int) (baseCooldown * 0.5) + random.nextInt(6); // +50% penalty plus variance
            case MEDIUM:
                return baseCooldown + random.nextInt(2); // variance
            case HARD:
                return baseCooldown; // perfect cooldown
        }
    }

    private void performMiss(Player npcPlayer, BotDifficulty diff) {
        // A miss costs a full cooldown but leaves combo state alone; callers end the combo
        // themselves.
        PlayerAnimation.ARM_SWING.play(npcPlayer);
        npcPlayer.getWorld().playSound(npcPlayer.getLocation(), Sound.ENTITY_PLAYER_ATTACK_WEAK, 1.0f, 1.0f);
        attackCooldownTimer = calculateCooldownTicks(npcPlayer, diff);
    }

    private void performAttack(Player npcPlayer, Player target, BotDifficulty diff, boolean isCrit) {
        // Arm swing
        PlayerAnimation.ARM_SWING.play(npcPlayer);

        // Base damage from the attack damage attribute
        double baseDamage = 1.0;
        // The attribute value already reflects the held weapon's modifiers; 1.0 is used only if
        // the attribute is absent.
        AttributeInstance attr = npcPlayer.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        if (attr != null) {
            baseDamage = attr.getValue();
        }

        double damage = baseDamage;
        if (isCrit) {
            // The crit multiplier is applied before Sharpness: 7 damage becomes 10.5, and
            // Sharpness II then adds 1.5 for 12.
            damage *= 1.5; // 1.5x damage on crit
            target.getWorld().spawnParticle(Particle.CRIT, target.getLocation().add(0, 1, 0), 10, 0.2, 0.2, 0.2, 0.1);
            target.getWorld().playSound(target.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 1.0f);
        } else {
            target.getWorld().playSound(target.getLocation(), Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.0f, 1.0f);
        }

        // Apply Sharpness bonus if holding an enchanted item
        ItemStack hand = npcPlayer.getInventory().getItemInMainHand();
        if (hand != null && hand.getType() != Material.AIR) {
            int sharpnessLevel = hand.getEnchantmentLevel(Enchantment.SHARPNESS);
            if (sharpnessLevel > 0) {
                // Sharpness adds 0.5 * level + 0.5 damage
                damage += (0.5 * sharpnessLevel) + 0.5;
            }
        }

        // Apply damage
        target.damage(damage, npcPlayer);

        // Apply Knockback
        Vector knockbackDir = target.getLocation().toVector().subtract(npcPlayer.getLocation().toVector());
        knockbackDir.setY(0);
        if (knockbackDir.lengthSquared() > 0) {
            knockbackDir.normalize();
        } else {
            // When both stand at the same x and z, the NPC's facing direction is used for
            // knockback instead.
            knockbackDir = npcPlayer.getLocation().getDirection().setY(0).normalize();
        }

        double horizontalForce = 0.38;
        double verticalForce = 0.38;
        if (npcPlayer.isSprinting()) {
            horizontalForce += 0.12; // sprint increases knockback distance
        }

        Vector velocity = new Vector(knockbackDir.getX() * horizontalForce, verticalForce, knockbackDir.getZ() * horizontalForce);
        // Replaces the target's velocity rather than adding to it, so knockback is the same
        // regardless of its current motion.
        target.setVelocity(velocity);

        // W-Tap activation
        if (inCombo) {
            // During combo, W-tap is very short (1-2 ticks) so bot stays in melee
            wTapTimer = 1 + random.nextInt(2);
        } else {
            // Combo hits pause sprint for only 1 to 2 ticks so the bot stays close.
            wTapTimer = 3 + random.nextInt(3); // Lose sprint for 3-5 ticks
        }
        npcPlayer.setSprinting(false); // Player must stop sprinting to land sprint hit again later

        // Cooldown reset
        int cooldown = calculateCooldownTicks(npcPlayer, diff);
        if (inCombo) {
            // Combo hits have faster cooldown
            cooldown = Math.max(2, (int)(cooldown * diff.getComboCooldownMultiplier()));
        }
        attackCooldownTimer = cooldown;

        // Combo tracking
        if (inCombo) {
            // The hit that starts a combo is not counted, so a combo adds comboHitsTotal further
            // hits after it.
            comboHitsRemaining--;
            if (comboHitsRemaining <= 0) {
                endCombo();
            }
        } else if (diff.isComboEnabled() && random.nextDouble() < diff.getComboChance()) {
            // Start a combo chain!
            startCombo(diff);
        }
    }

    /**
     * Lets callers see that a crit jump is in progress, during which the navigator stays paused.
     */
    public boolean isJumpingForCrit() {
        return isJumpingForCrit;
    }

    public boolean isShieldRaised() {
        return shieldRaised;
    }

    public boolean isFleeing() {
        return isFleeing;
    }

    /**
     * Disables the shield of this bot for a given cooldown duration.
     */
    public void disableShield(int cooldownTicks) {
        // Sound and speed restore only happen if the shield was up; the lockout below applies
        // either way.
        if (shieldRaised) {
            shieldRaised = false;
            Player npcPlayer = (Player) npc.getEntity();
            if (npcPlayer != null) {
                PlayerAnimation.STOP_USE_ITEM.play(npcPlayer);
                npcPlayer.getWorld().playSound(npcPlayer.getLocation(), Sound.ITEM_SHIELD_BREAK, 1.0f, 1.0f);
            }
            // Restore speed
            BotDifficulty diff = profile.getDifficulty();
            npc.getNavigator().getLocalParameters().speedModifier((float) diff.getSpeedMultiplier());
        }
        // tickShield only counts this down when it runs, so bow ticks and flee ticks extend the
        // lockout.
        shieldRaiseTimer = cooldownTicks; // Cooldown preventing shield for a few ticks
    }

    public void reset() {
        // The cleanup steps read the flags before they are cleared below, so they must come first.
        if (isJumpingForCrit && npc.isSpawned()) {
            npc.getNavigator().setPaused(false);
        }

        // An interrupted charge puts the sword back and restores speed so the bot is not left
        // slowed with a bow.
        if (isChargingBow && npc.isSpawned()) {
            Player npcPlayer = (Player) npc.getEntity();
            if (npcPlayer != null) {
                npcPlayer.clearActiveItem();
            }
            setHeldItem(getSwordItem());
            if (profile != null) {
                BotDifficulty diff = profile.getDifficulty();
                npc.getNavigator().getLocalParameters().speedModifier((float) diff.getSpeedMultiplier());
            }
        }

        // Lower the shield, stop running and restore the normal speed after blocking or fleeing
        if ((shieldRaised || isFleeing) && npc.isSpawned()) {
            // Covers both the shield slowdown and the flee speed boost, which otherwise would
            // persist into the next fight.
            Player npcPlayer = (Player) npc.getEntity();
            if (shieldRaised) {
                PlayerAnimation.STOP_USE_ITEM.play(npcPlayer);
            }
            npcPlayer.setSprinting(false);
            npc.getNavigator().getLocalParameters().speedModifier((float) profile.getDifficulty().getSpeedMultiplier());
        }
        
        attackCooldownTimer = 0;
        wTapTimer = 0;
        jumpCooldown = 0;
        strafeTimer = 0;
        strafeDirection = 0;
        shieldRaiseTimer = 0;
        shieldRaised = false;
        isJumpingForCrit = false;
        jumpTicks = 0;
        pathUpdateCooldown = 0;
        ticksInSightAndRange = 0;
        bowChargeTimer = 0;
        isChargingBow = false;
        bowCooldown = 0;
        inCombo = false;
        comboHitsRemaining = 0;
        comboHitsTotal = 0;
        isFleeing = false;
        fleeRecalcCooldown = 0;
        prevDistanceSq = -1;
        targetRetreatingTicks = 0;
    }

    private void startCombo(BotDifficulty diff) {
        inCombo = true;
        // Length is uniform in [min, max]: min 2, max 4 gives nextInt(3) and 2 to 4 hits; max
        // below min makes nextInt throw IllegalArgumentException.
        comboHitsTotal = diff.getComboMinHits() + random.nextInt(diff.getComboMaxHits() - diff.getComboMinHits() + 1);
        comboHitsRemaining = comboHitsTotal;
    }

    private void endCombo() {
        inCombo = false;
        comboHitsRemaining = 0;
        comboHitsTotal = 0;
    }

    // --- Flee-Logik mit Zickzack-Bewegung ---
    private void handleFlee(Player npcPlayer, Player target, BotDifficulty diff, double distanceSq) {
        // Runs each flee tick: overrides speed and sprint, blends velocity away from the target,
        // retargets a distant point every 10 to 17 ticks, and jumps when the target is close.
        if (fleeRecalcCooldown > 0) fleeRecalcCooldown--;

        Location npcLoc = npcPlayer.getLocation();
        Location targetLoc = target.getLocation();

        // Richtung weg vom Gegner
        Vector awayDir = npcLoc.toVector().subtract(targetLoc.toVector());
        awayDir.setY(0);
        // Standing at the same x and z leaves no away direction, so a random horizontal one is
        // drawn.
        if (awayDir.lengthSquared() > 0) {
            awayDir.normalize();
        } else {
            double angle = random.nextDouble() * 2 * Math.PI;
            awayDir = new Vector(Math.cos(angle), 0, Math.sin(angle));
        }

        // Immer rennen wenn flüchtend!
        npc.getNavigator().getLocalParameters().speedModifier((float)(diff.getSpeedMultiplier() * diff.getFleeSpeedMultiplier()));
        npcPlayer.setSprinting(true);

        // Direkte Velocity-Manipulation: Wegdrücken
        Vector currentVel = npcPlayer.getVelocity();
        // Example with away direction (1,0,0): new x velocity is 0.28 times 0.6, or 0.168, plus 40
        // percent of the current x; vertical velocity is kept.
        double pushStrength = 0.28;
        double newVelX = awayDir.getX() * pushStrength;
        double newVelZ = awayDir.getZ() * pushStrength;
        // Mische NPC-Velocity mit Flucht-Richtung (60% Flucht / 40% eigene)
        npcPlayer.setVelocity(new Vector(
            newVelX * 0.6 + currentVel.getX() * 0.4,
            currentVel.getY(),
            newVelZ * 0.6 + currentVel.getZ() * 0.4
        ));

        // Navigation mit Ziel weit weg (14-20 Bloecke) + leichter Zickzack-Jitter
        if (fleeRecalcCooldown <= 0) {
            // Zufaellige seitliche Abweichung fuer unvorhersehbare Flucht
            double jitter = (random.nextDouble() - 0.5) * 0.5;
            // Jitter lies in [-0.25, 0.25), so at most a sideways part of 0.25 is added, about 14
            // degrees off the straight line.
            Vector perpendicular = new Vector(-awayDir.getZ(), 0, awayDir.getX());
            Vector fleeDir = awayDir.clone().add(perpendicular.multiply(jitter));
            if (fleeDir.lengthSquared() > 0) fleeDir.normalize();

            // 14 to 20 blocks away, at the NPC's own height; the navigator must find ground near
            // that point.
            double fleeDistance = 14.0 + random.nextDouble() * 6.0;
            Location fleeDest = npcLoc.clone().add(fleeDir.multiply(fleeDistance));
            fleeDest.setY(npcLoc.getY());

            npc.getNavigator().setTarget(fleeDest);
            fleeRecalcCooldown = 10 + random.nextInt(8);
        }

        // Springen zur Flucht-Unterstuetzung wenn auf Boden
        if (distanceSq < 12.0 && npcPlayer.isOnGround()) {
            // Within about 3.46 blocks, every grounded tick with head room jumps away at 0.4,
            // overwriting the blended velocity set above.
            Block jumpBlock = npcPlayer.getLocation().getBlock().getRelative(BlockFace.UP).getRelative(BlockFace.UP);
            if (!jumpBlock.getType().isSolid()) {
                npcPlayer.setVelocity(new Vector(awayDir.getX() * 0.4, 0.42, awayDir.getZ() * 0.4));
            }
        }
    }

    private void shootBow(Player npcPlayer, Player target, BotDifficulty diff) {
        Location eyeLoc = npcPlayer.getEyeLocation();
        Location targetLoc = target.getEyeLocation();
        // Aims 0.4 below the target's eyes, with no lead for its movement.
        Location aimLoc = targetLoc.clone().add(0, -0.4, 0);
        Vector direction = aimLoc.toVector().subtract(eyeLoc.toVector());

        double distance = direction.length();
        if (distance > 0) {
            direction.normalize();
        } else {
            direction = npcPlayer.getLocation().getDirection();
        }
        
        double speed = 2.5;
        // On a miss the direction is tilted 5 to 15 degrees toward a random side: perp and perp2
        // are unit vectors perpendicular to it, and cos times direction plus sin times offset
        // rotates by that angle.
        boolean isMiss = random.nextDouble() < diff.getBowMissChance();
        if (isMiss) {
            // Apply random spread of 5-15 degrees
            Vector perp = new Vector(-direction.getZ(), 0, direction.getX());
            // A straight up or down shot has no horizontal perpendicular, so the x axis is used
            // instead.
            if (perp.lengthSquared() == 0) {
                perp = new Vector(1, 0, 0);
            }
            perp.normalize();
            Vector perp2 = direction.getCrossProduct(perp).normalize();
            
            double angleRad = Math.toRadians(5.0 + random.nextDouble() * 10.0); // 5-15 degrees
            double cos = Math.cos(angleRad);
            double sin = Math.sin(angleRad);
            
            // Random rotation direction around the vector
            double randomAngle = random.nextDouble() * 2 * Math.PI;
            Vector offsetDir = perp.multiply(Math.cos(randomAngle)).add(perp2.multiply(Math.sin(randomAngle))).normalize();
            
            direction = direction.multiply(cos).add(offsetDir.multiply(sin)).normalize();
        }

        Arrow arrow = npcPlayer.launchProjectile(Arrow.class);
        // The launch velocity is overwritten with 2.5 blocks per tick along the chosen direction,
        // and one arrow is taken from the profile per shot.
        arrow.setVelocity(direction.multiply(speed));
        profile.decrementArrow();
        npcPlayer.getWorld().playSound(npcPlayer.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.0f, 1.0f);
    }

    private int getReactionTicks(BotDifficulty diff) {
        switch (diff) {
            case EASY: return 12; // 0.6s
            case MEDIUM: return 7; // 0.35s
            case HARD: return 3; // 0.15s
            // Any other difficulty gets MEDIUM's 7 ticks.
            default: return 7;
        }
    }

    private boolean isLookingAt(Player npcPlayer, Player target) {
        Location npcEye = npcPlayer.getEyeLocation();
        Location targetEye = target.getEyeLocation();
        Vector lookDir = npcEye.getDirection().normalize();
        Vector toTarget = targetEye.toVector().subtract(npcEye.toVector());
        double distance = toTarget.length();
        if (distance < 0.5) return true;
        toTarget.normalize();
        double dot = lookDir.dot(toTarget);
        // 0.82 is cos of about 35 degrees; within half a block the target counts as looked at
        // regardless of angle.
        return dot >= 0.82; // roughly within 35 degrees
    }

    private ItemStack getSwordItem() {
        // A non-air hand override from the profile wins and is returned as that same object;
        // otherwise the sword tier follows difficulty.
        ItemStack override = profile.getEquipmentOverrides().get(EquipmentSlot.HAND);
        if (override != null && override.getType() != Material.AIR) {
            return override;
        }
        Material mat = Material.STONE_SWORD;
        switch (profile.getDifficulty()) {
            case EASY: mat = Material.STONE_SWORD; break;
            case MEDIUM: mat = Material.IRON_SWORD; break;
            case HARD: mat = Material.DIAMOND_SWORD; break;
        }
        return new ItemStack(mat);
    }

    private void setHeldItem(ItemStack item) {
        // Goes through the Citizens Equipment trait, adding it if missing, so the change shows on
        // the NPC.
        Equipment equipment = npc.getOrAddTrait(Equipment.class);
        equipment.set(Equipment.EquipmentSlot.HAND, item);
    }

    public boolean isChargingBow() {
        return isChargingBow;
    }
}
