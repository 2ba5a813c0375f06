// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class TamableAnimal extends AgeableMob {
    private boolean tame;
    private boolean orderedToSit;
    private boolean inSittingPose;
    private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public void tame(Player player) {
        setTame(true, true);
        setOwner(player);
    }

    public boolean isTame() {
        return tame;
    }

    /**
     * Ignores the second argument; Minecraft then applies taming side effects such as attribute
     * changes.
     */
    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner == null ? null : owner.getUUID();
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return owner != null && owner.equals(entity.getUUID());
    }

    public boolean isOrderedToSit() {
        return orderedToSit;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    /**
     * Only stored; nothing here reads or saves it, unlike Minecraft, which syncs the sitting pose
     * to clients.
     */
    public void setInSittingPose(boolean inSittingPose) {
        this.inSittingPose = inSittingPose;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Tame", tame);
        output.putBoolean("Sitting", orderedToSit);
        if (owner != null) {
            output.putString("Owner", owner.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        tame = input.getBooleanOr("Tame", false);
        orderedToSit = input.getBooleanOr("Sitting", false);
        String savedOwner = input.getStringOr("Owner", "");
        owner = savedOwner.isEmpty() ? null : UUID.fromString(savedOwner);
    }
}
