/*
 * Draws a dragnpets:o_cat stored in a player's shoulder tag using that entity type's own renderer.
 * Each player gets a weakly keyed RenderPair holding one cached entity per shoulder. RenderState
 * rebuilds its entity when the level changes and reloads it only when the tag differs from its
 * snapshot, so an unchanged shoulder reuses one entity across frames.
 */
package com.zalrario.shouldercats.compat.dragnpets.client;

import com.zalrario.shouldercats.ShoulderCatsMod;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public final class DragNPetsClientCompat {
	private static final float FORWARD_OFFSET = 0.05F;
	private static final float ADULT_EXTRA_FORWARD_OFFSET = 0.025F;
	/**
	 * Weak keys let a player's cached cats go away once nothing else holds that player.
	 */
	private static final Map<AbstractClientPlayer, RenderPair> RENDER_CATS = Collections.synchronizedMap(new WeakHashMap<>());
	private static boolean loggedRenderer;

	private DragNPetsClientCompat() {
	}

	public static boolean renderShoulderCat(
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			AbstractClientPlayer player,
			boolean left,
			float partialTick) {
		CompoundTag tag = left ? player.m_36331_() : player.m_36332_();
		// Returns false without drawing when the tag is empty by m_128456_ or its id is another
		// entity type.
		if (tag.m_128456_() || !"dragnpets:o_cat".equals(tag.m_128461_("id"))) {
			return false;
		}

		RenderPair pair = RENDER_CATS.computeIfAbsent(player, ignored -> new RenderPair());
		RenderState state = left ? pair.left : pair.right;
		Entity cat = state.resolve(player.m_9236_(), tag);
		if (cat == null) {
			throw new IllegalStateException("Could not create the DragN's Pets shoulder cat");
		}

		// Each frame resets the reused cat from the player before drawing, so values set on an
		// earlier frame or by a tag load do not carry over.
		cat.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
		cat.m_146926_(0.0F);
		cat.m_146922_(0.0F);
		cat.f_19860_ = 0.0F;
		cat.f_19859_ = 0.0F;
		if (cat instanceof LivingEntity living) {
			living.f_20883_ = 0.0F;
			living.f_20884_ = 0.0F;
			living.f_20885_ = 0.0F;
			living.f_20886_ = 0.0F;
		}
		cat.f_19797_ = player.f_19797_;
		cat.m_20334_(0.0D, 0.0D, 0.0D);
		if (cat instanceof TamableAnimal tamable) {
			tamable.m_21837_(true);
			tamable.m_21839_(true);
		}

		EntityRenderer<? super Entity> renderer = Minecraft.m_91087_().m_91290_().m_114382_(cat);
		// For example, the offset stays 0.05 when m_6162_ is true and becomes 0.05 + 0.025 = 0.075
		// otherwise.
		float forwardOffset = FORWARD_OFFSET;
		if (cat instanceof TamableAnimal tamable && !tamable.m_6162_()) {
			forwardOffset += ADULT_EXTRA_FORWARD_OFFSET;
		}

		// The steps apply in order, each within the frame left by the one before: flip X and Y,
		// move 1.5 along Y and back by the offset, then turn 180 degrees.
		poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
		poseStack.m_252880_(0.0F, -1.5F, -forwardOffset);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
		renderer.m_7392_(cat, 0.0F, partialTick, poseStack, buffer, packedLight);
		// The flag is a plain static, so the message is logged once per run.
		if (!loggedRenderer) {
			loggedRenderer = true;
			ShoulderCatsMod.LOGGER.info("Carry Cats enabled DragN's GeckoLib cat model, texture layers, and sitting animation on shoulders");
		}
		return true;
	}

	private static final class RenderPair {
		private final RenderState left = new RenderState();
		private final RenderState right = new RenderState();
	}

	private static final class RenderState {
		private Entity entity;
		private Level level;
		private CompoundTag snapshot;

		private Entity resolve(Level currentLevel, CompoundTag tag) {
			// The snapshot is cleared so the following check loads the tag into the new entity at
			// once.
			if (entity == null || level != currentLevel) {
				EntityType<?> type = EntityType.m_20632_("dragnpets:o_cat")
						.orElseThrow(() -> new IllegalStateException("DragN's Pets cat entity type is missing"));
				entity = type.m_20615_(currentLevel);
				level = currentLevel;
				snapshot = null;
			}
			// Reload the entity only when the shoulder tag has changed
			if (entity != null && !tag.equals(snapshot)) {
				CompoundTag loadTag = tag.m_6426_();
				entity.m_20258_(loadTag);
				snapshot = tag.m_6426_();
			}
			return entity;
		}
	}
}
