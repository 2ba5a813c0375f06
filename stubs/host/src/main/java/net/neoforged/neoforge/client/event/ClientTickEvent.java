// Stand-in for the host (NeoForge), not the real class: only what the mod calls, doing the plain host work.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Posted at the end of each client tick. */
    public static class Post extends ClientTickEvent {
    }
}
