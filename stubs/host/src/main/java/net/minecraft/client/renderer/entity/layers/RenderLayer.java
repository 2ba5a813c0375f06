// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public abstract class RenderLayer<S extends EntityRenderState, M extends EntityModel<? super S>> {
    /**
     * The parent renderer is dropped, unlike the real layer, which keeps it for getParentModel.
     */
    public RenderLayer(RenderLayerParent<S, M> renderer) {
    }

    /** Submits the model again with another texture, tinted with the colour. */
    protected static <S extends LivingEntityRenderState> void coloredCutoutModelCopyLayerRender(Model<? super S> model, Identifier texture,
            PoseStack poseStack, SubmitNodeCollector collector, int light, S state, int color, int outlineColor) {
        collector.submitModel(model, state, poseStack, RenderType.entityCutoutNoCull(texture), light, OverlayTexture.NO_OVERLAY, color, null,
                outlineColor, null);
    }

    public abstract void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, S state, float yRot, float xRot);
}
