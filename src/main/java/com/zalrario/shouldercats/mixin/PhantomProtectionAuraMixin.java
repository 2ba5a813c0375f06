/*
 * Makes a phantom give up its sweep attack near a player whose shoulder-cat protection is active.
 * After vanilla decides the sweep may go on, at most once every 20 ticks it searches 16 blocks
 * around the phantom for such players. The result is cached, and each search that finds any makes
 * every such player hiss. While the cached flag is true, the continuation check is forced to
 * false. The owning phantom is found once by reflection and cached.
 */
package com.zalrario.shouldercats.mixin;

import com.zalrario.shouldercats.shoulder.ShoulderCatProtectionAura;
import com.zalrario.shouldercats.shoulder.ShoulderCatSounds;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.entity.monster.Phantom$PhantomSweepAttackGoal")
public abstract class PhantomProtectionAuraMixin {
    @Unique
    private Phantom shouldercats$phantom;
    /**
     * The tick count after which the next search runs; it starts at 0, so the first search runs as
     * soon as tickCount passes 0.
     */
    @Unique
    private int shouldercats$nextCarrierSearchTick;
    @Unique
    private boolean shouldercats$isScaredOfCarrier;

    @Inject(method = "canContinueToUse", at = @At("RETURN"), cancellable = true)
    private void shouldercats$stopSwoopNearCarrier(final CallbackInfoReturnable<Boolean> callbackInfo) {
        // Only a true vanilla result is overridden; a sweep that is already ending is left alone.
        if (!callbackInfo.getReturnValueZ()) {
            return;
        }

        Phantom phantom = shouldercats$getPhantom();
        // A search at tick 100 sets the next to 120, so ticks 101 to 120 reuse the cached flag and
        // tick 121 searches again.
        if (phantom.tickCount > this.shouldercats$nextCarrierSearchTick) {
            this.shouldercats$nextCarrierSearchTick = phantom.tickCount + 20;
            List<Player> carriers = ((EntityLevelAccessor) phantom).shouldercats$getLevel().getEntitiesOfClass(
                    Player.class,
                    phantom.getBoundingBox().inflate(16.0),
                    ShoulderCatProtectionAura::isActive
            );
            this.shouldercats$isScaredOfCarrier = !carriers.isEmpty();

            if (this.shouldercats$isScaredOfCarrier) {
                carriers.forEach(ShoulderCatSounds::playHiss);
            }
        }

        if (this.shouldercats$isScaredOfCarrier) {
            callbackInfo.setReturnValue(false);
        }
    }

    @Unique
    private Phantom shouldercats$getPhantom() {
        if (this.shouldercats$phantom != null) {
            return this.shouldercats$phantom;
        }

        // Takes the first declared field of Phantom type, skipping this mixin's own prefixed
        // fields so the cache field is not picked, and caches its value.
        for (Field field : this.getClass().getDeclaredFields()) {
            if (!field.getName().startsWith("shouldercats$") && Phantom.class.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    this.shouldercats$phantom = (Phantom) field.get(this);
                    return this.shouldercats$phantom;
                } catch (final IllegalAccessException exception) {
                    throw new IllegalStateException("Could not access the phantom sweep goal owner", exception);
                }
            }
        }

        throw new IllegalStateException("Could not resolve the phantom sweep goal owner");
    }
}
