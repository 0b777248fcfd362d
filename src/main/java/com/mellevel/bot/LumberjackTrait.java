/*
 * Drives a Citizens NPC that finds log blocks nearby, walks beside them, chops them and stores the
 * drops in its profile's inventory. Citizens calls run() every tick, and it works through its
 * checks in order: follow the owner if asked, stop when the inventory is full, rescan for logs on
 * a cooldown, then either mine a log within reach or path to a standable spot next to it. Logs
 * that can't be reached, that time out or that leave the bot stuck go into a blacklist, which the
 * scan skips. Navigation settings, including a stuck handler that can place planks, are applied
 * once, when a profile is set and the NPC is spawned.
 */
package com.mellevel.bot;

import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

public class LumberjackTrait extends Trait {

    private BotProfile profile;
    /**
     * The log currently being approached or mined; null means run() will try to rescan on this
     * tick.
     */
    private Block targetBlock;
    /**
     * Counts down from maxBreakProgress while in reach; a maxBreakProgress of 0 means a new
     * countdown must be started on the next mining tick.
     */
    private int breakProgress = 0;
    private int maxBreakProgress = 0;
    /**
     * Keyed by block Location, which compares world and coordinates, so it matches the locations
     * findNearestLog builds from blocks.
     */
    private final java.util.Set<Location> blacklistedBlocks = new java.util.HashSet<>();

    /**
     * Ticks left before the next log scan; it only counts down while there is no target.
     */
    private int scanCooldown = 0;
    /**
     * Ticks spent within 0.1 blocks of lastLoc while navigating; lastLoc is the anchor point,
     * moved only when the bot moves away from it.
     */
    private int stuckTicks = 0;
    private Location lastLoc = null;
    /**
     * Ticks in a row in which the navigator is idle while the log is still more than 2 blocks away
     * horizontally.
     */
    private int pathfindingFailedTicks = 0;

    public LumberjackTrait() {
        super("LumberjackTrait");
    }

    /**
     * Settings are applied now only if the entity exists; otherwise onSpawn applies them once a
     * profile is present.
     */
    public void setProfile(BotProfile profile) {
        this.profile = profile;
        if (npc.isSpawned()) {
            initSettings();
        }
    }

    /**
     * One-shot guard, so a later setProfile or respawn does not reapply speed or replace the stuck
     * handler.
     */
    private boolean settingsInitialized = false;

