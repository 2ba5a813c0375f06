// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    ComponentContents getContents();

    List<Component> getSiblings();

    /** The text of this component and its siblings, in order. */
    default String getString() {
        StringBuilder text = new StringBuilder(getContents().text());
        getSiblings().forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new ComponentContents.Literal(text));
    }

    static MutableComponent keybind(String name) {
        return new MutableComponent(new ComponentContents.Keybind(name));
    }
}
