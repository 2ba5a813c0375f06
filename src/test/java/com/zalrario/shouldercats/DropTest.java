/*
 * Exercises how shoulder cats come back down: through the drop key, through a fall with automatic
 * drop off or on, and through the host's own removal of its shoulder entities. Tests run on
 * WorldTest's level and player, cast the player to CatShoulderDataHolder to read the mod's
 * per-shoulder state, and read ShoulderCatsClient's local snapshot to see what the client was
 * told. Config changes go through the JSON file and a reload, so the test that turns automatic
 * drop on turns it back off in a finally block.
 */
package com.zalrario.shouldercats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrario.shouldercats.client.ShoulderCatsClient;
import com.zalrario.shouldercats.config.ShoulderCatsConfig;
import com.zalrario.shouldercats.network.ShoulderCatSnapshotPayload;
import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.CatVariants;
import net.minecraft.world.item.DyeColor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DropTest extends WorldTest {
    /**
     * The inherited player viewed through the mod's interface; it is cast again before each test.
     */
    private CatShoulderDataHolder holder;

    @BeforeEach
    void holder() {
        holder = (CatShoulderDataHolder) player;
    }

    /**
     * Writes a file with a single key, so every other setting falls back to its default on load.
     */
    private static void disableAutomaticCatDrop(boolean disable) throws Exception {
        Files.writeString(TestGame.GAME_DIR.resolve("config/shouldercats.json"), "{\"disableAutomaticCatDrop\": " + disable + "}");
        ShoulderCatsConfig.load();
    }

    /**
     * Creates a cat owned by the player and right-clicks it with the main hand, which puts it on
     * the first free shoulder.
     */
    private Cat shoulder(String name) {
        Cat cat = TestGame.cat(level, player, name);
        cat.interact(player, InteractionHand.MAIN_HAND);
        return cat;
    }

    /**
     * Finds cats by name within 2 blocks of the player's box. The originals are removed on pickup,
     * so any match is a cat recreated by a drop.
     */
    private List<Cat> catsInLevel(String name) {
        return level.getEntitiesOfClass(Cat.class, player.getBoundingBox().inflate(2.0), cat -> cat.getName().getString().equals(name));
    }

    /**
     * Counts every snapshot payload recorded so far in NetworkRegistry.SENT, so tests compare
     * counts before and after an action rather than absolute values.
     */
    private static long snapshotsSent() {
        return NetworkRegistry.SENT.stream().filter(ShoulderCatSnapshotPayload.class::isInstance).count();
    }

    @Test
    void theGKeyBringsBothCatsBackAsTheyWere() {
        Cat felix = TestGame.cat(level, player, "Felix");
        felix.setVariant(CatVariants.get(Identifier.withDefaultNamespace("black")));
        felix.setCollarColor(DyeColor.BLUE);
        felix.interact(player, InteractionHand.MAIN_HAND);
        Cat bob = TestGame.cat(level, player, "Bob");
        // An age of -24000 makes Bob a baby; the dropped copy must keep this exact age, not only
        // the baby flag.
        bob.setAge(-24000);
        bob.setVariant(CatVariants.get(Identifier.withDefaultNamespace("calico")));
        bob.interact(player, InteractionHand.MAIN_HAND);

        // Key 71 is the drop mapping's default, as StartTest checks. The client tick turns the
        // click into a payload, and the level tick lets the server act on it.
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(71));
        Minecraft.getInstance().tick();
        level.tick();

        Cat droppedFelix = catsInLevel("Felix").get(0);
        assertTrue(droppedFelix.isTame() && droppedFelix.isOwnedBy(player));
        assertFalse(droppedFelix.isBaby());
        assertEquals(DyeColor.BLUE, droppedFelix.getCollarColor());
        // Variant values are compared because the dropped cat is a new entity rebuilt from the
        // shoulder data.
        assertEquals(felix.getVariant().value(), droppedFelix.getVariant().value());
        Cat droppedBob = catsInLevel("Bob").get(0);
        assertTrue(droppedBob.isTame() && droppedBob.isOwnedBy(player));
        assertEquals(-24000, droppedBob.getAge());
        assertEquals(bob.getVariant().value(), droppedBob.getVariant().value());

        assertTrue(player.getShoulderEntityLeft().isEmpty() && player.getShoulderEntityRight().isEmpty());
        assertFalse(holder.shouldercats$hasLeftCat() || holder.shouldercats$hasRightCat());
        // After a drop the local snapshot is cleared: both texture paths become empty and the
        // collar id becomes -1.
        assertEquals("", ShoulderCatsClient.shouldercats$getLocalLeftTexturePath());
        assertEquals("", ShoulderCatsClient.shouldercats$getLocalRightTexturePath());
        assertEquals(-1, ShoulderCatsClient.shouldercats$getLocalLeftCollarColorId());
    }

    @Test
    void withNoAutomaticDropCatsStayThroughAFallWhileOtherShoulderEntitiesDrop() throws Exception {
        disableAutomaticCatDrop(true);
        shoulder("Felix");
        // A parrot on the right shoulder shows that only cats are kept; other shoulder entities
        // still drop.
        CompoundTag parrot = new CompoundTag();
        parrot.putString("id", "minecraft:parrot");
        assertTrue(player.setEntityOnShoulder(parrot));
        // With a fall distance set, the drop comes on the first tick after the 20-tick grace that
        // follows the pickup.
        player.fallDistance = 2.0;

        TestGame.tick(level, 20);
        assertFalse(player.getShoulderEntityRight().isEmpty(), "nothing drops within the 20-tick grace");
        TestGame.tick(level, 1);
        assertTrue(player.getShoulderEntityRight().isEmpty());
        // Felix stays on the left shoulder, and no cat entity is spawned in the level.
        assertEquals("Felix", holder.shouldercats$getLeftName());
        assertTrue(catsInLevel("Felix").isEmpty());
    }

    @Test
    void withAutomaticDropTheHostReleasesTheCats() throws Exception {
        // The finally block puts the setting back to true, so later tests see the default.
        disableAutomaticCatDrop(false);
        try {
            shoulder("Felix");
            player.fallDistance = 2.0;
            // 21 ticks passes the 20-tick grace, as in the previous test.
            TestGame.tick(level, 21);
            assertTrue(player.getShoulderEntityLeft().isEmpty());
            assertFalse(holder.shouldercats$hasLeftCat());
            assertEquals("", ShoulderCatsClient.shouldercats$getLocalLeftTexturePath());
            // With automatic drop on, Felix is released as exactly one entity and the local
            // snapshot is cleared.
            assertEquals(1, catsInLevel("Felix").size());
        } finally {
            disableAutomaticCatDrop(true);
        }
    }

    @Test
    void theHostsOwnDropOfACatSendsTheSnapshotOnceAfterTheGrace() throws Exception {
        shoulder("Felix");
        // removeEntitiesOnShoulder is not public, so it is called through reflection to act like
        // the host dropping its shoulder entities directly.
        Method removeEntitiesOnShoulder = ServerPlayer.class.getDeclaredMethod("removeEntitiesOnShoulder");
        removeEntitiesOnShoulder.setAccessible(true);
        long sent = snapshotsSent();

        // This first call falls inside the grace after the pickup, so no snapshot goes out.
        removeEntitiesOnShoulder.invoke(player);
        assertEquals(sent, snapshotsSent(), "within the grace");
        TestGame.tick(level, 21);
        removeEntitiesOnShoulder.invoke(player);
        // After 21 ticks the call drops the cat and sends exactly one snapshot, which empties the
        // local left texture.
        assertEquals(sent + 1, snapshotsSent());
        assertEquals("", ShoulderCatsClient.shouldercats$getLocalLeftTexturePath());
    }
}
