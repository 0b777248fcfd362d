package com.mellevel.combat;

import java.util.Collection;
import java.util.Random;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Keeps one player target per NPC and rescans for the nearest valid player only every
 * recheckIntervalTicks calls, or at once when there is no target.
 */
public class TargetSelector {

    private final double range;
    private final int recheckIntervalTicks;
    private int tickCounter = 0;
    private Player currentTarget = null;

    public TargetSelector(double range, int recheckIntervalTicks) {
        this.range = range;
        this.recheckIntervalTicks = recheckIntervalTicks;
        // stagger: randomize initial counter so different NPCs check on different ticks
        this.tickCounter = new Random().nextInt(Math.max(1, recheckIntervalTicks));
    }

    /**
     * Selects the best target for the NPC. Should be called every tick.
     * Only re-evaluates targets every recheckIntervalTicks ticks.
     */
    public Player selectTarget(NPC npc) {
        // An unspawned NPC loses its target, so after respawning it begins with a fresh scan.
        if (!npc.isSpawned()) {
            currentTarget = null;
            return null;
        }

        Entity npcEntity = npc.getEntity();
        Location npcLoc = npcEntity.getLocation();

        // Drop the current target if it is no longer valid
        if (currentTarget != null && !isValidTarget(currentTarget, npcEntity, range)) {
            currentTarget = null;
        }

        // Only re-scan on the interval
        tickCounter++;
        // A missing target forces a scan on the same call, so a lost target is replaced without
        // waiting for the interval.
        if (tickCounter >= recheckIntervalTicks || currentTarget == null) {
            tickCounter = 0;
            Player nearest = findNearestPlayer(npcEntity, npcLoc);
            if (nearest != null) {
                // Only switch if it's a different player, or current lost
                if (currentTarget == null) {
                    currentTarget = nearest;
                } else if (!nearest.getUniqueId().equals(currentTarget.getUniqueId())) {
                    // Only switch if much closer
                    double currentDist = npcLoc.distanceSquared(currentTarget.getLocation());
                    double newDist = npcLoc.distanceSquared(nearest.getLocation());
                    // Example: current target at 10 blocks (100) and new at 8 (64) gives 36 > 25,
                    // so it switches; new at 9 (81) gives 19, so it keeps the current target.
                    if (currentDist - newDist > 25) { // squared-distance advantage of 25 needed to switch
                        currentTarget = nearest;
                    }
                }
            }
        }

        return currentTarget;
    }

    private Player findNearestPlayer(Entity npcEntity, Location npcLoc) {
        Player nearest = null;
        double nearestDistSq = Double.MAX_VALUE;

        // Iterate over the players of the NPC's world
        Collection<Player> players = npcLoc.getWorld().getPlayers();
        for (Player player : players) {
            // Skips the NPC's own entity if it is listed among the world's players.
            if (player.getEntityId() == npcEntity.getEntityId()) {
                continue;
            }
            if (!isValidTarget(player, npcEntity, range)) {
                continue;
            }
            double distSq = npcLoc.distanceSquared(player.getLocation());
            // Strict less-than, so on equal distances the first player listed wins.
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = player;
            }
        }
        return nearest;
    }

    private boolean isValidTarget(Player player, Entity npcEntity, double maxRange) {
        if (player == null || !player.isOnline() || player.isDead()) {
            return false;
        }
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) {
            return false;
        }
        if (!player.getWorld().equals(npcEntity.getWorld())) {
            return false;
        }
        
        // Ignore players who are vanished via plugins like SuperVanish or PremiumVanish
        if (player.hasMetadata("vanished")) {
            return false;
        }
        
        double distSq = npcEntity.getLocation().distanceSquared(player.getLocation());
        // Compared squared: a range of 48 gives 2304.
        if (distSq > maxRange * maxRange) {
            return false;
        }

        // Line of sight check: ignore targets farther than 48 blocks that can't be seen
        if (distSq > 2304 && npcEntity instanceof LivingEntity) {
            if (!((LivingEntity) npcEntity).hasLineOfSight(player)) {
                return false;
            }
        }

        return true;
    }

    public Player getCurrentTarget() {
        return currentTarget;
    }

    /**
     * The tick counter is left as it is; the next selectTarget call still rescans because the
     * target is null.
     */
    public void clearTarget() {
        currentTarget = null;
    }
}
