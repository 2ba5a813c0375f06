// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** No hurt flash and no white flash. */
    public static final int NO_OVERLAY = 0xA0000;

    private OverlayTexture() {
    }
}
