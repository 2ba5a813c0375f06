// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client.model.animal.feline;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.CatRenderState;

public abstract class AbstractFelineModel<S extends CatRenderState> extends EntityModel<S> {
    protected AbstractFelineModel(ModelPart root) {
        super(root);
    }
}
