/*
 * Adds a left and a right shoulder-cat slot to each avatar render state and exposes them through
 * ShoulderCatRenderStateAccess. Each slot holds a texture, a collar colour and a baby flag, which
 * one setter writes together and separate getters read back. Until a setter runs, the textures and
 * colours are null and the baby flags are false.
 */
package com.zalrario.shouldercats.mixin.client;

import com.zalrario.shouldercats.client.ShoulderCatRenderStateAccess;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(AvatarRenderState.class)
public abstract class AvatarRenderStateMixin implements ShoulderCatRenderStateAccess {
    /**
     * The left slot's three fields hold whatever the last shouldercats$setLeftShoulderCat call
     * passed, null included.
     */
    @Unique
    private Identifier shouldercats$leftTexture;
    @Unique
    private DyeColor shouldercats$leftCollarColor;
    @Unique
    private boolean shouldercats$leftBaby;
    /**
     * The right slot mirrors the left one and is written only by shouldercats$setRightShoulderCat.
     */
    @Unique
    private Identifier shouldercats$rightTexture;
    @Unique
    private DyeColor shouldercats$rightCollarColor;
    @Unique
    private boolean shouldercats$rightBaby;

    @Override
    public Identifier shouldercats$getLeftTexture() {
        return this.shouldercats$leftTexture;
    }

    @Override
    public DyeColor shouldercats$getLeftCollarColor() {
        return this.shouldercats$leftCollarColor;
    }

    @Override
    public boolean shouldercats$isLeftBaby() {
        return this.shouldercats$leftBaby;
    }

    @Override
    public Identifier shouldercats$getRightTexture() {
        return this.shouldercats$rightTexture;
    }

    @Override
    public DyeColor shouldercats$getRightCollarColor() {
        return this.shouldercats$rightCollarColor;
    }

    @Override
    public boolean shouldercats$isRightBaby() {
        return this.shouldercats$rightBaby;
    }

    /**
     * All three fields are assigned in one call, so a reader never sees one call's texture paired
     * with another call's colour; nothing here clears them between uses.
     */
    @Override
    public void shouldercats$setLeftShoulderCat(Identifier texture, DyeColor collarColor, boolean baby) {
        this.shouldercats$leftTexture = texture;
        this.shouldercats$leftCollarColor = collarColor;
        this.shouldercats$leftBaby = baby;
    }

    @Override
    public void shouldercats$setRightShoulderCat(Identifier texture, DyeColor collarColor, boolean baby) {
        this.shouldercats$rightTexture = texture;
        this.shouldercats$rightCollarColor = collarColor;
        this.shouldercats$rightBaby = baby;
    }
}
