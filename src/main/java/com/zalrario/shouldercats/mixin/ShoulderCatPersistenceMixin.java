package com.zalrario.shouldercats.mixin;

import com.zalrario.shouldercats.shoulder.ShoulderCatStorageAccess;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2520;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Writes and reads the stored shoulder cats as part of the player's saved tag.
 */
@Mixin(class_1657.class)
public abstract class ShoulderCatPersistenceMixin {
    @Inject(method = "method_5652", at = @At("TAIL"))
    private void shouldercats$saveStoredCats(class_2487 output, CallbackInfo ci) {
        // Runs at TAIL so these keys are added after the rest of the player data has been written.
        if ((Object) this instanceof ShoulderCatStorageAccess storage) {
            shouldercats$writeTag(output, ShoulderCatStorageAccess.PERSISTED_LEFT_CAT_KEY, storage.shouldercats$getStoredLeftCat());
            shouldercats$writeTag(output, ShoulderCatStorageAccess.PERSISTED_RIGHT_CAT_KEY, storage.shouldercats$getStoredRightCat());
        }
    }

    @Inject(method = "method_5749", at = @At("TAIL"))
    private void shouldercats$loadStoredCats(class_2487 input, CallbackInfo ci) {
        // A missing or non-compound key loads as an empty tag, so older saves without these keys
        // load with both shoulders empty.
        if ((Object) this instanceof ShoulderCatStorageAccess storage) {
            storage.shouldercats$setStoredLeftCat(shouldercats$readTag(input, ShoulderCatStorageAccess.PERSISTED_LEFT_CAT_KEY));
            storage.shouldercats$setStoredRightCat(shouldercats$readTag(input, ShoulderCatStorageAccess.PERSISTED_RIGHT_CAT_KEY));
        }
    }

    /**
     * An empty cat removes the key rather than writing an empty compound, so a shoulder that was
     * cleared does not keep its old saved value.
     */
    private static void shouldercats$writeTag(class_2487 output, String key, class_2487 storedCat) {
        if (storedCat.method_33133()) {
            output.method_10551(key);
            return;
        }

        output.method_10566(key, storedCat.method_10553());
    }

    private static class_2487 shouldercats$readTag(class_2487 input, String key) {
        class_2520 value = input.method_10580(key);
        // Returns a copy, so later edits to the stored cat do not change the input tag.
        return value instanceof class_2487 compound ? compound.method_10553() : new class_2487();
    }
}
