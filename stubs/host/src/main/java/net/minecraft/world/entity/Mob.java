// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    private LivingEntity target;
    private Entity leashHolder;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.isClientSide()) {
            registerGoals();
        }
    }

    protected void registerGoals() {
    }

    /** On the server, a mob with AI runs its goals each tick. */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && !noAi) {
            goalSelector.tick();
        }
    }

    public GoalSelector getGoalSelector() {
        return goalSelector;
    }

    public final InteractionResult interact(Player player, InteractionHand hand) {
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean isLeashed() {
        return leashHolder != null;
    }

    /**
     * Ignores broadcast; Minecraft sends the leash to clients when it is true.
     */
    public void setLeashedTo(Entity holder, boolean broadcast) {
        this.leashHolder = holder;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    /**
     * Does nothing here; Minecraft marks the mob so it never despawns.
     */
    public void setPersistenceRequired() {
    }
}
