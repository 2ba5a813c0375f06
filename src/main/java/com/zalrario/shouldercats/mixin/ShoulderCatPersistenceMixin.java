/*
 * Persists the player's two stored shoulder cats in the player's save data. Once the player's own
 * fields have been written or read, each side's compound tag is written under its own key, or read
 * back from it. An empty stored cat is saved as an absent key, and a missing or non-compound key
 * loads as an empty tag, so an empty tag means no cat in both directions.
 */
package com.zalrario.shouldercats.mixin;

import com.zalrario.shouldercats.shoulder.ShoulderCatStorageAccess;

import net.minecraft.world.entity.player.Player;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class ShoulderCatPersistenceMixin {
    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void shouldercats$saveStoredCats(CompoundTag output, CallbackInfo ci) {
        if ((Object) this instanceof ShoulderCatStorageAccess storage) {
            shouldercats$writeTag(output, ShoulderCatStorageAccess.PERSISTED_LEFT_CAT_KEY, storage.shouldercats$getStoredLeftCat());
            shouldercats$writeTag(output, ShoulderCatStorageAccess.PERSISTED_RIGHT_CAT_KEY, storage.shouldercats$getStoredRightCat());
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void shouldercats$loadStoredCats(CompoundTag input, CallbackInfo ci) {
        if ((Object) this instanceof ShoulderCatStorageAccess storage) {
            storage.shouldercats$setStoredLeftCat(shouldercats$readTag(input, ShoulderCatStorageAccess.PERSISTED_LEFT_CAT_KEY));
            storage.shouldercats$setStoredRightCat(shouldercats$readTag(input, ShoulderCatStorageAccess.PERSISTED_RIGHT_CAT_KEY));
        }
    }

    private static void shouldercats$writeTag(CompoundTag output, String key, CompoundTag storedCat) {
        // An empty tag removes the key instead of writing an empty compound, so the key is absent
        // whenever that shoulder is empty.
        if (storedCat.isEmpty()) {
            output.remove(key);
            return;
        }

        // Writes a copy, so later changes to the live stored tag do not alter the saved data.
        output.put(key, storedCat.copy());
    }

    private static CompoundTag shouldercats$readTag(CompoundTag input, String key) {
        Tag value = input.get(key);
        // Either no tag or a tag of another type under the key yields a fresh empty tag, which the
        // storage getters treat as no cat.
        return value instanceof CompoundTag compound ? compound.copy() : new CompoundTag();
    }
}
