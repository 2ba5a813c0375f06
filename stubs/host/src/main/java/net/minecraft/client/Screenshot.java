// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {
    }

    /** The stand-in host draws nothing, so there is nothing to capture. */
    public static void grab(File gameDirectory, RenderTarget target, Consumer<Component> messageConsumer) {
        throw new UnsupportedOperationException("The stand-in host has no renderer to take a screenshot from");
    }
}
