/*
 * Hooks the start of a cat's interaction with a player so that an allowed interaction moves the
 * cat onto the player's shoulder. When ShoulderCatHelper.canPickup refuses, or the server-side
 * tryShoulder fails, no result is set and the normal cat interaction runs.
 */
package com.zalrario.shouldercats.mixin;

import com.zalrario.shouldercats.shoulder.ShoulderCatHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Cat.class)
public abstract class CatMixin {
    @Inject(method = "mobInteract", at = @At("HEAD"), cancellable = true)
    private void shouldercats$pickupOntoShoulder(final Player player, final InteractionHand hand, final CallbackInfoReturnable<InteractionResult> callbackInfo) {
        // The cast goes through Object because the mixin class is not a Cat at compile time.
        final Cat cat = (Cat) (Object) this;
        if (!ShoulderCatHelper.canPickup(cat, player, hand)) {
            return;
        }

        // The client only reports success, which cancels the normal interaction there; the
        // shouldering itself is done on the server.
        if (player.level().isClientSide()) {
            callbackInfo.setReturnValue(InteractionResult.SUCCESS);
            return;
        }

        if (player instanceof final ServerPlayer serverPlayer && ShoulderCatHelper.tryShoulder(cat, serverPlayer)) {
            callbackInfo.setReturnValue(InteractionResult.SUCCESS_SERVER);
        }
    }
}
