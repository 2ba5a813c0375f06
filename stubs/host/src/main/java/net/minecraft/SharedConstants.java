// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion CURRENT_VERSION = new WorldVersion("26.1.2");

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return CURRENT_VERSION;
    }

    public record WorldVersion(String name) {
    }
}
