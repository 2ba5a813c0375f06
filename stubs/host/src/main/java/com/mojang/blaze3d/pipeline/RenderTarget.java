// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package com.mojang.blaze3d.pipeline;

/** A frame to draw into; the stand-in draws nothing, so it has a size only. */
public class RenderTarget {
    public final int width;
    public final int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
