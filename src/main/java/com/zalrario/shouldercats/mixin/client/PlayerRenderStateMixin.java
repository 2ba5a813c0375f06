/*
 * Stores per-shoulder cat data on the game's player render state, so one part of the client can
 * record which cat sits on each shoulder and another can read it back. Each side holds a texture,
 * collar colour, baby flag and name, and each getter returns what the latest setter for that side
 * stored.
 */
package com.zalrario.shouldercats.mixin.client;

import com.zalrario.shouldercats.client.ShoulderCatRenderStateAccess;

import net.minecraft.client.renderer.entity.state.PlayerRenderState;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Mixin merges this class into PlayerRenderState, so a PlayerRenderState instance can be cast to
 * ShoulderCatRenderStateAccess.
 */
@Mixin(PlayerRenderState.class)
public abstract class PlayerRenderStateMixin implements ShoulderCatRenderStateAccess {
    @Unique private ResourceLocation shouldercats$leftTexture;
    @Unique private DyeColor shouldercats$leftCollarColor;
    @Unique private boolean shouldercats$leftBaby;
    /**
     * Starts empty, not null, so the name getter returns a string before any setter call.
     */
    @Unique private String shouldercats$leftName = "";

    @Unique private ResourceLocation shouldercats$rightTexture;
    @Unique private DyeColor shouldercats$rightCollarColor;
    @Unique private boolean shouldercats$rightBaby;
    @Unique private String shouldercats$rightName = "";

    @Override
    public ResourceLocation shouldercats$getLeftTexture() {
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
    public String shouldercats$getLeftName() {
        return this.shouldercats$leftName;
    }

    @Override
    public ResourceLocation shouldercats$getRightTexture() {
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

    @Override
    public String shouldercats$getRightName() {
        return this.shouldercats$rightName;
    }

    @Override
    public void shouldercats$setLeftShoulderCat(ResourceLocation texture, DyeColor collarColor, boolean baby, String name) {
        this.shouldercats$leftTexture = texture;
        this.shouldercats$leftCollarColor = collarColor;
        this.shouldercats$leftBaby = baby;
        this.shouldercats$leftName = name;
    }

    @Override
    public void shouldercats$setRightShoulderCat(ResourceLocation texture, DyeColor collarColor, boolean baby, String name) {
        this.shouldercats$rightTexture = texture;
        this.shouldercats$rightCollarColor = collarColor;
        this.shouldercats$rightBaby = baby;
        this.shouldercats$rightName = name;
    }
}
