// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client;

public class MouseHandler {
    /** The stand-in host has no window whose cursor could be captured. */
    public void grabMouse() {
    }
}
