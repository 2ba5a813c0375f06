// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;

/** How a model is drawn: here, only the texture it is drawn with. */
public record RenderType(String name, Identifier texture) {
    public static RenderType entityCutoutNoCull(Identifier texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }
}
