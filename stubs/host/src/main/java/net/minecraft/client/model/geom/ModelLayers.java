// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation CAT = create("cat", "main");
    public static final ModelLayerLocation CAT_COLLAR = create("cat", "collar");
    public static final ModelLayerLocation CAT_BABY = create("cat_baby", "main");
    public static final ModelLayerLocation CAT_BABY_COLLAR = create("cat_baby", "collar");
    public static final ModelLayerLocation PLAYER = create("player", "main");
    public static final ModelLayerLocation PLAYER_SLIM = create("player_slim", "main");

    private ModelLayers() {
    }

    private static ModelLayerLocation create(String model, String layer) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(model), layer);
    }
}
