// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
