// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.ValueOutput;

/** The server's player, who holds the two shoulder slots. */
public class ServerPlayer extends Player {
    private long timeEntitySatOnShoulder;
    private CompoundTag shoulderEntityLeft = new CompoundTag();
    private CompoundTag shoulderEntityRight = new CompoundTag();
    private GameType gameMode = GameType.SURVIVAL;
    /** Every message shown above the hotbar, oldest first. */
    public final List<Component> overlayMessages = new ArrayList<>();

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public void tick() {
        super.tick();
        handleShoulderEntities();
    }

    /** The save holds the occupied shoulder slots. */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (!shoulderEntityLeft.isEmpty()) {
            output.store("ShoulderEntityLeft", shoulderEntityLeft);
        }
        if (!shoulderEntityRight.isEmpty()) {
            output.store("ShoulderEntityRight", shoulderEntityRight);
        }
    }

    /** Falling more than half a block, swimming, riding or sleeping shakes off the shoulder entities. */
    private void handleShoulderEntities() {
        if (fallDistance > 0.5 || isInWater() || isPassenger() || isSleeping()) {
            removeEntitiesOnShoulder();
        }
    }

    /** Nothing leaves within 20 ticks of an entity landing on a shoulder. */
    protected void removeEntitiesOnShoulder() {
        if (timeEntitySatOnShoulder + 20L < level().getGameTime()) {
            respawnEntityOnShoulder(shoulderEntityLeft);
            setShoulderEntityLeft(new CompoundTag());
            respawnEntityOnShoulder(shoulderEntityRight);
            setShoulderEntityRight(new CompoundTag());
        }
    }

    private void respawnEntityOnShoulder(CompoundTag tag) {
        if (!tag.isEmpty()) {
            EntityType.create(tag, level(), EntitySpawnReason.LOAD).ifPresent(entity -> {
                if (entity instanceof TamableAnimal tamable) {
                    tamable.setOwner(this);
                }
                entity.setPos(getX(), getY() + 0.7, getZ());
                level().addFreshEntity(entity);
            });
        }
    }

    /** Left first, then right; false when both are taken. */
    public boolean setEntityOnShoulder(CompoundTag tag) {
        // Being off the ground or in powder snow does not block this here, as it does for the real
        // player.
        if (isPassenger() || isInWater()) {
            return false;
        }
        if (shoulderEntityLeft.isEmpty()) {
            setShoulderEntityLeft(tag);
        } else if (shoulderEntityRight.isEmpty()) {
            setShoulderEntityRight(tag);
        } else {
            return false;
        }
        timeEntitySatOnShoulder = level().getGameTime();
        return true;
    }

    public CompoundTag getShoulderEntityLeft() {
        return shoulderEntityLeft;
    }

    protected void setShoulderEntityLeft(CompoundTag tag) {
        shoulderEntityLeft = tag;
    }

    public CompoundTag getShoulderEntityRight() {
        return shoulderEntityRight;
    }

    protected void setShoulderEntityRight(CompoundTag tag) {
        shoulderEntityRight = tag;
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    public boolean setGameMode(GameType gameMode) {
        // Always true here; the real player gives false when already in that mode.
        this.gameMode = gameMode;
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }
}
