/*
 * Wires the mod's three payloads into NeoForge networking. init hooks payload registration onto
 * the mod bus; the client uses the send helpers for drop and pickup requests, and the server
 * handlers act on the sending player on the main thread. After a drop, the server sends the player
 * a snapshot of their shoulders, which the client applies through ShoulderCatsClient.
 */
package com.zalrario.shouldercats.network;

import com.zalrario.shouldercats.client.ShoulderCatsClient;
import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;
import com.zalrario.shouldercats.shoulder.ShoulderCatHelper;
import com.zalrario.shouldercats.shoulder.ShoulderDropAccess;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ShoulderCatsNetworking {
    private ShoulderCatsNetworking() {
    }

    /**
     * Payloads are registered only when RegisterPayloadHandlersEvent fires, so init has to run
     * before that event or none of the three types exists.
     */
    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(ShoulderCatsNetworking::registerPayloadHandlers);
    }

    public static void sendDropShoulderAnimals() {
        ClientPacketDistributor.sendToServer(DropShoulderAnimalsPayload.INSTANCE);
    }

    public static void sendPickupShoulderCat(int entityId) {
        ClientPacketDistributor.sendToServer(new PickupShoulderCatPayload(entityId));
    }

    /**
     * Sends the player's own shoulder state after a pickup or a drop, for the local snapshot.
     */
    public static void sendShoulderCatSnapshot(ServerPlayer player) {
        // The cast needs every ServerPlayer to implement CatShoulderDataHolder; otherwise it
        // throws ClassCastException.
        PacketDistributor.sendToPlayer(player, ShoulderCatSnapshotPayload.from((CatShoulderDataHolder) player));
    }

    private static void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Both sides register under the same namespace and version string; it must change whenever
        // a payload's wire format changes, so mismatched peers are detected.
        PayloadRegistrar registrar = event.registrar("shouldercats").versioned("1");
        // The pickup and drop payloads go client-to-server; the server registers handlers, and the
        // client only sends. The snapshot goes back server-to-client.
        registrar.playToServer(DropShoulderAnimalsPayload.TYPE, DropShoulderAnimalsPayload.CODEC, ShoulderCatsNetworking::handleDropShoulderAnimals);
        registrar.playToServer(PickupShoulderCatPayload.TYPE, PickupShoulderCatPayload.CODEC, ShoulderCatsNetworking::handlePickupShoulderCat);
        registrar.playToClient(ShoulderCatSnapshotPayload.TYPE, ShoulderCatSnapshotPayload.CODEC, ShoulderCatsNetworking::handleShoulderCatSnapshot);
    }

    private static void handleDropShoulderAnimals(DropShoulderAnimalsPayload payload, IPayloadContext context) {
        // enqueueWork defers the lambda to the main game thread, where player and world state are
        // meant to be changed.
        context.enqueueWork(() -> {
            // The pattern match both filters and casts; if the context player is not a
            // ServerPlayer, the request is silently ignored.
            if (context.player() instanceof ServerPlayer player) {
                ((ShoulderDropAccess) player).shouldercats$dropShoulderAnimalsNow();
                // The snapshot follows the drop so the client's local copy reflects the now-empty
                // shoulders.
                sendShoulderCatSnapshot(player);
            }
        });
    }

    private static void handlePickupShoulderCat(PickupShoulderCatPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // No snapshot is sent from this handler; any reply after a pickup has to come from
                // the helper.
                ShoulderCatHelper.tryPickupEntityById(player, payload.entityId());
            }
        });
    }

    private static void handleShoulderCatSnapshot(ShoulderCatSnapshotPayload payload, IPayloadContext context) {
        // The snapshot is applied on the client's main thread rather than on the thread that
        // decoded it.
        context.enqueueWork(() -> ShoulderCatsClient.applyLocalSnapshot(payload));
    }
}
