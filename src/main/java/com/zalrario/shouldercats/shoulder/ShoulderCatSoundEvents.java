/*
 * Exposes the adult purr, ambient and hiss sounds of the classic cat sound set as SoundEvent
 * values for the shoulder sound code.
 */
package com.zalrario.shouldercats.shoulder;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.animal.feline.CatSoundVariant;
import net.minecraft.world.entity.animal.feline.CatSoundVariants;

final class ShoulderCatSoundEvents {
    /**
     * Resolved once, at class initialization; each accessor unwraps its holder with value().
     */
    private static final CatSoundVariant CLASSIC_CAT_SOUNDS = SoundEvents.CAT_SOUNDS
        .get(CatSoundVariants.SoundSet.CLASSIC);

    private ShoulderCatSoundEvents() {
    }

    static SoundEvent purr() {
        return CLASSIC_CAT_SOUNDS.adultSounds().purrSound().value();
    }

    static SoundEvent ambient() {
        return CLASSIC_CAT_SOUNDS.adultSounds().ambientSound().value();
    }

    static SoundEvent hiss() {
        return CLASSIC_CAT_SOUNDS.adultSounds().hissSound().value();
    }
}
