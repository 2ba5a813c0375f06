/*
 * Starts the mod through TestGame, first as a server and then as a client. It checks the load
 * message, the config file, that key mappings are registered only on the client, the direction of
 * each network payload, and the two default key bindings. It ends by sending a drop-key click
 * through the client tick to confirm that a drop payload goes out once a session is connected.
 */
package com.zalrario.shouldercats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrario.shouldercats.network.DropShoulderAnimalsPayload;
import com.zalrario.shouldercats.network.PickupShoulderCatPayload;
import com.zalrario.shouldercats.network.ShoulderCatSnapshotPayload;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import standin.session.GameSession;

/** Runs first (junit-platform.properties), so that its server start is the first start of the mod. */
@Order(1)
class StartTest {
    @Test
    void theLoaderConstructsTheModOnEachSide() throws Exception {
        // System.err is captured during the server start so the load message can be checked; the
        // finally block restores it.
        PrintStream console = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        IEventBus serverBus;
        try {
            serverBus = TestGame.start("server");
        } finally {
            System.setErr(console);
        }
        assertTrue(log.toString().contains("Shoulder Cats loaded"));
        assertTrue(TestGame.GAME_DIR.resolve("config/shouldercats.json").toFile().isFile());
        Options serverOptions = new Options();
        // Posting the key-mapping event on the server's bus must register no mappings.
        serverBus.post(new RegisterKeyMappingsEvent(serverOptions));
        assertEquals(0, serverOptions.keyMappings.length, "no client setup on the server");

        TestGame.start("client");
        // The drop and pickup payloads go from client to server; the snapshot goes from server to
        // client.
        assertTrue(NetworkRegistry.PAYLOADS.get(DropShoulderAnimalsPayload.TYPE).toServer());
        assertTrue(NetworkRegistry.PAYLOADS.get(PickupShoulderCatPayload.TYPE).toServer());
        assertFalse(NetworkRegistry.PAYLOADS.get(ShoulderCatSnapshotPayload.TYPE).toServer());
        // Maps each mapping's name to its default key code; toMap throws if a name appears twice.
        Map<String, Integer> keys = Arrays.stream(Minecraft.getInstance().options.keyMappings)
                .collect(Collectors.toMap(KeyMapping::getName, mapping -> mapping.getKey().value()));
        assertEquals(Map.of("key.shouldercats.pickup_shoulder_cat", 66, "key.shouldercats.drop_shoulder_animals", 71), keys);

        // The client tick listener drains the key's clicks into payloads.
        GameSession.connectedPlayer(new ServerLevel());
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(71));
        Minecraft.getInstance().tick();
        assertEquals(DropShoulderAnimalsPayload.INSTANCE, NetworkRegistry.SENT.get(NetworkRegistry.SENT.size() - 1));
    }
}