    private void initSettings() {
        if (settingsInitialized)
            return;
        if (profile == null)
            return;
        settingsInitialized = true;

        // Speed follows the profile's difficulty, the path is recomputed every 5 ticks, and
        // arrival counts within 1 block.
        net.citizensnpcs.api.ai.NavigatorParameters params = npc.getNavigator().getLocalParameters();
        params.speedModifier((float) profile.getDifficulty().getSpeedMultiplier());
        params.useNewPathfinder(true);
        params.updatePathRate(5);
        params.distanceMargin(1.0);

        // Reads the pillaring option from config each time it fires, and only tries building when
        // the navigator's entity target is a player.
        params.stuckAction((n, nav) -> {
            boolean allowPillaring = com.mellevel.MelleVel
                    .getPlugin(com.mellevel.MelleVel.class).getConfig()
                    .getBoolean("bot.allow-pillaring", true);
            org.bukkit.entity.Entity e = n.getEntity();
            org.bukkit.entity.Player target = null;
            if (nav.getEntityTarget() != null && nav.getEntityTarget().getTarget() instanceof org.bukkit.entity.Player) {
                target = (org.bukkit.entity.Player) nav.getEntityTarget().getTarget();
            }
            if (target != null) {
                Location targetLoc = target.getLocation();
                Location npcLoc = e.getLocation();
                double yDiff = targetLoc.getY() - npcLoc.getY();
                double horizDistSq = Math.pow(targetLoc.getX() - npcLoc.getX(), 2)
                        + Math.pow(targetLoc.getZ() - npcLoc.getZ(), 2);
                // Target over 1.2 blocks higher and within 10 blocks horizontally (100 is 10
                // squared): jump, then 6 ticks later fill the block the feet were in with planks,
                // if it is still replaceable and touches a solid block.
                if (allowPillaring && yDiff > 1.2 && horizDistSq < 100) {
                    // Captured before the jump, so the plank goes into the starting cell, not
                    // wherever the entity is after 6 ticks.
                    Block feetBlock = e.getLocation().getBlock();
                    e.setVelocity(new org.bukkit.util.Vector(0, 0.42, 0));
                    org.bukkit.Bukkit
                            .getScheduler().runTaskLater(
                                    com.mellevel.MelleVel
                                            .getPlugin(com.mellevel.MelleVel.class),
                                    () -> {
                                        if (n.isSpawned() && e.isValid() && isReplaceable(feetBlock)
                                                && hasAdjacentSolid(feetBlock)) {
                                            feetBlock.setType(Material.OAK_PLANKS);
                                            e.getWorld().playSound(feetBlock.getLocation(),
                                                    org.bukkit.Sound.BLOCK_WOOD_PLACE, 1f, 1f);
                                        }
                                    },
                                    6L);
                    return true;
                } else if (allowPillaring && horizDistSq > 1.0 && horizDistSq < 100) {
                    org.bukkit.util.Vector dir = targetLoc.toVector().subtract(npcLoc.toVector()).setY(0);
                    if (dir.lengthSquared() > 0) {
                        dir.normalize();
                        Block forwardFootBlock = npcLoc.clone().add(dir).getBlock();
                        Block forwardDownBlock = forwardFootBlock.getRelative(org.bukkit.block.BlockFace.DOWN);
                        boolean isForwardDownReplaceable = isReplaceable(forwardDownBlock);
                        boolean isForwardFootReplaceable = isReplaceable(forwardFootBlock);

                        // Only places a floor block if the space above stays free to walk in and
                        // the plank would touch a solid block.
                        if (isForwardDownReplaceable && isForwardFootReplaceable && hasAdjacentSolid(forwardDownBlock)) {
                            forwardDownBlock.setType(Material.OAK_PLANKS);
                            e.getWorld().playSound(forwardDownBlock.getLocation(), org.bukkit.Sound.BLOCK_WOOD_PLACE,
                                    1f, 1f);
                            e.setVelocity(dir.multiply(0.2));
                            return true;
                        }
                    }
                }
            }
            // No build was possible: the current log is blacklisted, the bot hops if grounded, and
            // navigation is cancelled.
            if (targetBlock != null) {
                blacklistedBlocks.add(targetBlock.getLocation());
                targetBlock = null;
            }
            if (e.isOnGround()) {
                e.setVelocity(new org.bukkit.util.Vector(0, 0.42, 0));
            }
            nav.cancelNavigation();
            return false;
        });
    }

    @Override
    public void onSpawn() {
        if (profile != null)
            initSettings();
    }

