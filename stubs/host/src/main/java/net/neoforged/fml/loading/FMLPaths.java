// Stand-in for the host (NeoForge), not the real class: only what the mod calls, doing the plain host work.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relativePath;
    private Path absolutePath;

    FMLPaths(String relativePath) {
        this.relativePath = relativePath;
    }

    /** Resolves every path against the game folder; the loader calls it before any mod is constructed. */
    public static void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths path : values()) {
            path.absolutePath = gameDir.resolve(path.relativePath).toAbsolutePath().normalize();
        }
    }

    public Path get() {
        return absolutePath;
    }
}
