package com.zalrario.shouldercats.mixin;

import com.zalrario.shouldercats.shoulder.ShoulderCatStorageAccess;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Copies the stored shoulder cats from the old player object to the new one at the end of
 * method_14203, so they survive the player being replaced.
 */
@Mixin(class_3222.class)
public abstract class ServerPlayerPersistenceMixin {
    @Inject(method = "method_14203", at = @At("TAIL"))
    private void shouldercats$restoreStoredCats(class_3222 previousPlayer, boolean keepEverything, CallbackInfo ci) {
        // Both objects must carry the storage mixin; otherwise nothing is copied.
        if ((Object) this instanceof ShoulderCatStorageAccess current && previousPlayer instanceof ShoulderCatStorageAccess previous) {
            // Copies are stored so the new player does not share a tag with the discarded one.
            current.shouldercats$setStoredLeftCat(previous.shouldercats$getStoredLeftCat().method_10553());
            current.shouldercats$setStoredRightCat(previous.shouldercats$getStoredRightCat().method_10553());
        }
    }
}
