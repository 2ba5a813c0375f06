// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public class Phantom extends Mob {
    public Phantom(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(2, new PhantomSweepAttackGoal());
    }

    /** The swoop at the target, which goes on while the target lives; the phantom lets go of the target when it ends. */
    class PhantomSweepAttackGoal extends Goal {
        @Override
        public boolean canUse() {
            return Phantom.this.getTarget() != null;
        }

        /**
         * Unlike the game, nearby cats never end the swoop here.
         */
        @Override
        public boolean canContinueToUse() {
            LivingEntity target = Phantom.this.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public void stop() {
            Phantom.this.setTarget(null);
        }
    }
}
