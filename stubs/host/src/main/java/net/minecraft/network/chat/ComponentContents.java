// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.network.chat;

import net.minecraft.client.KeyMapping;

public interface ComponentContents {
    String text();

    record Literal(String text) implements ComponentContents {
    }

    /** Shows the key bound to the named mapping, or the name when no mapping has it. */
    record Keybind(String name) implements ComponentContents {
        @Override
        public String text() {
            KeyMapping mapping = KeyMapping.get(name);
            return mapping == null ? name : mapping.getKey().getDisplayName();
        }
    }
}
