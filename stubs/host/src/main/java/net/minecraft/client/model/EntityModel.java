// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<S extends EntityRenderState> extends Model<S> {
    protected EntityModel(ModelPart root) {
        super(root);
    }
}
