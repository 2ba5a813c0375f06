/*
 * Hooks the server player so shoulder changes, drops and shoulder cat sounds go through the mod.
 * After each shoulder setter, a snapshot sync runs for that side, so every change is synced,
 * including the clears made here. When the config asks for it, the automatic drop keeps cats on
 * and lets other shoulder entities go. The host's own drop is watched so that losing every cat is
 * reported once. A sound delay is carried from tick to tick through ShoulderCatSounds.
 */
package com.zalrario.shouldercats.mixin;

import com.zalrario.shouldercats.config.ShoulderCatsConfig;
import com.zalrario.shouldercats.network.ShoulderCatsNetworking;
import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;
import com.zalrario.shouldercats.shoulder.ShoulderCatHelper;
import com.zalrario.shouldercats.shoulder.ShoulderCatSounds;
import com.zalrario.shouldercats.shoulder.ShoulderDropAccess;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin implements CatShoulderDataHolder, ShoulderDropAccess {
    /**
     * Game time at which an entity last sat on a shoulder. It is read to give a new rider a
     * 20-tick grace before the redirected drop acts.
     */
    @Shadow
    private long timeEntitySatOnShoulder;

    @Shadow
    public abstract CompoundTag getShoulderEntityLeft();

    @Shadow
    protected abstract void setShoulderEntityLeft(CompoundTag shoulderEntityLeft);

    @Shadow
    public abstract CompoundTag getShoulderEntityRight();

    @Shadow
    protected abstract void setShoulderEntityRight(CompoundTag shoulderEntityRight);

    @Shadow
    protected abstract void removeEntitiesOnShoulder();

    @Invoker("respawnEntityOnShoulder")
    protected abstract void shouldercats$respawnEntityOnShoulder(CompoundTag data);

    @Unique
    private int shouldercats$shoulderCatSoundDelay;

    @Inject(method = "setShoulderEntityLeft", at = @At("TAIL"))
    private void shouldercats$syncLeftShoulderCat(CompoundTag shoulderEntityLeft, CallbackInfo ci) {
        ShoulderCatHelper.syncSnapshot(shoulderEntityLeft, this, true);
    }

    @Inject(method = "setShoulderEntityRight", at = @At("TAIL"))
    private void shouldercats$syncRightShoulderCat(CompoundTag shoulderEntityRight, CallbackInfo ci) {
        ShoulderCatHelper.syncSnapshot(shoulderEntityRight, this, false);
    }

    @Redirect(method = "handleShoulderEntities",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerPlayer;removeEntitiesOnShoulder()V"))
    private void shouldercats$disableAutomaticCatDrop(ServerPlayer player) {
        // With the option off, the host's own drop runs unchanged, which also fires the two
        // removeEntitiesOnShoulder hooks below.
        if (!ShoulderCatsConfig.get().disableAutomaticCatDrop()) {
            this.removeEntitiesOnShoulder();
            return;
        }

        // Grace period: an entity that sat at game time 100 is kept through time 120 (100 + 20 >=
        // 120) and is only checked from 121 on.
        if (this.timeEntitySatOnShoulder + 20L >= player.level().getGameTime()) {
            return;
        }

        // includeCats is false, so a cat stays on its shoulder while any other shoulder entity is
        // respawned and its slot emptied.
        shouldercats$dropShoulderEntityIfMatching(this.getShoulderEntityLeft(), true, false);
        shouldercats$dropShoulderEntityIfMatching(this.getShoulderEntityRight(), false, false);
    }

    /**
     * Set at the head of removeEntitiesOnShoulder and read at its tail, so it only carries state
     * within a single call.
     */
    @Unique
    private boolean shouldercats$carriedCatBeforeHostDrop;

    @Inject(method = "removeEntitiesOnShoulder", at = @At("HEAD"))
    private void shouldercats$rememberCarriedCat(CallbackInfo ci) {
        this.shouldercats$carriedCatBeforeHostDrop = this.shouldercats$hasLeftCat() || this.shouldercats$hasRightCat();
    }

    /**
     * Whatever calls the host's own drop (a fall, damage), a drop that takes the cats off is sent
     * to the player once, as after the drop key.
     */
    @Inject(method = "removeEntitiesOnShoulder", at = @At("TAIL"))
    private void shouldercats$sendDroppedCats(CallbackInfo ci) {
        // Only the change from carrying at least one cat to carrying none sends. A call that
        // starts with no cats, or leaves one on, sends nothing.
        if (this.shouldercats$carriedCatBeforeHostDrop
                && !this.shouldercats$hasLeftCat() && !this.shouldercats$hasRightCat()) {
            ShoulderCatsNetworking.sendShoulderCatSnapshot((ServerPlayer) (Object) this);
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void shouldercats$tickShoulderCatSounds(CallbackInfo ci) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        // The returned value replaces the stored delay, so the countdown lives in this field
        // between ticks.
        this.shouldercats$shoulderCatSoundDelay = ShoulderCatSounds.tick(
                player,
                this.getShoulderEntityLeft(),
                this.getShoulderEntityRight(),
                this.shouldercats$shoulderCatSoundDelay);
    }

    @Override
    public void shouldercats$dropShoulderAnimalsNow() {
        // Unlike the redirect, this passes includeCats true and ignores timeEntitySatOnShoulder,
        // so cats leave at once as well.
        shouldercats$dropShoulderEntityIfMatching(this.getShoulderEntityLeft(), true, true);
        shouldercats$dropShoulderEntityIfMatching(this.getShoulderEntityRight(), false, true);
    }

    private void shouldercats$dropShoulderEntityIfMatching(CompoundTag data, boolean left, boolean includeCats) {
        if (data.isEmpty()) {
            return;
        }
        if (!includeCats && ShoulderCatHelper.isCatTag(data)) {
            return;
        }

        // The entity is respawned from the compound first. Clearing the slot through the setter
        // then also runs that side's snapshot sync.
        this.shouldercats$respawnEntityOnShoulder(data);
        if (left) {
            this.setShoulderEntityLeft(new CompoundTag());
        } else {
            this.setShoulderEntityRight(new CompoundTag());
        }
    }
}
