// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.server.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();

    public ServerLevel() {
        super(false);
    }

    /** Queues work for the start of the next tick, as the server thread does. */
    public void execute(Runnable task) {
        pendingTasks.add(task);
    }

    /** One game tick: queued work, then the clock, then every entity. */
    public void tick() {
        while (!pendingTasks.isEmpty()) {
            pendingTasks.poll().run();
        }
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }
}
