// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.core.ClientAsset;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class CatVariants {
    private CatVariants() {
    }

    /** The registered variant of that id, with its adult and baby textures. */
    public static Holder.Reference<CatVariant> get(Identifier id) {
        String path = "entity/cat/" + id.getPath();
        return new Holder.Reference<>(id, new CatVariant(
                new ClientAsset.ResourceTexture(Identifier.fromNamespaceAndPath(id.getNamespace(), path)),
                new ClientAsset.ResourceTexture(Identifier.fromNamespaceAndPath(id.getNamespace(), path + "_baby"))));
    }
}
