// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client.model.geom;

public class EntityModelSet {
    /**
     * Any layer bakes here; the game throws for an unregistered one.
     */
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        return new ModelPart(layer);
    }
}
