/*
 * Draws up to two sitting cats on a player's shoulders as an extra layer of the player renderer.
 * submit reads each shoulder's texture, collar color and baby flag from the avatar render state
 * and calls submitOnShoulder for every side that has a texture. submitOnShoulder moves the pose
 * stack onto that shoulder and builds a cat render state that copies the player's animation
 * values. It then submits the adult or baby body model and, when a collar color is set, a
 * dye-tinted collar layer. The four models are baked once in the constructor and reused for every
 * frame and both shoulders.
 */
package com.zalrario.shouldercats.client;

import com.zalrario.shouldercats.shoulder.ShoulderCatHelper;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.SharedConstants;
import net.minecraft.client.model.animal.feline.AbstractFelineModel;
import net.minecraft.client.model.animal.feline.AdultCatModel;
import net.minecraft.client.model.animal.feline.BabyCatModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.CatRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;

public class ShoulderCatLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private static final Identifier CAT_COLLAR_LOCATION = Identifier.withDefaultNamespace("textures/entity/cat/cat_collar.png");
    private static final float CAT_MODEL_SCALE = 1.0F;
    private static final float CAT_MODEL_Y_OFFSET = 0.0F;
    // Extra Z shift applied to kittens when the newer baby cat model is in use.
    private static final float BABY_CAT_26_1_FORWARD_OFFSET = -0.15F;
    /**
     * Adult and baby cats each use a body and collar pair baked from separate layers, and the baby
     * flag picks which pair is drawn.
     */
    private final AdultCatModel baseModel;
    private final AdultCatModel collarModel;
    private final BabyCatModel babyBaseModel;
    private final BabyCatModel babyCollarModel;

    public ShoulderCatLayer(final RenderLayerParent<AvatarRenderState, PlayerModel> renderLayerParent, final EntityModelSet modelSet) {
        super(renderLayerParent);
        this.baseModel = new AdultCatModel(modelSet.bakeLayer(ModelLayers.CAT));
        this.collarModel = new AdultCatModel(modelSet.bakeLayer(ModelLayers.CAT_COLLAR));
        this.babyBaseModel = new BabyCatModel(modelSet.bakeLayer(ModelLayers.CAT_BABY));
        this.babyCollarModel = new BabyCatModel(modelSet.bakeLayer(ModelLayers.CAT_BABY_COLLAR));
    }

    @Override
    public void submit(final PoseStack poseStack, final SubmitNodeCollector collector, final int packedLight, final AvatarRenderState state, final float yRot, final float xRot) {
        // The cast assumes the avatar render state implements ShoulderCatRenderStateAccess; if it
        // does not, Java throws ClassCastException here.
        final ShoulderCatRenderStateAccess access = (ShoulderCatRenderStateAccess) state;
        // A null texture means that shoulder is empty and is skipped, so a player with one cat
        // gets one submission; the left side is drawn first, with left=true choosing its side of
        // the pose.
        if (access.shouldercats$getLeftTexture() != null) {
            this.submitOnShoulder(poseStack, collector, packedLight, state, access.shouldercats$getLeftTexture(), access.shouldercats$getLeftCollarColor(), access.shouldercats$isLeftBaby(), true);
        }

        if (access.shouldercats$getRightTexture() != null) {
            this.submitOnShoulder(poseStack, collector, packedLight, state, access.shouldercats$getRightTexture(), access.shouldercats$getRightCollarColor(), access.shouldercats$isRightBaby(), false);
        }
    }

    private void submitOnShoulder(final PoseStack poseStack, final SubmitNodeCollector collector, final int packedLight, final AvatarRenderState avatarState, final Identifier texture, final DyeColor collarColor, final boolean baby, final boolean left) {
        // The push and pop around the shoulder transforms make each call leave the stack as it
        // found it, so the second cat and later layers start from the player's pose again.
        poseStack.pushPose();
        this.shouldercats$applyCatShoulderPose(poseStack, avatarState.isCrouching, left, baby);
        // Each shoulder gets a fresh cat state that copies the player's tick count, walk animation
        // and head and body rotations, so the cat's model animates in step with its carrier.
        CatRenderState catState = new CatRenderState();
        catState.ageInTicks = avatarState.ageInTicks;
        catState.walkAnimationPos = avatarState.walkAnimationPos;
        catState.walkAnimationSpeed = avatarState.walkAnimationSpeed;
        catState.xRot = avatarState.xRot;
        catState.yRot = avatarState.yRot;
        catState.bodyRot = avatarState.bodyRot;
        catState.scale = CAT_MODEL_SCALE;
        // Kittens render at half size through ageScale, and isSitting always puts the model in its
        // sitting pose.
        catState.ageScale = baby ? 0.5F : 1.0F;
        catState.texture = texture;
        catState.isSitting = true;
        catState.collarColor = collarColor;
        AbstractFelineModel<CatRenderState> model = baby ? this.babyBaseModel : this.baseModel;
        AbstractFelineModel<CatRenderState> collar = baby ? this.babyCollarModel : this.collarModel;
        // Passes NO_COLLAR as the collar id when there is no collar, matching the unset default the
        // synced player data uses.
        Object cat = EntityFeatureCompat.prepareShoulderCat(null, left, baby, "", collarColor == null ? ShoulderCatHelper.NO_COLLAR : collarColor.getId(), texture.toString());
        // The try-with-resources block closes the pushed scope after both submissions, even if one
        // of them throws.
        try (EntityFeatureCompat.Scope ignored = EntityFeatureCompat.pushShoulderCat(cat, catState)) {
            collector.submitModel(model, catState, poseStack, model.renderType(texture), packedLight, OverlayTexture.NO_OVERLAY, avatarState.outlineColor, null);
            // The collar is drawn only when a color is set; one shared collar texture is tinted by
            // the dye's diffuse color.
            if (collarColor != null) {
                coloredCutoutModelCopyLayerRender(collar, CAT_COLLAR_LOCATION, poseStack, collector, packedLight, catState, collarColor.getTextureDiffuseColor(), avatarState.outlineColor);
            }
        }

        poseStack.popPose();
    }

    private void shouldercats$applyCatShoulderPose(final PoseStack poseStack, final boolean isCrouching, final boolean left, final boolean baby) {
        // Moves 0.41 to the left or right, down 1.32 (1.08 when crouching, so 0.24 higher), and
        // 0.18 along Z, then turns 14 degrees about Y, one way per side; the rotation follows the
        // move, so it pivots at the shoulder point.
        poseStack.translate((left ? 0.41F : -0.41F), (isCrouching ? -1.08F : -1.32F), 0.18F);
        poseStack.mulPose(Axis.YP.rotationDegrees(left ? 14.0F : -14.0F));
        // Kittens are shifted a further 0.15 along negative Z, but only when the running game
        // reports one of the listed version names.
        if (baby && shouldercats$usesNewBabyModel()) {
            poseStack.translate(0.0F, 0.0F, BABY_CAT_26_1_FORWARD_OFFSET);
        }
        poseStack.translate(0.0F, CAT_MODEL_Y_OFFSET, 0.0F);
        poseStack.scale(CAT_MODEL_SCALE, CAT_MODEL_SCALE, CAT_MODEL_SCALE);
    }

    private static boolean shouldercats$usesNewBabyModel() {
        // Matches the running game's version name exactly against a fixed list; any other name,
        // later ones included, gives false.
        final String version = SharedConstants.getCurrentVersion().name();
        return "26.1.1".equals(version) || "26.1.2".equals(version) || "26.2".equals(version);
    }
}
