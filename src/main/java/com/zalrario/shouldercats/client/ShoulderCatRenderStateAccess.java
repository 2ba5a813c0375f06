/*
 * Exposes per-shoulder cat data carried on a player render state: a texture, a collar color and a
 * baby flag for each side. ShoulderCatLayer reads it through a cast, and a null texture marks an
 * empty shoulder.
 */
package com.zalrario.shouldercats.client;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;

public interface ShoulderCatRenderStateAccess {
    Identifier shouldercats$getLeftTexture();

    DyeColor shouldercats$getLeftCollarColor();

    boolean shouldercats$isLeftBaby();

    Identifier shouldercats$getRightTexture();

    DyeColor shouldercats$getRightCollarColor();

    boolean shouldercats$isRightBaby();

    void shouldercats$setLeftShoulderCat(Identifier texture, DyeColor collarColor, boolean isBaby);

    void shouldercats$setRightShoulderCat(Identifier texture, DyeColor collarColor, boolean isBaby);
}
