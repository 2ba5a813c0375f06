// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;

public class CatRenderState extends LivingEntityRenderState {
    public Identifier texture;
    public boolean isSitting;
    public DyeColor collarColor;
}
