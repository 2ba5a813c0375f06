/*
 * Declares accessors for a player's two stored shoulder cats, each held as a compound tag, plus
 * the save keys used for them. An empty tag means that shoulder holds no cat, and the default
 * checks derive open and occupied shoulders from that alone.
 */
package com.zalrario.shouldercats.shoulder;

import net.minecraft.nbt.CompoundTag;

public interface ShoulderCatStorageAccess {
    String PERSISTED_LEFT_CAT_KEY = "CarryCatsStoredLeftCat";
    String PERSISTED_RIGHT_CAT_KEY = "CarryCatsStoredRightCat";

    CompoundTag shouldercats$getStoredLeftCat();

    CompoundTag shouldercats$getStoredRightCat();

    void shouldercats$setStoredLeftCat(CompoundTag storedLeftCat);

    void shouldercats$setStoredRightCat(CompoundTag storedRightCat);

    default boolean shouldercats$hasOpenStoredCatShoulder() {
        return shouldercats$getStoredLeftCat().isEmpty() || shouldercats$getStoredRightCat().isEmpty();
    }

    default boolean shouldercats$hasStoredLeftCat() {
        return !shouldercats$getStoredLeftCat().isEmpty();
    }

    default boolean shouldercats$hasStoredRightCat() {
        return !shouldercats$getStoredRightCat().isEmpty();
    }
}
