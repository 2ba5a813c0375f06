package com.zalrario.shouldercats.shoulder;

import net.minecraft.class_2487;

/**
 * Storage for each shoulder. An empty compound means no cat is on that shoulder, and getters are
 * expected never to return null.
 */
public interface ShoulderCatStorageAccess {
    /**
     * These strings are the saved tag keys; renaming them would lose stored cats in existing
     * saves.
     */
    String PERSISTED_LEFT_CAT_KEY = "CarryCatsStoredLeftCat";
    String PERSISTED_RIGHT_CAT_KEY = "CarryCatsStoredRightCat";

    class_2487 shouldercats$getStoredLeftCat();

    class_2487 shouldercats$getStoredRightCat();

    void shouldercats$setStoredLeftCat(class_2487 storedLeftCat);

    void shouldercats$setStoredRightCat(class_2487 storedRightCat);

    /**
     * True when at least one shoulder is empty, meaning another cat can still be stored.
     */
    default boolean shouldercats$hasOpenStoredCatShoulder() {
        return shouldercats$getStoredLeftCat().method_33133() || shouldercats$getStoredRightCat().method_33133();
    }

    default boolean shouldercats$hasStoredLeftCat() {
        return !shouldercats$getStoredLeftCat().method_33133();
    }

    default boolean shouldercats$hasStoredRightCat() {
        return !shouldercats$getStoredRightCat().method_33133();
    }
}
