// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.server.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerLevel extends Level {
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    /** The entities the connected client has been sent, by id, with the client's copy of each. */
    private final Map<Integer, Entity> sentToClient = new HashMap<>();

    public ServerLevel() {
        super(false);
    }

    /** Queues work for the start of the next tick, as the server thread does. */
    public void execute(Runnable task) {
        pendingTasks.add(task);
    }

    /** One game tick: queued work, then the clock, then every entity, then what the connected client sees. */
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
        sendChangesToClient();
    }

    /**
     * Tracks this level to the client connected as a player in it: every other entity that is not a player
     * appears in the client's level with the same id, loaded from its save, and follows its position; a removed
     * one goes; the player's changed synched data reaches the client's player.
     */
    private void sendChangesToClient() {
        ServerPlayer connected = NetworkRegistry.connectedPlayer;
        Minecraft client = Minecraft.getInstance();
        if (connected == null || connected.level() != this || client.level == null) {
            return;
        }
        sentToClient.entrySet().removeIf(sent -> {
            boolean gone = getEntity(sent.getKey()) == null;
            if (gone) {
                client.level.removeEntity(sent.getValue());
            }
            return gone;
        });
        // Only the position follows after spawning; later synched data changes never reach these
        // copies, unlike the real server, which sends both.
        for (Entity entity : entities) {
            if (!(entity instanceof Player)) {
                Entity copy = sentToClient.computeIfAbsent(entity.getId(), id -> spawnOnClient(entity, client.level));
                copy.setPos(entity.getX(), entity.getY(), entity.getZ());
            }
        }
        if (client.player != null) {
            client.player.getEntityData().assignValues(connected.getEntityData().packDirty());
        }
    }

    private static Entity spawnOnClient(Entity entity, ClientLevel level) {
        TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, RegistryAccess.EMPTY);
        entity.saveWithoutId(saved);
        Entity copy = entity.getType().create(level, EntitySpawnReason.LOAD);
        copy.load(TagValueInput.create(ProblemReporter.DISCARDING, RegistryAccess.EMPTY, saved.buildResult()));
        copy.setId(entity.getId());
        level.addFreshEntity(copy);
        return copy;
    }
}
