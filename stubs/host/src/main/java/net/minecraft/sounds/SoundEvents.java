// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.sounds;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.feline.CatSoundVariant;
import net.minecraft.world.entity.animal.feline.CatSoundVariants;

public final class SoundEvents {
    public static final Map<CatSoundVariants.SoundSet, CatSoundVariant> CAT_SOUNDS = new EnumMap<>(CatSoundVariants.SoundSet.class);

    static {
        CAT_SOUNDS.put(CatSoundVariants.SoundSet.CLASSIC, new CatSoundVariant(catSounds("entity.cat"), catSounds("entity.cat_baby")));
    }

    private SoundEvents() {
    }

    private static CatSoundVariant.CatSoundSet catSounds(String prefix) {
        return new CatSoundVariant.CatSoundSet(sound(prefix + ".ambient"), sound(prefix + ".purr"), sound(prefix + ".hiss"));
    }

    private static Holder<SoundEvent> sound(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        // Builds the holder directly instead of registering the sound in the sound event registry
        // as Minecraft does.
        return new Holder.Reference<>(id, new SoundEvent(id));
    }
}
