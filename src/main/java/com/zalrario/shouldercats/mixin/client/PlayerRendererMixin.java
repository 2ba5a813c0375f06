/*
 * Adds a ShoulderCatLayer to class_1007 when it is built. After method_62604 runs, it copies the
 * left and right shoulder cat data from the player into the render state, turning each stored path
 * and collar id into a class_2960 or class_1767 value, or null.
 */
package com.zalrario.shouldercats.mixin.client;

import com.zalrario.shouldercats.client.ShoulderCatLayer;
import com.zalrario.shouldercats.client.ShoulderCatRenderStateAccess;
import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_1767;
import net.minecraft.class_2960;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerRendererMixin extends class_922<class_742, class_10055, class_591> {

	/**
	 * Exists only so the class compiles as a subclass of class_922; it passes its three arguments
	 * to that super constructor.
	 */
	private PlayerRendererMixin(class_5617.class_5618 context, class_591 model, float shadowRadius) {
		super(context, model, shadowRadius);
	}

	/**
	 * TAIL runs this after the target constructor's body has finished; the slimArms flag is not
	 * used here.
	 */
	@Inject(method = "<init>", at = @At("TAIL"))
	private void shouldercats$addShoulderCatLayer(class_5617.class_5618 context, boolean slimArms, CallbackInfo ci) {
		this.method_4046(new ShoulderCatLayer(this, context.method_32170()));
	}

	@Inject(method = "method_62604", at = @At("TAIL"))
	private void shouldercats$extractShoulderCats(class_742 player, class_10055 state, float partialTick, CallbackInfo ci) {
		// Both casts need the runtime objects to implement these interfaces, otherwise a
		// ClassCastException is thrown.
		CatShoulderDataHolder holder = (CatShoulderDataHolder) player;
		ShoulderCatRenderStateAccess access = (ShoulderCatRenderStateAccess) state;
		access.shouldercats$setLeftShoulderCat(shouldercats$parseTexture(holder.shouldercats$getLeftTexturePath()),
				shouldercats$parseCollar(holder.shouldercats$getLeftCollarColorId()), holder.shouldercats$isLeftBaby(),
				holder.shouldercats$getLeftName());
		access.shouldercats$setRightShoulderCat(shouldercats$parseTexture(holder.shouldercats$getRightTexturePath()),
				shouldercats$parseCollar(holder.shouldercats$getRightCollarColorId()), holder.shouldercats$isRightBaby(),
				holder.shouldercats$getRightName());
	}

	// An empty path means no cat on that shoulder.
	private class_2960 shouldercats$parseTexture(String texturePath) {
		// For example, an empty string yields null, while any other path goes to method_12829.
		return texturePath.isEmpty() ? null : class_2960.method_12829(texturePath);
	}

	// A negative id means the cat has no collar.
	private class_1767 shouldercats$parseCollar(int collarColorId) {
		// For example, -1 yields null, and 0 goes to method_7791(0).
		return collarColorId < 0 ? null : class_1767.method_7791(collarColorId);
	}
}
