// Stand-in for Citizens' Navigator (not the real API): walks an NPC straight toward an entity or a location.
package net.citizensnpcs.api.ai;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public class Navigator {

    /** Ticks the way must stay blocked before the stuck action is asked. */
    private static final int STUCK_TICKS = 10;

    public static class EntityTarget {
        private final Entity target;

        EntityTarget(Entity target) {
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }

    private final NPC npc;
    private final NavigatorParameters parameters = new NavigatorParameters();
    private EntityTarget entityTarget;
    private Location locationTarget;
    private boolean paused;
    private int blockedTicks;

    public Navigator(NPC npc) {
        this.npc = npc;
    }

    public NavigatorParameters getLocalParameters() { return parameters; }
    public EntityTarget getEntityTarget() { return entityTarget; }
    public boolean isNavigating() { return entityTarget != null || locationTarget != null; }
    public boolean isPaused() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }

    public void cancelNavigation() {
        entityTarget = null;
        locationTarget = null;
        blockedTicks = 0;
    }

    /**
     * The aggressive flag is ignored in this stub; in Citizens, true makes the NPC attack the
     * target it walks to.
     */
    public void setTarget(Entity target, boolean aggressive) {
        cancelNavigation();
        entityTarget = new EntityTarget(target);
    }

    public void setTarget(Location target) {
        cancelNavigation();
        locationTarget = target.clone();
    }

    public TargetType getTargetType() {
        return entityTarget != null ? TargetType.ENTITY : locationTarget != null ? TargetType.LOCATION : null;
    }

    public Location getTargetAsLocation() {
        return entityTarget != null ? entityTarget.target.getLocation() : locationTarget != null ? locationTarget.clone() : null;
    }

    /** True when one can stand at the destination: room for feet and head, and a solid block below. */
    public boolean canNavigateTo(Location to) {
        World world = to.getWorld();
        return !world.isSolid(to.getX(), to.getY(), to.getZ()) && !world.isSolid(to.getX(), to.getY() + 1, to.getZ())
                && world.isSolid(to.getX(), to.getY() - 1, to.getZ());
    }

    /**
     * One tick: about 0.2 blocks times the speed modifier toward the target, one block up a step. A location
     * target is reached within the distance margin; an entity target is followed until cancelled.
     */
    public void update() {
        if (!isNavigating() || paused) return;
        if (entityTarget != null && !entityTarget.target.isValid()) {
            cancelNavigation();
            return;
        }
        Entity entity = npc.getEntity();
        Location at = entity.getLocation(), to = getTargetAsLocation();
        World world = at.getWorld();
        double dx = to.getX() - at.getX(), dz = to.getZ() - at.getZ(), distance = Math.sqrt(dx * dx + dz * dz);
        boolean blocked;
        if (distance <= parameters.distanceMargin) {
            blocked = Math.abs(to.getY() - at.getY()) >= 1.5;
            if (!blocked && locationTarget != null) {
                cancelNavigation();
                return;
            }
        } else {
            double step = Math.min(distance, 0.2 * parameters.speedModifier);
            at.add(dx / distance * step, 0, dz / distance * step);
            blocked = world.isSolid(at.getX(), at.getY(), at.getZ()) || world.isSolid(at.getX(), at.getY() + 1, at.getZ());
            if (blocked && entity.isOnGround() && !world.isSolid(at.getX(), at.getY() + 1, at.getZ())
                    && !world.isSolid(at.getX(), at.getY() + 2, at.getZ())) {
                at.setY(Math.floor(at.getY()) + 1);
                blocked = false;
            }
            if (!blocked) entity.teleport(at);
        }
        if (!blocked) {
            blockedTicks = 0;
        } else if (++blockedTicks >= STUCK_TICKS && parameters.stuckAction != null) {
            blockedTicks = 0;
            if (!parameters.stuckAction.run(npc, this)) cancelNavigation();
        }
    }
}
