// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.Identifier;

public abstract class Model<S> {
    /**
     * root is dropped here; the game keeps it.
     */
    protected Model(ModelPart root) {
    }

    public RenderType renderType(Identifier texture) {
        return RenderType.entityCutoutNoCull(texture);
    }
}
