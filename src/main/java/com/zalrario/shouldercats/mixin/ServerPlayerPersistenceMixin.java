package com.zalrario.shouldercats.mixin;

import com.zalrario.shouldercats.shoulder.ShoulderCatStorageAccess;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Copies the stored shoulder cats from the old player object to the new one at the end of
 * restoreFrom, so they survive the player being replaced.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerPersistenceMixin {
    @Inject(method = "restoreFrom", at = @At("TAIL"))
    private void shouldercats$restoreStoredCats(ServerPlayer previousPlayer, boolean keepEverything, CallbackInfo ci) {
        // Both objects must carry the storage mixin; otherwise nothing is copied.
        if ((Object) this instanceof ShoulderCatStorageAccess current && previousPlayer instanceof ShoulderCatStorageAccess previous) {
            // Copies are stored so the new player does not share a tag with the discarded one.
            current.shouldercats$setStoredLeftCat(previous.shouldercats$getStoredLeftCat().copy());
            current.shouldercats$setStoredRightCat(previous.shouldercats$getStoredRightCat().copy());
        }
    }
}
