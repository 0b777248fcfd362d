/*
 * Gives a Citizens NPC a combat behaviour driven by its BotProfile. Each tick, run either steers
 * the NPC back to its owner or asks a TargetSelector for a player, passes it to a CombatEngine,
 * then tries proactive jumping, pillaring, bridging and descending. The engine and selector are
 * created by initEngine only once a profile is set and the NPC is spawned, so both setProfile and
 * onSpawn call it. The navigator's stuck action reuses the same building and breaking helpers with
 * isStuck set to true, and buildCooldown is shared between building and breaking.
 */
package com.mellevel.combat;

import com.mellevel.MelleVel;
import com.mellevel.bot.BotProfile;

import net.citizensnpcs.api.ai.NavigatorParameters;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.util.PlayerAnimation;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class CombatTrait extends Trait {

    private BotProfile profile;
    private CombatEngine combatEngine;
    private TargetSelector targetSelector;

    public CombatTrait() {
        super("CombatTrait");
    }

    public void setProfile(BotProfile profile) {
        this.profile = profile;
        // If the NPC is not yet spawned, setup is deferred until onSpawn calls initEngine.
        if (npc.isSpawned()) {
            initEngine();
        }
    }

    /**
     * Engine and selector are created once because of the null checks, but the navigator
     * parameters are reapplied on every call.
     */
    private void initEngine() {
        if (profile == null)
            return;

        if (combatEngine == null) {
            combatEngine = new CombatEngine(npc, profile);
        }

        if (targetSelector == null) {
            // Targets players within 48 blocks and rescans for a nearer one every 40 ticks.
            targetSelector = new TargetSelector(48.0, 40);
        }

        // Configure pathfinding for bridging/pillaring
        NavigatorParameters params = npc.getNavigator().getLocalParameters();
        params.speedModifier((float) profile.getDifficulty().getSpeedMultiplier());
        params.attackRange(3.0);

        // Use the newer pathfinder
        params.useNewPathfinder(true);
        params.updatePathRate(3); // Responsive pathfinding for combat

        // Consider the destination reached within 0.8 blocks
        params.distanceMargin(0.8);

        // When stuck, try building, breaking or jumping
        params.stuckAction((n, nav) -> {
            // Returns true only when a building or breaking action was taken; otherwise it may hop
            // in place and returns false.
            Entity entity = n.getEntity();

            // Try to find a target even if nav target was cleared
            Player target = null;
            if (targetSelector != null) {
                target = targetSelector.selectTarget(n);
            }

            // Falls back to the navigator's entity target when the selector has nothing, as long
            // as that target is a player.
            if (target == null && nav.getEntityTarget() != null && nav.getEntityTarget().getTarget() instanceof Player) {
                target = (Player) nav.getEntityTarget().getTarget();
            }

            if (target != null) {
                // Priority 1: Jump, pillar or bridge toward the target
                if (tryBuilding(entity, target, true))
                    return true;

                // Priority 2: Break obstacles if blocked
                if (tryBreaking(entity, target, true))
                    return true;
            }

            // Minimal Jump logic if no targets but stuck
            if (entity.isOnGround()) {
                // Checks the block above the head, since the feet block's first UP neighbour is
                // the head block itself.
                Block jumpHeadBlock = entity.getLocation().getBlock().getRelative(BlockFace.UP)
                        .getRelative(BlockFace.UP);
                if (!jumpHeadBlock.getType().isSolid()) {
                    entity.setVelocity(new Vector(0, 0.42, 0));
                }
            }
            return false;
        });
    }

    @Override
    public void onSpawn() {
        if (profile != null) {
            initEngine();
        }
    }

    @Override
    public void run() {
        if (!npc.isSpawned() || profile == null) {
            return;
        }

        // If following owner, ignore other targets and prioritize returning to owner
        if (profile.isFollowingOwner()) {
            // If the owner is offline, missing or in another world, this branch is skipped and
            // normal combat runs instead.
            Player owner = Bukkit.getPlayer(profile.getOwnerUUID());
            if (owner != null && owner.isOnline() && owner.getWorld().equals(npc.getEntity().getWorld())) {
                double distSq = npc.getEntity().getLocation().distanceSquared(owner.getLocation());
                // If owner is too far, teleport
                if (distSq > 400) {
                    npc.getEntity().teleport(owner.getLocation());
                } else if (npc.getNavigator().getEntityTarget() == null
                        || npc.getNavigator().getEntityTarget().getTarget() != owner) {
                    npc.getNavigator().setTarget(owner, false);
                }

                // Clears combat state and the remembered target so the NPC does not resume an old
                // fight after returning to its owner.
                if (combatEngine != null)
                    combatEngine.reset();
                if (targetSelector != null)
                    targetSelector.clearTarget();
                return;
            }
        }

        if (targetSelector == null || combatEngine == null)
            return;

        // Called every tick; the selector keeps its current target between rescans.
        Player target = targetSelector.selectTarget(npc);

        if (target != null) {
            combatEngine.tick(target);
            // Both cooldowns count down only while a target exists, so they stay frozen while the
            // NPC is idle.
            if (buildCooldown > 0)
                buildCooldown--;
            if (descendCooldown > 0)
                descendCooldown--;

            // Check if in fleeing state
            boolean fleeing = combatEngine != null && combatEngine.isFleeing();

            // Proactive building/descending for smart bot decisions
            // skip all this if we are fleeing, cooldown > 0 handled in functions
            if (npc.getEntity().isOnGround() && !fleeing) {
                tryBuilding(npc.getEntity(), target, false);
                tryDescending(npc.getEntity(), target);
            }
        } else {
            // No target — stop any leftover navigation and reset combat state.
            if (npc.getNavigator().isNavigating() && npc.getNavigator().getEntityTarget() == null) {
                // Only cancel navigation if the current nav target is not an entity target
                npc.getNavigator().cancelNavigation();
            }
            // The guard above ensures combatEngine is non-null here.
            combatEngine.reset();
        }
    }

    @Override
    public void onDespawn() {
        if (combatEngine != null) {
            combatEngine.reset();
        }
        if (targetSelector != null) {
            targetSelector.clearTarget();
        }
    }

    public CombatEngine getCombatEngine() {
        return combatEngine;
    }

    /**
     * Both counters are in ticks; zero means the action is allowed.
     */
    private int buildCooldown = 0;
    private int descendCooldown = 0;

    /**
     * Tries a jump, then a pillar, then a bridge, and stops at the first that acts. Each action
     * sets buildCooldown and returns true.
     */
    private boolean tryBuilding(Entity entity, Player target, boolean isStuck) {
        if (buildCooldown > 0)
            return false;

        Location targetLoc = target.getLocation();
        Location npcLoc = entity.getLocation();
        // yDiff is positive when the target is above; horizDistSq is the squared horizontal
        // distance.
        double yDiff = targetLoc.getY() - npcLoc.getY();
        double horizDistSq = Math.pow(targetLoc.getX() - npcLoc.getX(), 2) + Math.pow(targetLoc.getZ() - npcLoc.getZ(), 2);

        // ─── 1-Block Jump ───
        // Check if head space is clear before jumping
        if (entity.isOnGround() && yDiff > 0.5 && yDiff <= 2.2 && horizDistSq <= 9.0) {
            Block headBlock = entity.getLocation().getBlock().getRelative(BlockFace.UP).getRelative(BlockFace.UP);
            if (!isSolid(headBlock)) {
                double push = 0.22;
                if (entity instanceof Player && ((Player) entity).isSprinting())
                    push = 0.3;

                Vector dir = targetLoc.toVector().subtract(npcLoc.toVector()).setY(0);
                // When the target is straight above, dir is zero and is left unscaled, since
                // normalizing a zero vector would divide by zero; the jump is then purely
                // vertical.
                if (dir.lengthSquared() > 0)
                    dir.normalize().multiply(push);
                entity.setVelocity(new Vector(dir.getX(), 0.42, dir.getZ()));
                buildCooldown = 15;
                return true;
            }
        }

        // The config is read on every call, and pillaring defaults to enabled.
        boolean allowPillaring = org.bukkit.plugin.java.JavaPlugin
                .getPlugin(MelleVel.class).getConfig().getBoolean("bot.allow-pillaring", true);
        if (!allowPillaring)
            return false;

        // ─── Pillar State ───
        boolean shouldPillar = (yDiff > 1.2 && horizDistSq < 4.0) || (isStuck && yDiff > 1.2 && horizDistSq < 100.0);

        if (shouldPillar) {
            Block pillarHeadBlock = entity.getLocation().getBlock().getRelative(BlockFace.UP)
                    .getRelative(BlockFace.UP);
            // A blocked space above the head would stop the jump, leaving no room under the NPC to
            // place a block.
            if (isSolid(pillarHeadBlock)) {
                return false;
            }

            // Captured before the jump so the delayed task places the block where the NPC stood.
            Block feetBlock = entity.getLocation().getBlock();

            // Jump, then place a block at the old feet position a few ticks later.
            entity.setVelocity(new Vector(0, 0.42, 0));
            buildCooldown = 10;

            // Runs 8 ticks later, giving the jump time to lift the NPC out of the feet block.
            Bukkit.getScheduler().runTaskLater(
                    MelleVel.getPlugin(MelleVel.class), () -> {
                        if (!npc.isSpawned() || !entity.isValid())
                            return;

                        Block currentFeet = entity.getLocation().getBlock();
                        Block currentBody = currentFeet.getRelative(BlockFace.UP);

                        // If we already moved into the block position, don't place
                        if (feetBlock.equals(currentFeet) || feetBlock.equals(currentBody))
                            return;

                        // Check blocks ABOVE (two blocks total to avoid suffocation)
                        Block abovePlaced = feetBlock.getRelative(BlockFace.UP);
                        Block twoAbovePlaced = abovePlaced.getRelative(BlockFace.UP);
                        // Two clear blocks above the placed block leave standing room, so the NPC
                        // is not pushed into a solid block.
                        if (isSolid(abovePlaced) || isSolid(twoAbovePlaced)) {
                            return;
                        }

                        // Place the block
                        if (isReplaceable(feetBlock) && hasAdjacentSolid(feetBlock)) {
                            feetBlock.setType(Material.OAK_PLANKS);
                            entity.getWorld().playSound(feetBlock.getLocation(), Sound.BLOCK_WOOD_PLACE, 1.0f, 1.0f);

                            // Nudge up if the jump didn't finish
                            Location loc = entity.getLocation();
                            // If the NPC is still below the top of the new plank, it is lifted
                            // onto it instead of staying inside it.
                            if (loc.getY() < feetBlock.getY() + 1.0) {
                                loc.setY(feetBlock.getY() + 1.0);
                                entity.teleport(loc);
                            }
                        }
                    }, 8L);
            // Returns true at once, even though the delayed placement may still be skipped.
            return true;
        }

        // ─── Bridge State (Forward Building) ───
        boolean shouldBridge = (isStuck || !npc.getNavigator().isNavigating()) && horizDistSq > 1.0 && horizDistSq < 100.0
                && Math.abs(yDiff) < 2;
        if (shouldBridge) {
            Vector dir = targetLoc.toVector().subtract(npcLoc.toVector()).setY(0);
            if (dir.lengthSquared() > 0) {
                dir.normalize();
                // Picks the dominant horizontal axis, and ties go to Z. Example: dir (0.8, 0,
                // -0.6) gives EAST.
                BlockFace face = Math.abs(dir.getX()) > Math.abs(dir.getZ())
                        ? (dir.getX() > 0 ? BlockFace.EAST : BlockFace.WEST)
                        : (dir.getZ() > 0 ? BlockFace.SOUTH : BlockFace.NORTH);

                Block forwardFootBlock = entity.getLocation().getBlock().getRelative(face);
                Block forwardDownBlock = forwardFootBlock.getRelative(BlockFace.DOWN);
                Block forwardHeadBlock = forwardFootBlock.getRelative(BlockFace.UP);

                // Places the plank under the next foot position, but only if the space the NPC
                // walks into stays open.
                if (isReplaceable(forwardDownBlock) && isReplaceable(forwardFootBlock) && !isSolid(forwardHeadBlock)
                        && hasAdjacentSolid(forwardDownBlock)) {
                    forwardDownBlock.setType(Material.OAK_PLANKS);
                    entity.getWorld().playSound(forwardDownBlock.getLocation(), Sound.BLOCK_WOOD_PLACE, 1.0f, 1.0f);
                    // dir has already been normalized, so this gives a forward nudge of 0.2 with
                    // no vertical part.
                    entity.setVelocity(dir.multiply(0.2));
                    buildCooldown = 8;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Acts only when the target is more than 1.5 blocks below and the NPC is on the ground, with a
     * 10-tick cooldown.
     */
    private void tryDescending(Entity entity, Player target) {
        if (descendCooldown > 0)
            return;

        Location targetLoc = target.getLocation();
        Location npcLoc = entity.getLocation();
        double yDiff = targetLoc.getY() - npcLoc.getY();

        // Descending state if target is lower
        if (yDiff < -1.5 && entity.isOnGround()) {
            // Check for empty space in front to jump into
            Vector dir = targetLoc.toVector().subtract(npcLoc.toVector()).setY(0);
            if (dir.lengthSquared() > 0)
                dir.normalize();
            else
                dir = new Vector(0, 0, 0);

            // With a zero direction, the tie goes to the Z branch and z is not positive, so the
            // face is NORTH.
            BlockFace face = Math.abs(dir.getX()) > Math.abs(dir.getZ())
                    ? (dir.getX() > 0 ? BlockFace.EAST : BlockFace.WEST)
                    : (dir.getZ() > 0 ? BlockFace.SOUTH : BlockFace.NORTH);

            Block forwardBlock = entity.getLocation().getBlock().getRelative(face);

            // If forward is empty AND forward-down is empty, or we are on an edge
            boolean canDropForward = !isSolid(forwardBlock) && !isSolid(forwardBlock.getRelative(BlockFace.UP));
            boolean isOnPillar = !isSolid(entity.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(face));

            if (canDropForward || isOnPillar) {
                // Small forward jump to descend safely
                double push = 0.25;
                // A low hop with a small forward push, so the NPC steps off rather than leaping.
                Vector jumpVelocity = new Vector(dir.getX() * push, 0.1, dir.getZ() * push);
                entity.setVelocity(jumpVelocity);
                descendCooldown = 10;
            }
        }
    }

    /**
     * Only runs from the stuck action, and shares buildCooldown with building so the two do not
     * fire back to back.
     */
    private boolean tryBreaking(Entity entity, Player target, boolean isStuck) {
        if (!isStuck)
            return false;
        if (buildCooldown > 0)
            return false;

        boolean allowBreaking = org.bukkit.plugin.java.JavaPlugin
                .getPlugin(MelleVel.class).getConfig().getBoolean("bot.allow-breaking", true);
        if (!allowBreaking)
            return false;

        Location targetLoc = target.getLocation();
        Location npcLoc = entity.getLocation();

        Vector dir = targetLoc.toVector().subtract(npcLoc.toVector()).setY(0);
        if (dir.lengthSquared() > 0) {
            dir.normalize();
            BlockFace face = Math.abs(dir.getX()) > Math.abs(dir.getZ())
                    ? (dir.getX() > 0 ? BlockFace.EAST : BlockFace.WEST)
                    : (dir.getZ() > 0 ? BlockFace.SOUTH : BlockFace.NORTH);

            Block forwardFootBlock = npcLoc.getBlock().getRelative(face);
            Block forwardEyeBlock = forwardFootBlock.getRelative(BlockFace.UP);

            // Logic: If front-top or front-bottom are solid, break them to follow the path
            boolean brokeSomething = false;
            // At most one block is broken per call, the eye-level block first, followed by a
            // 15-tick cooldown.
            if (isSolid(forwardEyeBlock)) {
                breakBlock(forwardEyeBlock, entity);
                brokeSomething = true;
            }
            if (isSolid(forwardFootBlock) && !brokeSomething) {
                breakBlock(forwardFootBlock, entity);
                brokeSomething = true;
            }

            if (brokeSomething) {
                buildCooldown = 15;
                return true;
            }
        }
        return false;
    }

    /**
     * Bedrock, barrier and end portal frames count as non-solid here, so breaking never targets
     * them and they do not count as support in hasAdjacentSolid.
     */
    private boolean isSolid(Block block) {
        Material type = block.getType();
        return type.isSolid() && type != Material.BEDROCK && type != Material.BARRIER && type != Material.END_PORTAL_FRAME;
    }

    private void breakBlock(Block block, Entity entity) {
        block.breakNaturally(); // Drops items
        entity.getWorld().playSound(block.getLocation(), Sound.BLOCK_STONE_BREAK, 1.0f, 1.0f);
        if (entity instanceof Player) {
            // Swings the arm only when the NPC's entity is a player-type entity.
            PlayerAnimation.ARM_SWING.play((Player) entity);
        }
    }

    /**
     * Lists the blocks that a plank may overwrite: air, water, lava, snow and grass.
     */
    private boolean isReplaceable(Block block) {
        Material type = block.getType();
        return type.isAir() || type == Material.WATER || type == Material.LAVA
                || type == Material.SNOW || type == Material.TALL_GRASS || type == Material.SHORT_GRASS;
    }

    /**
     * True if any of the six face neighbours is solid by the isSolid rules above.
     */
    private boolean hasAdjacentSolid(Block block) {
        return isSolid(block.getRelative(BlockFace.DOWN)) ||
                isSolid(block.getRelative(BlockFace.UP)) ||
                isSolid(block.getRelative(BlockFace.NORTH)) ||
                isSolid(block.getRelative(BlockFace.SOUTH)) ||
                isSolid(block.getRelative(BlockFace.EAST)) ||
                isSolid(block.getRelative(BlockFace.WEST));
    }
}