    @Override
    public void run() {
        if (!npc.isSpawned() || profile == null)
            return;

        // If player tells to follow, pause work and follow
        if (profile.isFollowingOwner()) {
            // If the owner is offline or in another world, this block is skipped and normal
            // chopping continues.
            org.bukkit.entity.Player owner = org.bukkit.Bukkit.getPlayer(profile.getOwnerUUID());
            if (owner != null && owner.isOnline() && owner.getWorld().equals(npc.getEntity().getWorld())) {
                double distSq = npc.getEntity().getLocation().distanceSquared(owner.getLocation());
                if (distSq > 400) { // > 20 blocks, teleport back
                    npc.getEntity().teleport(owner.getLocation());
                } else {
                    // Retargets only when not already tracking the owner, so the follow path isn't
                    // restarted every tick; false makes it a non-aggressive follow.
                    if (npc.getNavigator().getEntityTarget() == null
                            || npc.getNavigator().getEntityTarget().getTarget() != owner) {
                        npc.getNavigator().setTarget(owner, false);
                    }
                }
                targetBlock = null; // Reset target so it doesn't do work behind the scenes if it wanders to a new
                                    // log later on
                return;
            }
        }

        // Check if inventory is full
        if (isInventoryFull()) {
            if (npc.getNavigator().isNavigating())
                npc.getNavigator().cancelNavigation();
            targetBlock = null;
            return;
        }

        // Find target if missing
        if (targetBlock == null || !org.bukkit.Tag.LOGS.isTagged(targetBlock.getType())) {
            targetBlock = null;
            // Example: a scan that finds nothing sets 100, so the next scan is 100 ticks later;
            // finding a log sets 20, which only matters once that target is lost by a path that
            // doesn't reset the cooldown.
            if (scanCooldown <= 0) {
                findNearestLog();
                if (targetBlock == null) {
                    scanCooldown = 100; // 5 seconds cooldown if none found
                } else {
                    scanCooldown = 20; // 1 second between scans if we had targets but didn't reach
                }
            } else {
                scanCooldown--;
            }
        }

        if (targetBlock == null)
            return;

        // Distance from the eyes to the center of the target block
        Location botLoc = npc.getEntity().getLocation();
        // Reach is measured from the eyes when the entity has them, otherwise from the feet.
        Location eyeLoc = npc.getEntity() instanceof org.bukkit.entity.LivingEntity
                ? ((org.bukkit.entity.LivingEntity) npc.getEntity()).getEyeLocation()
                : botLoc;

        // Offsets to the block centre; distSq is compared with 20.25, which is 4.5 squared.
        double dx = eyeLoc.getX() - (targetBlock.getX() + 0.5);
        double dy = eyeLoc.getY() - (targetBlock.getY() + 0.5);
        double dz = eyeLoc.getZ() - (targetBlock.getZ() + 0.5);
        double distSq = dx * dx + dy * dy + dz * dz;

        // Stuck Detection while walking
        if (npc.getNavigator().isNavigating()) {
            if (lastLoc != null) {
                // 0.01 is 0.1 squared; the anchor moves only when the bot moves farther than that,
                // so slow creeping still counts as moving.
                if (lastLoc.distanceSquared(botLoc) < 0.01) { // almost hasn't moved
                    stuckTicks++;
                    if (stuckTicks > 100) { // 5 seconds stuck
                        blacklistedBlocks.add(targetBlock.getLocation());
                        targetBlock = null;
                        npc.getNavigator().cancelNavigation();
                        stuckTicks = 0;
                        pathfindingFailedTicks = 0;
                        // Resets the counters and the anchor so the next target starts with a
                        // clean stuck count.
                        scanCooldown = 0; // allow instant rescan for new location
                        lastLoc = botLoc.clone();
                        return;
                    }
                } else {
                    stuckTicks = 0;
                    lastLoc = botLoc.clone();
                }
            } else {
                lastLoc = botLoc.clone();
            }
        } else {
            // Stuck time must be continuous navigation time; any idle tick clears it while keeping
            // the anchor.
            stuckTicks = 0;
        }

        if (distSq <= 20.25) { // ~4.5 block reach (visual approx)
            pathfindingFailedTicks = 0;
            if (npc.getNavigator().isNavigating()) {
                npc.getNavigator().cancelNavigation();
            }
            // Look at block
            npc.faceLocation(targetBlock.getLocation().add(0.5, 0.5, 0.5));

            // Equip best axe
            org.bukkit.inventory.ItemStack bestAxe = getBestAxe();
            // With no axe, bestAxe is null, so the hand is emptied and the hand break time is
            // used.
            equipAxe(bestAxe);

            // Mine
            if (maxBreakProgress <= 0) {
                // The time is fixed when the countdown starts; swapping axes mid-break does not
                // change it.
                maxBreakProgress = calculateTicksToBreak(bestAxe);
                breakProgress = maxBreakProgress;
            }

            // Example with an iron axe: 18 ticks, so progress reads 17 down to 0, swinging at 15,
            // 10, 5 and 0 and breaking on the tick it hits 0.
            breakProgress--;

            // Punch animation
            if (breakProgress % 5 == 0) {
                if (npc.getEntity() instanceof org.bukkit.entity.LivingEntity) {
                    ((org.bukkit.entity.LivingEntity) npc.getEntity()).swingMainHand();
                }
                targetBlock.getWorld().playEffect(targetBlock.getLocation(), org.bukkit.Effect.STEP_SOUND,
                        targetBlock.getType());
            }

            if (breakProgress <= 0) {
                breakBlock(bestAxe);
            }
        } else {
            // Validate target block validity + Pathing
            Location pathTarget = getWalkableLocationNear(targetBlock);

            boolean needsNewTarget = false;
            // Only sets a new path when the navigator isn't already heading to a location within 1
            // block of the wanted spot, so the path isn't reset every tick.
            if (npc.getNavigator().getTargetType() == net.citizensnpcs.api.ai.TargetType.LOCATION) {
                Location currentTarget = npc.getNavigator().getTargetAsLocation();
                if (currentTarget == null || currentTarget.distanceSquared(pathTarget) > 1.0) {
                    needsNewTarget = true;
                }
            } else {
                needsNewTarget = true;
            }

            if (needsNewTarget) {
                // An unreachable spot blacklists the log, and a zero cooldown lets the next tick
                // scan for another.
                if (npc.getNavigator() == null || !npc.getNavigator().canNavigateTo(pathTarget)) {
                    blacklistedBlocks.add(targetBlock.getLocation());
                    targetBlock = null;
                    pathfindingFailedTicks = 0;
                    scanCooldown = 0;
                    return;
                }
                npc.getNavigator().setTarget(pathTarget);
            }

            // Get closer
            maxBreakProgress = 0;

            // Add avoidance for failing targets (e.g. path is blocked but need to get as
            // close as possible via Citizens)
            double horizDistSq = dx * dx + dz * dz;
            if (!npc.getNavigator().isNavigating()) {
                // If vertical path failed but horizontal is clear, ignore tree
                if (horizDistSq > 4.0) {
                    pathfindingFailedTicks++;
                    if (pathfindingFailedTicks > 40) {
                        blacklistedBlocks.add(targetBlock.getLocation());
                        targetBlock = null;
                        pathfindingFailedTicks = 0;
                        scanCooldown = 0;
                    }
                } else {
                    blacklistedBlocks.add(targetBlock.getLocation());
                    targetBlock = null;
                    pathfindingFailedTicks = 0;
                    scanCooldown = 0;
                }
            } else {
                pathfindingFailedTicks = 0;
            }
        }
    }

