// Stand-in for Mini Me Pets, not the real mod: only what Shoulder Cats looks up by name, doing the plain
// work of filling the profile caches. The tests and the MiniMePets visual test put it on the class path.
package dev.tr7zw.minimepets;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/** The mod, constructed by the loader: it fills {@link MiniMeHandler}'s caches each client tick. */
@Mod("minimepets")
public class MiniMeShared {
    public MiniMeShared(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.addListener(MiniMeHandler::onClientTick);
    }
}
