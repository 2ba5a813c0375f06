// Stand-in for the host (NeoForge), not the real class: only what the mod calls, doing the plain host work.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The side this game runs as; set by the loader before any mod is constructed. */
    public static Dist dist;

    private FMLEnvironment() {
    }
}
