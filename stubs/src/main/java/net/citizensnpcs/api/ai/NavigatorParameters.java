// Stand-in for Citizens' NavigatorParameters (not the real API): how one NPC walks.
package net.citizensnpcs.api.ai;

public class NavigatorParameters {

    float speedModifier = 1;
    double distanceMargin = 1;
    StuckAction stuckAction;

    public NavigatorParameters speedModifier(float speedModifier) {
        this.speedModifier = speedModifier;
        return this;
    }

    public NavigatorParameters distanceMargin(double distanceMargin) {
        this.distanceMargin = distanceMargin;
        return this;
    }

    public NavigatorParameters stuckAction(StuckAction stuckAction) {
        this.stuckAction = stuckAction;
        return this;
    }

    /** The stand-in navigator only follows entity targets, it never attacks them, so the range is not used. */
    public NavigatorParameters attackRange(double range) {
        return this;
    }

    /** The stand-in navigator walks straight and finds its way anew every tick, so these are not used. */
    public NavigatorParameters useNewPathfinder(boolean useNewPathfinder) {
        return this;
    }

    public NavigatorParameters updatePathRate(int ticks) {
        return this;
    }
}
