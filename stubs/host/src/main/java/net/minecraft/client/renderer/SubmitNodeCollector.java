// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.Model;
import org.joml.Matrix4f;

/** Collects what a frame draws; the stand-in host keeps each submitted model instead of drawing it. */
public class SubmitNodeCollector {
    public final List<SubmittedModel> submittedModels = new ArrayList<>();

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int light, int overlay,
            int outlineColor, Object crumblingOverlay) {
        submitModel(model, state, poseStack, renderType, light, overlay, -1, null, outlineColor, crumblingOverlay);
    }

    /** A tint of -1 is untinted white. */
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int light, int overlay,
            int tintColor, Object sprite, int outlineColor, Object crumblingOverlay) {
        submittedModels.add(new SubmittedModel(model, state, new Matrix4f(poseStack.pose()), renderType, light, overlay, tintColor, outlineColor));
    }

    public record SubmittedModel(Model<?> model, Object state, Matrix4f pose, RenderType renderType, int light, int overlay,
            int tintColor, int outlineColor) {
    }
}
