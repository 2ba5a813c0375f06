// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client.resources;

/** Player skins come from the profile servers, which the stand-in host does not reach: it has none. */
public class SkinManager {
}
