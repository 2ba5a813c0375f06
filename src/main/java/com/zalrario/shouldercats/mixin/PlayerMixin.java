/*
 * Adds eight synced data entries to every player, four per shoulder: texture path, collar id, baby
 * flag and name. Implements CatShoulderDataHolder over those entries, so values the server sets
 * reach tracking clients through the player's normal entity data sync. defineSynchedData registers
 * the entries with empty defaults, the getters read them and the two setters write one side each.
 * Other code reaches these methods by casting a Player to CatShoulderDataHolder.
 */
package com.zalrario.shouldercats.mixin;

import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;
import com.zalrario.shouldercats.shoulder.ShoulderCatHelper;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerMixin implements CatShoulderDataHolder {
    /**
     * defineId hands out ids for Player in the order these static fields initialize, so client and
     * server must define the same entries in the same order for synced values to line up.
     */
    @Unique
    private static final EntityDataAccessor<String> SHOULDERCATS_LEFT_TEXTURE = SynchedEntityData.defineId(Player.class, EntityDataSerializers.STRING);
    @Unique
    private static final EntityDataAccessor<Integer> SHOULDERCATS_LEFT_COLLAR = SynchedEntityData.defineId(Player.class, EntityDataSerializers.INT);
    @Unique
    private static final EntityDataAccessor<Boolean> SHOULDERCATS_LEFT_BABY = SynchedEntityData.defineId(Player.class, EntityDataSerializers.BOOLEAN);
    @Unique
    private static final EntityDataAccessor<String> SHOULDERCATS_LEFT_NAME = SynchedEntityData.defineId(Player.class, EntityDataSerializers.STRING);
    @Unique
    private static final EntityDataAccessor<String> SHOULDERCATS_RIGHT_TEXTURE = SynchedEntityData.defineId(Player.class, EntityDataSerializers.STRING);
    @Unique
    private static final EntityDataAccessor<Integer> SHOULDERCATS_RIGHT_COLLAR = SynchedEntityData.defineId(Player.class, EntityDataSerializers.INT);
    @Unique
    private static final EntityDataAccessor<Boolean> SHOULDERCATS_RIGHT_BABY = SynchedEntityData.defineId(Player.class, EntityDataSerializers.BOOLEAN);
    @Unique
    private static final EntityDataAccessor<String> SHOULDERCATS_RIGHT_NAME = SynchedEntityData.defineId(Player.class, EntityDataSerializers.STRING);

    /**
     * Runs at TAIL so the vanilla entries are defined first; each accessor must be defined here,
     * because reading or writing an undefined entry fails.
     */
    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void shouldercats$defineSyncedShoulderCats(final SynchedEntityData.Builder entityData, final CallbackInfo callbackInfo) {
        // Defaults mean empty: a blank texture and name, NO_COLLAR for the collar, and not a baby.
        entityData.define(SHOULDERCATS_LEFT_TEXTURE, "");
        entityData.define(SHOULDERCATS_LEFT_COLLAR, ShoulderCatHelper.NO_COLLAR);
        entityData.define(SHOULDERCATS_LEFT_BABY, false);
        entityData.define(SHOULDERCATS_LEFT_NAME, "");
        entityData.define(SHOULDERCATS_RIGHT_TEXTURE, "");
        entityData.define(SHOULDERCATS_RIGHT_COLLAR, ShoulderCatHelper.NO_COLLAR);
        entityData.define(SHOULDERCATS_RIGHT_BABY, false);
        entityData.define(SHOULDERCATS_RIGHT_NAME, "");
    }

    @Override
    public String shouldercats$getLeftTexturePath() {
        // Each getter casts through Object to Player and reads the current synced value; on a
        // client, that is the last value received.
        return ((Player) (Object) this).getEntityData().get(SHOULDERCATS_LEFT_TEXTURE);
    }

    @Override
    public int shouldercats$getLeftCollarColorId() {
        return ((Player) (Object) this).getEntityData().get(SHOULDERCATS_LEFT_COLLAR);
    }

    @Override
    public boolean shouldercats$isLeftBaby() {
        return ((Player) (Object) this).getEntityData().get(SHOULDERCATS_LEFT_BABY);
    }

    @Override
    public String shouldercats$getLeftName() {
        return ((Player) (Object) this).getEntityData().get(SHOULDERCATS_LEFT_NAME);
    }

    @Override
    public String shouldercats$getRightTexturePath() {
        return ((Player) (Object) this).getEntityData().get(SHOULDERCATS_RIGHT_TEXTURE);
    }

    @Override
    public int shouldercats$getRightCollarColorId() {
        return ((Player) (Object) this).getEntityData().get(SHOULDERCATS_RIGHT_COLLAR);
    }

    @Override
    public boolean shouldercats$isRightBaby() {
        return ((Player) (Object) this).getEntityData().get(SHOULDERCATS_RIGHT_BABY);
    }

    @Override
    public String shouldercats$getRightName() {
        return ((Player) (Object) this).getEntityData().get(SHOULDERCATS_RIGHT_NAME);
    }

    /**
     * An entry is flagged for sending only when its new value differs from the current one, and
     * the flagged entries go out with the player's next data update.
     */
    @Override
    public void shouldercats$setLeftSnapshot(final String texturePath, final int collarColorId, final boolean baby, final String name) {
        ((Player) (Object) this).getEntityData().set(SHOULDERCATS_LEFT_TEXTURE, texturePath);
        ((Player) (Object) this).getEntityData().set(SHOULDERCATS_LEFT_COLLAR, collarColorId);
        ((Player) (Object) this).getEntityData().set(SHOULDERCATS_LEFT_BABY, baby);
        ((Player) (Object) this).getEntityData().set(SHOULDERCATS_LEFT_NAME, name);
    }

    /**
     * The right-side entries are independent of the left, so setting one side never changes the
     * other.
     */
    @Override
    public void shouldercats$setRightSnapshot(final String texturePath, final int collarColorId, final boolean baby, final String name) {
        ((Player) (Object) this).getEntityData().set(SHOULDERCATS_RIGHT_TEXTURE, texturePath);
        ((Player) (Object) this).getEntityData().set(SHOULDERCATS_RIGHT_COLLAR, collarColorId);
        ((Player) (Object) this).getEntityData().set(SHOULDERCATS_RIGHT_BABY, baby);
        ((Player) (Object) this).getEntityData().set(SHOULDERCATS_RIGHT_NAME, name);
    }
}
