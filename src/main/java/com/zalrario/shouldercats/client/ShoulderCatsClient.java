/*
 * Wires up the client side of shoulder cats. init registers two key mappings on the mod bus and a
 * tick listener on the game bus. Each tick after the player exists, queued drop presses send a
 * drop request, and queued pickup presses send a pickup request for the entity under the
 * crosshair. The class also keeps the local player's shoulder data as the server last sent it,
 * replaced through applyLocalSnapshot and read through static getters.
 */
package com.zalrario.shouldercats.client;

import com.zalrario.shouldercats.network.ShoulderCatSnapshotPayload;
import com.zalrario.shouldercats.network.ShoulderCatsNetworking;
import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;
import com.zalrario.shouldercats.shoulder.ShoulderCatHelper;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.NeoForge;

public final class ShoulderCatsClient {
    private static final KeyMapping.Category SHOULDER_CATS_CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("shouldercats", "controls"));
    /**
     * The drop key uses the plain constructor, while the pickup key sets its in-game conflict
     * context and no modifier explicitly.
     */
    private static final KeyMapping DROP_SHOULDER_ANIMALS_KEY = new KeyMapping("key.shouldercats.drop_shoulder_animals", 71, SHOULDER_CATS_CATEGORY);
    private static final KeyMapping PICKUP_SHOULDER_CAT_KEY = new KeyMapping("key.shouldercats.pickup_shoulder_cat", KeyConflictContext.IN_GAME, KeyModifier.NONE, InputConstants.Type.KEYSYM, 66, SHOULDER_CATS_CATEGORY);
    /**
     * The local player's shoulders as the server last sent them; empty until the first snapshot
     * arrives.
     */
    private static final LocalShoulderSnapshot LOCAL_SNAPSHOT = new LocalShoulderSnapshot();
    /**
     * Set on the first init call so that later calls return early instead of adding the listeners
     * a second time.
     */
    private static boolean initialized;
    private ShoulderCatsClient() {
    }

    public static void init(final IEventBus modEventBus) {
        if (initialized) {
            return;
        }

        initialized = true;
        modEventBus.addListener(ShoulderCatsClient::registerKeyMappings);
        NeoForge.EVENT_BUS.addListener(ShoulderCatsClient::onClientTick);
    }

    private static void registerKeyMappings(final RegisterKeyMappingsEvent event) {
        event.register(DROP_SHOULDER_ANIMALS_KEY);
        event.register(PICKUP_SHOULDER_CAT_KEY);
    }

    private static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft client = Minecraft.getInstance();
        // Nothing is sent until a local player exists, since both requests are about that player.
        if (client.player == null) {
            return;
        }

        // consumeClick returns true once per queued press, so three presses within one tick send
        // three drop requests.
        while (DROP_SHOULDER_ANIMALS_KEY.consumeClick()) {
            ShoulderCatsNetworking.sendDropShoulderAnimals();
        }

        // Each press re-reads the crosshair target, and a press made while no entity is targeted
        // sends nothing.
        while (PICKUP_SHOULDER_CAT_KEY.consumeClick()) {
            int entityId = shouldercats$getLookedAtEntityId(client);
            if (entityId != -1) {
                ShoulderCatsNetworking.sendPickupShoulderCat(entityId);
            }
        }
    }

    private static int shouldercats$getLookedAtEntityId(final Minecraft client) {
        // Returns -1 for a block hit, a miss or a null hit result, since instanceof is false for
        // each of them.
        return client.hitResult instanceof final EntityHitResult hitResult ? hitResult.getEntity().getId() : -1;
    }

    /**
     * Replaces the local snapshot with the one the server sent after a shoulder action.
     */
    public static void applyLocalSnapshot(final ShoulderCatSnapshotPayload payload) {
        // The snapshot is handed to the payload as a CatShoulderDataHolder, so the payload writes
        // it through the same setters the player data uses.
        payload.applyTo(LOCAL_SNAPSHOT);
    }

    /**
     * Before the first snapshot these getters return a blank path, NO_COLLAR and false.
     */
    public static String shouldercats$getLocalLeftTexturePath() {
        return LOCAL_SNAPSHOT.shouldercats$getLeftTexturePath();
    }

    public static int shouldercats$getLocalLeftCollarColorId() {
        return LOCAL_SNAPSHOT.shouldercats$getLeftCollarColorId();
    }

    public static boolean shouldercats$isLocalLeftBaby() {
        return LOCAL_SNAPSHOT.shouldercats$isLeftBaby();
    }

    public static String shouldercats$getLocalRightTexturePath() {
        return LOCAL_SNAPSHOT.shouldercats$getRightTexturePath();
    }

    public static int shouldercats$getLocalRightCollarColorId() {
        return LOCAL_SNAPSHOT.shouldercats$getRightCollarColorId();
    }

    public static boolean shouldercats$isLocalRightBaby() {
        return LOCAL_SNAPSHOT.shouldercats$isRightBaby();
    }

    /**
     * Keeps in plain fields the same four values per shoulder that PlayerMixin syncs, with the
     * same empty defaults; names are stored but no getter on the outer class returns them.
     */
    private static final class LocalShoulderSnapshot implements CatShoulderDataHolder {
        private String leftTexturePath = "";
        private int leftCollarColorId = ShoulderCatHelper.NO_COLLAR;
        private boolean leftBaby;
        private String leftName = "";
        private String rightTexturePath = "";
        private int rightCollarColorId = ShoulderCatHelper.NO_COLLAR;
        private boolean rightBaby;
        private String rightName = "";

        @Override
        public String shouldercats$getLeftTexturePath() {
            return leftTexturePath;
        }

        @Override
        public int shouldercats$getLeftCollarColorId() {
            return leftCollarColorId;
        }

        @Override
        public boolean shouldercats$isLeftBaby() {
            return leftBaby;
        }

        @Override
        public String shouldercats$getLeftName() {
            return leftName;
        }

        @Override
        public String shouldercats$getRightTexturePath() {
            return rightTexturePath;
        }

        @Override
        public int shouldercats$getRightCollarColorId() {
            return rightCollarColorId;
        }

        @Override
        public boolean shouldercats$isRightBaby() {
            return rightBaby;
        }

        @Override
        public String shouldercats$getRightName() {
            return rightName;
        }

        @Override
        public void shouldercats$setLeftSnapshot(final String texturePath, final int collarColorId, final boolean baby, final String name) {
            // Overwrites all four values of one side at once and leaves the other side unchanged.
            leftTexturePath = texturePath;
            leftCollarColorId = collarColorId;
            leftBaby = baby;
            leftName = name;
        }

        @Override
        public void shouldercats$setRightSnapshot(final String texturePath, final int collarColorId, final boolean baby, final String name) {
            rightTexturePath = texturePath;
            rightCollarColorId = collarColorId;
            rightBaby = baby;
            rightName = name;
        }
    }

}
