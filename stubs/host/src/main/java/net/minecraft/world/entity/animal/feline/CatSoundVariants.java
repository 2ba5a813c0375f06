// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.world.entity.animal.feline;

public final class CatSoundVariants {
    private CatSoundVariants() {
    }

    public enum SoundSet {
        CLASSIC
    }
}
