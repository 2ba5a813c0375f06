// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client.model.geom;

/** A baked model: here, only the layer it was baked from. */
public record ModelPart(ModelLayerLocation layer) {
}