    /**
     * Tries 12 columns in order: the four sides, the four diagonals, then the four sides 2 blocks
     * out. Each column is searched from 3 above the log downward.
     */
    private Location getWalkableLocationNear(Block block) {
        Location loc = block.getLocation();
        // Simple logic: find cardinal/diagonal neighbor that is air and has block below
        int[][] offsets = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 }, { 1, 1 }, { -1, -1 }, { 1, -1 }, { -1, 1 },
                { 2, 0 }, { -2, 0 }, { 0, 2 }, { 0, -2 } };

        int worldMinY = block.getWorld().getMinHeight();
        int blockY = block.getY();

        for (int[] off : offsets) {
            Block adj = block.getRelative(off[0], 0, off[1]);
            int startY = 3; // Search UP to 3 blocks above the base level
            // Relative lower bound: 64 below the log, or the world floor if that is nearer.
            // Example: log at y -50 in a world with minimum -64 gives -14.
            int endY = Math.max(-64, worldMinY - blockY);

            for (int y = startY; y >= endY; y--) {
                Block test = adj.getRelative(0, y, 0);
                // Standable means the cell and the one above aren't solid and the one below is.
                // Example: log at y 70 on ground at y 69, so the neighbour column fails at offsets
                // 3 to 1 and returns offset 0, at y 70.
                if (!isSolid(test) && !isSolid(test.getRelative(0, 1, 0)) && isSolid(test.getRelative(0, -1, 0))) {
                    // Centres the point in the cell so the navigator aims for the middle of the
                    // block.
                    return test.getLocation().add(0.5, 0, 0.5);
                }
            }
        }
        // Falls back to the log's own corner when no column has a standable spot; the caller still
        // tries to path there.
        return loc; // Fallback
    }

    private boolean isInventoryFull() {
        // Any empty slot or any stack below its maximum counts as room, even if it differs from
        // the log's drops; an empty contents array counts as full.
        for (org.bukkit.inventory.ItemStack item : profile.getInventory().getContents()) {
            if (item == null || item.getType() == Material.AIR)
                return false;
            if (item.getAmount() < item.getMaxStackSize())
                return false;
        }
        return true; // All slots taken and roughly full
    }

    private void findNearestLog() {
        Location botLoc = npc.getEntity().getLocation();
        Block closest = null;
        double closestDist = Double.MAX_VALUE;

        // Searches a 33 by 17 by 33 box (18,513 blocks) around the bot, only 8 blocks up and down.
        int radius = 16;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -8; y <= 8; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block b = botLoc.clone().add(x, y, z).getBlock();
                    if (org.bukkit.Tag.LOGS.isTagged(b.getType())) {
                        Location loc = b.getLocation();
                        if (!blacklistedBlocks.contains(loc)) {
                            double dist = loc.distanceSquared(botLoc);
                            // Strict less-than keeps the first log found at an equal distance,
                            // measured from the feet to the block's corner.
                            if (dist < closestDist) {
                                closestDist = dist;
                                closest = b;
                            }
                        }
                    }
                }
            }
        }
        targetBlock = closest;
    }

    private org.bukkit.inventory.ItemStack getBestAxe() {
        org.bukkit.inventory.ItemStack bestAxe = null;
        // Non-axes also score -1, so a strict greater-than never picks them; the result is null
        // when no axe is held, and the first of equal axes wins.
        int bestPower = -1;

        for (org.bukkit.inventory.ItemStack item : profile.getInventory().getContents()) {
            if (item != null) {
                int power = getAxePower(item.getType());
                if (power > bestPower) {
                    bestPower = power;
                    bestAxe = item;
                }
            }
        }
        return bestAxe;
    }

    /**
     * Ranking used both to choose an axe and to look up its break time.
     */
    private int getAxePower(Material type) {
        switch (type) {
            case NETHERITE_AXE:
                return 6;
            case DIAMOND_AXE:
                return 5;
            case GOLDEN_AXE:
                return 4;
            case IRON_AXE:
                return 3;
            case STONE_AXE:
                return 2;
            case WOODEN_AXE:
                return 1;
            default:
                return -1;
        }
    }

    private void equipAxe(org.bukkit.inventory.ItemStack axe) {
        net.citizensnpcs.api.trait.trait.Equipment equipment = npc
                .getOrAddTrait(net.citizensnpcs.api.trait.trait.Equipment.class);
        equipment.set(net.citizensnpcs.api.trait.trait.Equipment.EquipmentSlot.HAND, axe);
    }

    /**
     * Ticks of countdown per axe rank; no axe, or an unknown type, takes 80.
     */
    private int calculateTicksToBreak(org.bukkit.inventory.ItemStack axe) {
        int power = axe == null ? -1 : getAxePower(axe.getType());
        switch (power) {
            case 1:
                return 40; // wood
            case 2:
                return 28; // stone
            case 3:
                return 18; // iron
            case 4:
                return 10; // golden
            case 5:
                return 12; // diamond
            case 6:
                return 8; // netherite
            default:
                return 80; // hand
        }
    }

    private void breakBlock(org.bukkit.inventory.ItemStack axe) {
        if (targetBlock == null)
            return;

        // Drops are taken before the block becomes air, since they depend on the block's type and
        // the tool.
        java.util.Collection<org.bukkit.inventory.ItemStack> drops = targetBlock.getDrops(axe);

        // Play sound
        targetBlock.getWorld().playSound(targetBlock.getLocation(), org.bukkit.Sound.BLOCK_WOOD_BREAK, 1f, 1f);

        targetBlock.setType(Material.AIR);

        // Add to inventory
        for (org.bukkit.inventory.ItemStack drop : drops) {
            // addItem returns whatever did not fit; that overflow is dropped at the log's position
            // rather than lost.
            java.util.HashMap<Integer, org.bukkit.inventory.ItemStack> leftover = profile.getInventory()
                    .addItem(drop);
            // Drop overflow if full
            for (org.bukkit.inventory.ItemStack rem : leftover.values()) {
                targetBlock.getWorld().dropItemNaturally(targetBlock.getLocation(), rem);
            }
        }

        targetBlock = null;
        maxBreakProgress = 0;
        breakProgress = 0;
        pathfindingFailedTicks = 0;
        // A zero cooldown makes the next tick scan straight away for the next log.
        scanCooldown = 0;
    }

    @Override
    public void onDespawn() {
        // Stuck counters and the blacklist are kept across a despawn; only the target and the path
        // are cleared.
        targetBlock = null;
        if (npc.getNavigator().isNavigating()) {
            npc.getNavigator().cancelNavigation();
        }
    }

    /**
     * Blocks the stuck handler may overwrite with planks.
     */
    private boolean isReplaceable(Block block) {
        Material type = block.getType();
        return type.isAir() || type == Material.WATER || type == Material.LAVA || type == Material.SNOW
                || type == Material.TALL_GRASS || type == Material.SHORT_GRASS;
    }

    private boolean isSolid(Block block) {
        Material type = block.getType();
        // Bedrock, barrier and end portal frame count as not solid, so they are neither used as a
        // standing surface nor as support for planks.
        return type.isSolid() && type != Material.BEDROCK && type != Material.BARRIER
                && type != Material.END_PORTAL_FRAME;
    }

    /**
     * Checks all six faces; the stuck handler places a plank only where this is true.
     */
    private boolean hasAdjacentSolid(Block block) {
        return isSolid(block.getRelative(org.bukkit.block.BlockFace.DOWN)) ||
                isSolid(block.getRelative(org.bukkit.block.BlockFace.UP)) ||
                isSolid(block.getRelative(org.bukkit.block.BlockFace.NORTH)) ||
                isSolid(block.getRelative(org.bukkit.block.BlockFace.SOUTH)) ||
                isSolid(block.getRelative(org.bukkit.block.BlockFace.EAST)) ||
                isSolid(block.getRelative(org.bukkit.block.BlockFace.WEST));
    }
}
