// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Usable while an entity of the class to avoid that passes the predicate is within the distance. */
public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    protected final Class<T> avoidClass;
    protected final float maxDist;
    protected final double walkSpeedModifier;
    protected final double sprintSpeedModifier;
    protected final Predicate<LivingEntity> predicateOnAvoidEntity;
    protected T toAvoid;

    public AvoidEntityGoal(Mob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier,
            Predicate<LivingEntity> predicateOnAvoidEntity) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.predicateOnAvoidEntity = predicateOnAvoidEntity;
    }

    /**
     * Unlike the game, no line of sight or flee path is needed; any match within range makes it
     * usable.
     */
    @Override
    public boolean canUse() {
        double maxDistSqr = (double) maxDist * maxDist;
        toAvoid = mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist),
                        entity -> mob.distanceToSqr(entity) <= maxDistSqr && predicateOnAvoidEntity.test(entity))
                .stream()
                .min(Comparator.comparingDouble(mob::distanceToSqr))
                .orElse(null);
        return toAvoid != null;
    }

    /**
     * With no path finding, the mob steps straight away from what it avoids: a quarter block a tick times the
     * speed modifier, sprinting within 7 blocks as in the game.
     */
    @Override
    public void tick() {
        double speed = mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier;
        double dx = mob.getX() - toAvoid.getX();
        double dz = mob.getZ() - toAvoid.getZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length > 0.0) {
            double step = 0.25 * speed / length;
            mob.setPos(mob.getX() + dx * step, mob.getY(), mob.getZ() + dz * step);
        }
    }
}
