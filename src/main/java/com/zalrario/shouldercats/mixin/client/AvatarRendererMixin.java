/*
 * Adds shoulder cats to avatar rendering by hooking the avatar renderer in two places. When a
 * renderer is built, it appends a ShoulderCatLayer. Each time a render state is extracted, it
 * reads the texture path, collar colour id and baby flag for each shoulder from the avatar and
 * writes them into the render state through ShoulderCatRenderStateAccess. For the local player, a
 * shoulder with no stored texture takes its values from ShoulderCatsClient instead. Two static
 * flags make each log message appear only once per class load.
 */
package com.zalrario.shouldercats.mixin.client;

import com.zalrario.shouldercats.ShoulderCatsMod;
import com.zalrario.shouldercats.client.ShoulderCatLayer;
import com.zalrario.shouldercats.client.ShoulderCatRenderStateAccess;
import com.zalrario.shouldercats.client.ShoulderCatsClient;
import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.resources.Identifier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin extends LivingEntityRenderer<Avatar, AvatarRenderState, PlayerModel> {
	/**
	 * Used when a stored texture path is non-empty but Identifier.tryParse rejects it, so a
	 * malformed path still shows a cat.
	 */
	@Unique
	private static final Identifier SHOULDERCATS_DEFAULT_CAT_TEXTURE = Identifier.withDefaultNamespace("textures/entity/cat/tabby.png");
	/**
	 * Static so the message is logged once across every renderer instance, not once per
	 * constructed renderer.
	 */
	@Unique
	private static boolean shouldercats$loggedLayerAttach;
	@Unique
	private static boolean shouldercats$loggedRenderState;

	// Only present so the mixin class compiles against its superclass; never called.
	private AvatarRendererMixin(EntityRendererProvider.Context context, PlayerModel model, float shadowRadius) {
		super(context, model, shadowRadius);
	}

	/**
	 * TAIL injection means the constructor has finished its own setup before the shoulder layer is
	 * appended.
	 */
	@Inject(method = "<init>", at = @At("TAIL"))
	private void shouldercats$addShoulderCatLayer(EntityRendererProvider.Context context, boolean slimArms, CallbackInfo ci) {
		this.addLayer(new ShoulderCatLayer(this, context.getModelSet()));
		if (!shouldercats$loggedLayerAttach) {
			shouldercats$loggedLayerAttach = true;
			ShoulderCatsMod.LOGGER.info("Shoulder Cats added avatar shoulder cat render layer");
		}
	}

	@Inject(method = "extractRenderState", at = @At("TAIL"))
	private void shouldercats$extractShoulderCats(Avatar avatar, AvatarRenderState state, float partialTick, CallbackInfo ci) {
		// Both casts rely on the avatar and the render state carrying these interfaces; without
		// them this throws ClassCastException.
		CatShoulderDataHolder holder = (CatShoulderDataHolder) avatar;
		ShoulderCatRenderStateAccess access = (ShoulderCatRenderStateAccess) state;
		String leftTexture = holder.shouldercats$getLeftTexturePath();
		int leftCollar = holder.shouldercats$getLeftCollarColorId();
		boolean leftBaby = holder.shouldercats$isLeftBaby();
		String rightTexture = holder.shouldercats$getRightTexturePath();
		int rightCollar = holder.shouldercats$getRightCollarColorId();
		boolean rightBaby = holder.shouldercats$isRightBaby();
		Player localPlayer = Minecraft.getInstance().player;
		// Compares UUIDs to identify the local player. With no local player, such as before
		// joining a world, nothing falls back.
		boolean localRenderState = localPlayer != null && avatar.getUUID().equals(localPlayer.getUUID());
		// The local player falls back to the client-side snapshot until the server data arrives
		if (localRenderState) {
			// Each side falls back on its own. If the server sent a left cat but no right one,
			// only the right side takes the client values.
			if (leftTexture.isEmpty()) {
				leftTexture = ShoulderCatsClient.shouldercats$getLocalLeftTexturePath();
				leftCollar = ShoulderCatsClient.shouldercats$getLocalLeftCollarColorId();
				leftBaby = ShoulderCatsClient.shouldercats$isLocalLeftBaby();
			}

			if (rightTexture.isEmpty()) {
				rightTexture = ShoulderCatsClient.shouldercats$getLocalRightTexturePath();
				rightCollar = ShoulderCatsClient.shouldercats$getLocalRightCollarColorId();
				rightBaby = ShoulderCatsClient.shouldercats$isLocalRightBaby();
			}
		}

		// Fires only for the first local render state that has at least one cat.
		if (!shouldercats$loggedRenderState && localRenderState && (!leftTexture.isEmpty() || !rightTexture.isEmpty())) {
			shouldercats$loggedRenderState = true;
			ShoulderCatsMod.LOGGER.info(
				"Shoulder Cats extracted local render state: leftTexture={}, rightTexture={}, leftBaby={}, rightBaby={}",
				leftTexture,
				rightTexture,
				leftBaby,
				rightBaby
			);
		}

		access.shouldercats$setLeftShoulderCat(this.shouldercats$parseTexture(leftTexture), this.shouldercats$parseCollar(leftCollar), leftBaby);
		access.shouldercats$setRightShoulderCat(this.shouldercats$parseTexture(rightTexture), this.shouldercats$parseCollar(rightCollar), rightBaby);
	}

	/**
	 * An empty path returns null, which stands for no cat on that shoulder.
	 */
	private Identifier shouldercats$parseTexture(String texturePath) {
		if (texturePath.isEmpty()) {
			return null;
		}

		Identifier parsed = Identifier.tryParse(texturePath);
		return parsed != null ? parsed : SHOULDERCATS_DEFAULT_CAT_TEXTURE;
	}

	/**
	 * Any negative id returns null, meaning no collar. Ids from 0 upward are passed to
	 * DyeColor.byId.
	 */
	private DyeColor shouldercats$parseCollar(int collarColorId) {
		return collarColorId < 0 ? null : DyeColor.byId(collarColorId);
	}
}
