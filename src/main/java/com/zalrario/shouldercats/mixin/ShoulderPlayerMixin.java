/*
 * Hooks into the player to keep cat shoulder data in step with the shoulder slots, stop cats being
 * dropped automatically, and drive shoulder cat sounds. Every write to either slot is mirrored
 * into the player's CatShoulderDataHolder view. When the config option is on, the vanilla shoulder
 * removal is replaced by one that drops only non-cat entities. The exposed drop method empties
 * both shoulders whatever they hold.
 */
package com.zalrario.shouldercats.mixin;

import com.zalrario.shouldercats.config.ShoulderCatsConfig;
import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;
import com.zalrario.shouldercats.shoulder.ShoulderCatHelper;
import com.zalrario.shouldercats.shoulder.ShoulderCatSounds;
import com.zalrario.shouldercats.shoulder.ShoulderDropAccess;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class ShoulderPlayerMixin implements ShoulderDropAccess {
	@Shadow
	private long timeEntitySatOnShoulder;

	/**
	 * Countdown kept between ticks: ShoulderCatSounds.tick gets the current value, and its return
	 * becomes the next one.
	 */
	@Unique
	private int shouldercats$shoulderCatSoundDelay;

	@Shadow
	public abstract CompoundTag getShoulderEntityLeft();

	@Shadow
	protected abstract void setShoulderEntityLeft(CompoundTag tag);

	@Shadow
	public abstract CompoundTag getShoulderEntityRight();

	@Shadow
	protected abstract void setShoulderEntityRight(CompoundTag tag);

	@Invoker("respawnEntityOnShoulder")
	protected abstract void shouldercats$respawnEntityOnShoulder(CompoundTag data);

	@Inject(method = "setShoulderEntityLeft", at = @At("TAIL"))
	private void shouldercats$syncLeftShoulderCat(CompoundTag tag, CallbackInfo ci) {
		// Runs after each write to the left slot, including the clears done by the drop helper, so
		// the snapshot follows the slot; true marks the left side.
		ShoulderCatHelper.syncSnapshot(tag, (CatShoulderDataHolder) this, true);
	}

	@Inject(method = "setShoulderEntityRight", at = @At("TAIL"))
	private void shouldercats$syncRightShoulderCat(CompoundTag tag, CallbackInfo ci) {
		ShoulderCatHelper.syncSnapshot(tag, (CatShoulderDataHolder) this, false);
	}

	@Inject(method = "removeEntitiesOnShoulder", at = @At("HEAD"), cancellable = true)
	private void shouldercats$disableAutomaticCatDrop(CallbackInfo ci) {
		// With the option off, returning without cancelling lets the vanilla drop run unchanged.
		if (!ShoulderCatsConfig.get().disableAutomaticCatDrop()) {
			return;
		}

		Player player = (Player) (Object) this;
		// Nothing is dropped within 20 ticks of an entity sitting on the shoulder
		if (this.timeEntitySatOnShoulder + 20L >= player.level().getGameTime()) {
			ci.cancel();
			return;
		}

		// Drop only non-cat shoulder entities; cats stay put
		this.shouldercats$dropShoulderEntityIfMatching(this.getShoulderEntityLeft(), true, false);
		this.shouldercats$dropShoulderEntityIfMatching(this.getShoulderEntityRight(), false, false);
		// Cancelling stops the vanilla removal from running afterwards and dropping the cats as
		// well.
		ci.cancel();
	}

	@Inject(method = "tick", at = @At("TAIL"))
	private void shouldercats$tickShoulderCatSounds(CallbackInfo ci) {
		Player player = (Player) (Object) this;
		this.shouldercats$shoulderCatSoundDelay = ShoulderCatSounds.tick(
			player,
			this.getShoulderEntityLeft(),
			this.getShoulderEntityRight(),
			this.shouldercats$shoulderCatSoundDelay
		);
	}

	@Override
	public void shouldercats$dropShoulderAnimalsNow() {
		// Passes includeCats as true and skips the 20-tick check, so both shoulders are emptied at
		// once.
		this.shouldercats$dropShoulderEntityIfMatching(this.getShoulderEntityLeft(), true, true);
		this.shouldercats$dropShoulderEntityIfMatching(this.getShoulderEntityRight(), false, true);
	}

	private void shouldercats$dropShoulderEntityIfMatching(CompoundTag tag, boolean left, boolean includeCats) {
		if (tag.isEmpty()) {
			return;
		}
		if (!includeCats && ShoulderCatHelper.isCatTag(tag)) {
			return;
		}

		// Respawn comes before clearing because the tag was read from the slot; clearing through
		// the setter also fires the sync hook with an empty tag.
		this.shouldercats$respawnEntityOnShoulder(tag);
		if (left) {
			this.setShoulderEntityLeft(new CompoundTag());
		} else {
			this.setShoulderEntityRight(new CompoundTag());
		}
	}
}
