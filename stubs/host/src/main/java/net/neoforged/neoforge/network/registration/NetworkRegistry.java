// Stand-in for the host (NeoForge), not the real class: only what the mod calls, doing the plain host work.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** The registered payloads, and the one connection between this client and the server. */
public final class NetworkRegistry {
    public static final Map<CustomPacketPayload.Type<?>, Registration<?>> PAYLOADS = new HashMap<>();
    /** Every payload sent, either way, oldest first. */
    public static final List<CustomPacketPayload> SENT = new ArrayList<>();
    /** The server player this client is connected as. */
    public static ServerPlayer connectedPlayer;

    private NetworkRegistry() {
    }

    /** Handled on the server with the connected player; the work runs on the server's next tick. */
    public static void sendToServer(CustomPacketPayload payload) {
        deliver(payload, true, connectedPlayer, connectedPlayer.level()::execute);
    }

    /** Reaches this client only when it is connected as that player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player == connectedPlayer) {
            deliver(payload, false, Minecraft.getInstance().player, Runnable::run);
        } else {
            // For any player but the connected one, the payload is only recorded and no handler
            // runs, unlike NeoForge, which sends it to that player's client.
            SENT.add(payload);
        }
    }

    /** Encodes and decodes through the payload's own codec, then hands it to the registered handler. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toServer, Player receiver, Executor mainThread) {
        SENT.add(payload);
        Registration<T> registration = (Registration<T>) PAYLOADS.get(payload.type());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go " + (toServer ? "to the server" : "to the client"));
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        registration.codec().encode(buffer, (T) payload);
        T decoded = registration.codec().decode(buffer);
        registration.handler().handle(decoded, new Context(receiver, mainThread));
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toServer) {
    }

    private record Context(Player player, Executor mainThread) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            mainThread.execute(() -> {
                work.run();
                done.complete(null);
            });
            return done;
        }
    }
}
