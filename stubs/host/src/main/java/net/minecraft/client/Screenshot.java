// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {
    }

    /**
     * Saves the target's frame as a dated PNG in the folder's screenshots/ and reports it to the consumer, as
     * the game does. The stand-in host draws nothing, so the image is a blank placeholder of the target's size.
     */
    public static void grab(File gameDirectory, RenderTarget target, Consumer<Component> messageConsumer) {
        File folder = new File(gameDirectory, "screenshots");
        String name = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        File file = new File(folder, name + ".png");
        for (int i = 2; file.exists(); i++) {
            file = new File(folder, name + "_" + i + ".png");
        }
        try {
            folder.mkdirs();
            ImageIO.write(new BufferedImage(target.width, target.height, BufferedImage.TYPE_INT_ARGB), "png", file);
            messageConsumer.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException exception) {
            messageConsumer.accept(Component.literal("Couldn't save screenshot: " + exception.getMessage()));
        }
    }
}
