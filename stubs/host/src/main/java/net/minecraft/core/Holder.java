// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface Holder<T> {
    T value();

    /** A registered value and the id it is registered under. */
    record Reference<T>(Identifier key, T value) implements Holder<T> {
    }
}
