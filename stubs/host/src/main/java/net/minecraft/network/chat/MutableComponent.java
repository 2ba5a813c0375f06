// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }
}
