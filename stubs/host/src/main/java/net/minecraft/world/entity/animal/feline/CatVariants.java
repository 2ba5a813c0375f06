// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.core.ClientAsset;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class CatVariants {
    public static final Holder.Reference<CatVariant> TABBY = get(Identifier.withDefaultNamespace("tabby"));
    public static final Holder.Reference<CatVariant> BLACK = get(Identifier.withDefaultNamespace("black"));
    public static final Holder.Reference<CatVariant> RED = get(Identifier.withDefaultNamespace("red"));
    public static final Holder.Reference<CatVariant> SIAMESE = get(Identifier.withDefaultNamespace("siamese"));
    public static final Holder.Reference<CatVariant> BRITISH_SHORTHAIR = get(Identifier.withDefaultNamespace("british_shorthair"));
    public static final Holder.Reference<CatVariant> CALICO = get(Identifier.withDefaultNamespace("calico"));
    public static final Holder.Reference<CatVariant> PERSIAN = get(Identifier.withDefaultNamespace("persian"));
    public static final Holder.Reference<CatVariant> RAGDOLL = get(Identifier.withDefaultNamespace("ragdoll"));
    public static final Holder.Reference<CatVariant> WHITE = get(Identifier.withDefaultNamespace("white"));
    public static final Holder.Reference<CatVariant> JELLIE = get(Identifier.withDefaultNamespace("jellie"));
    public static final Holder.Reference<CatVariant> ALL_BLACK = get(Identifier.withDefaultNamespace("all_black"));

    private CatVariants() {
    }

    /** The registered variant of that id, with its adult and baby textures. */
    public static Holder.Reference<CatVariant> get(Identifier id) {
        // Any id gives a fresh variant with textures derived from its path, where Minecraft reads
        // variants from its cat variant registry, in which an unknown id finds nothing.
        String path = "entity/cat/" + id.getPath();
        return new Holder.Reference<>(id, new CatVariant(
                new ClientAsset.ResourceTexture(Identifier.fromNamespaceAndPath(id.getNamespace(), path)),
                new ClientAsset.ResourceTexture(Identifier.fromNamespaceAndPath(id.getNamespace(), path + "_baby"))));
    }
}
