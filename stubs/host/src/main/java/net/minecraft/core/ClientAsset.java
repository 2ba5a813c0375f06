// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    /** An asset id such as minecraft:entity/cat/black and its texture minecraft:textures/entity/cat/black.png. */
    record ResourceTexture(Identifier id, Identifier texturePath) implements ClientAsset {
        public ResourceTexture(Identifier id) {
            this(id, Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/" + id.getPath() + ".png"));
        }
    }
}
