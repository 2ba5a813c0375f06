// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public record CatSoundVariant(CatSoundSet adultSounds, CatSoundSet babySounds) {
    public record CatSoundSet(Holder<SoundEvent> ambientSound, Holder<SoundEvent> purrSound, Holder<SoundEvent> hissSound) {
    }
}
