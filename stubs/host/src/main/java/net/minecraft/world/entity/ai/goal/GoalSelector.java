// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.world.entity.ai.goal;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Set<Goal> runningGoals = new HashSet<>();

    /**
     * Priority is ignored here; the game uses it to choose between conflicting goals.
     */
    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    /** One tick: running goals that cannot go on stop, idle goals that can start, then every running goal ticks. */
    public void tick() {
        for (WrappedGoal wrapped : availableGoals) {
            Goal goal = wrapped.getGoal();
            if (runningGoals.contains(goal) && !goal.canContinueToUse()) {
                runningGoals.remove(goal);
                goal.stop();
            }
        }
        for (WrappedGoal wrapped : availableGoals) {
            Goal goal = wrapped.getGoal();
            if (!runningGoals.contains(goal) && goal.canUse()) {
                runningGoals.add(goal);
                goal.start();
            }
        }
        for (WrappedGoal wrapped : availableGoals) {
            if (runningGoals.contains(wrapped.getGoal())) {
                wrapped.getGoal().tick();
            }
        }
    }
}
