// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

/** The player this client plays as. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }
}
