/*
 * Stores a per-shoulder cat snapshot (texture path, collar color id, baby flag and name), with
 * each side set in one call; whether a side holds a cat is judged by its texture path alone.
 */
package com.zalrario.shouldercats.shoulder;

public interface CatShoulderDataHolder {
    String shouldercats$getLeftTexturePath();

    int shouldercats$getLeftCollarColorId();

    boolean shouldercats$isLeftBaby();

    String shouldercats$getLeftName();

    String shouldercats$getRightTexturePath();

    int shouldercats$getRightCollarColorId();

    boolean shouldercats$isRightBaby();

    String shouldercats$getRightName();

    void shouldercats$setLeftSnapshot(String texturePath, int collarColorId, boolean baby, String name);

    void shouldercats$setRightSnapshot(String texturePath, int collarColorId, boolean baby, String name);

    /**
     * A side is occupied when its texture path is non-empty; a null path would throw here.
     */
    default boolean shouldercats$hasLeftCat() {
        return !shouldercats$getLeftTexturePath().isEmpty();
    }

    default boolean shouldercats$hasRightCat() {
        return !shouldercats$getRightTexturePath().isEmpty();
    }

    /**
     * True unless both sides hold a cat.
     */
    default boolean shouldercats$hasOpenCatShoulder() {
        return !shouldercats$hasLeftCat() || !shouldercats$hasRightCat();
    }
}
