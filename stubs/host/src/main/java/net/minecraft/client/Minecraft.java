// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client: its player, its level, what the crosshair is on, and the client tick. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final MouseHandler mouseHandler = new MouseHandler();
    /** The window's frame, at the game's default window size. */
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final SkinManager skinManager = new SkinManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * Posts only ClientTickEvent.Post; the game also posts Pre around its full tick.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }
}
