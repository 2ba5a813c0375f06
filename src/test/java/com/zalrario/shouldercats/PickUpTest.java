/*
 * Covers putting cats on shoulders: the right-click path on the server and on the client, the
 * cases that refuse a pickup, the drop hint shown after each pickup, and the pickup key that sends
 * a payload for the entity under the crosshair. A successful pickup removes the cat from the level
 * and stores its texture, collar, baby flag and name both in the shoulder tag and in
 * CatShoulderDataHolder. The key tests go through a client tick, then a payload recorded in
 * NetworkRegistry.SENT, then a level tick in which the server acts on it.
 */
package com.zalrario.shouldercats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrario.shouldercats.network.PickupShoulderCatPayload;
import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.CatVariants;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class PickUpTest extends WorldTest {
    /**
     * Key 66 is the pickup mapping's default, as StartTest checks.
     */
    private static final InputConstants.Key B = InputConstants.Type.KEYSYM.getOrCreate(66);


    /**
     * Returns the text of the newest overlay message; each pickup adds one, so this is the current
     * drop hint.
     */
    private String lastOverlay() {
        return player.overlayMessages.get(player.overlayMessages.size() - 1).getString();
    }

    @Test
    void rightClickPutsTheCatOnTheFirstFreeShoulder() {
        Cat felix = TestGame.cat(level, player, "Felix");
        felix.setVariant(CatVariants.get(Identifier.withDefaultNamespace("black")));
        felix.setCollarColor(DyeColor.BLUE);

        // On the server the pickup returns SUCCESS_SERVER, while the client-side test expects
        // plain SUCCESS.
        assertEquals(InteractionResult.SUCCESS_SERVER, felix.interact(player, InteractionHand.MAIN_HAND));

        CompoundTag left = player.getShoulderEntityLeft();
        assertEquals("minecraft:cat", left.getStringOr("id", ""));
        // The texture is stored as the variant's full texture path.
        assertEquals("minecraft:textures/entity/cat/black.png", left.getStringOr("ShoulderCatsTexture", ""));
        assertEquals(DyeColor.BLUE.getId(), left.getIntOr("ShoulderCatsCollarColor", -1));
        // The fallback of true makes the check fail if the key is missing.
        assertFalse(left.getBooleanOr("ShoulderCatsBaby", true));
        assertEquals("Felix", left.getStringOr("ShoulderCatsName", ""));
        // The cat entity is removed from the world, leaving only the shoulder tag.
        assertTrue(felix.isRemoved());
        assertEquals(null, level.getEntity(felix.getId()));
        CatShoulderDataHolder holder = (CatShoulderDataHolder) player;
        assertEquals("minecraft:textures/entity/cat/black.png", holder.shouldercats$getLeftTexturePath());
        assertEquals("Felix", holder.shouldercats$getLeftName());

        // The hint is a literal "Press " followed by a keybind component, so the shown key follows
        // the player's binding; getString resolves it to G here.
        Component hint = player.overlayMessages.get(0);
        assertEquals("Press ", hint.getContents().text());
        List<Component> parts = hint.getSiblings();
        assertEquals(new ComponentContents.Keybind("key.shouldercats.drop_shoulder_animals"), parts.get(0).getContents());
        assertEquals(" to drop ", parts.get(1).getString());
        assertEquals("Press G to drop Felix", hint.getString());

        Cat bob = TestGame.cat(level, player, "Bob");
        bob.setAge(-24000);
        bob.interact(player, InteractionHand.MAIN_HAND);
        assertEquals("Bob", holder.shouldercats$getRightName());
        assertTrue(holder.shouldercats$isRightBaby());
        // With both shoulders taken, the names are joined with "and" in left-then-right order.
        assertEquals("Press G to drop Felix and Bob", lastOverlay());

        Cat third = TestGame.cat(level, player, "Tom");
        // With no free shoulder the click passes and the third cat stays in the level.
        assertEquals(InteractionResult.PASS, third.interact(player, InteractionHand.MAIN_HAND));
        assertFalse(third.isRemoved());
    }

    @Test
    void refusedCatsStayInTheLevel() {
        // Each of these four cats fails one rule: it is owned by another player, sitting, leashed,
        // or untamed.
        Cat strangers = TestGame.cat(level, new ServerPlayer(level), "Stranger's");
        Cat sitting = TestGame.cat(level, player, "Sitting");
        sitting.setOrderedToSit(true);
        Cat leashed = TestGame.cat(level, player, "Leashed");
        leashed.setLeashedTo(player, true);
        Cat untamed = TestGame.cat(level, null, "Stray");
        for (Cat cat : List.of(strangers, sitting, leashed, untamed)) {
            // The cat's name is the assertion message, so a failure shows which rule let a pickup
            // through.
            assertEquals(InteractionResult.PASS, cat.interact(player, InteractionHand.MAIN_HAND), cat.getName().getString());
            assertFalse(cat.isRemoved());
        }

        Cat wanted = TestGame.cat(level, player, "Felix");
        // A non-empty main hand also refuses the pickup, even for an owned cat with a free
        // shoulder.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new Item()));
        assertEquals(InteractionResult.PASS, wanted.interact(player, InteractionHand.MAIN_HAND));
        assertFalse(wanted.isRemoved());
        assertTrue(player.getShoulderEntityLeft().isEmpty());
    }

    @Test
    void onTheClientTheClickSucceedsAndNothingMoves() {
        LocalPlayer local = Minecraft.getInstance().player;
        Cat felix = TestGame.cat(Minecraft.getInstance().level, local, "Felix");
        // On the client the click reports SUCCESS, but the cat is not removed.
        assertEquals(InteractionResult.SUCCESS, felix.interact(local, InteractionHand.MAIN_HAND));
        assertFalse(felix.isRemoved());
        // player is the server player; its left shoulder stays empty because the client-side click
        // moved nothing.
        assertTrue(player.getShoulderEntityLeft().isEmpty());
    }

    @Test
    void theDropHintSaysTheCatForUnnamedCats() {
        // Passing null as the name gives an unnamed cat.
        TestGame.cat(level, player, null).interact(player, InteractionHand.MAIN_HAND);
        assertEquals("Press G to drop The Cat", lastOverlay());
        TestGame.cat(level, player, "Bob").interact(player, InteractionHand.MAIN_HAND);
        assertEquals("Press G to drop The Cat and Bob", lastOverlay());

        // A fresh player with empty shoulders; two unnamed cats give the plural "The Cats" instead
        // of "The Cat and The Cat".
        player = new ServerPlayer(level);
        TestGame.cat(level, player, null).interact(player, InteractionHand.MAIN_HAND);
        TestGame.cat(level, player, null).interact(player, InteractionHand.MAIN_HAND);
        assertEquals("Press G to drop The Cats", lastOverlay());
    }

    @Test
    void theBKeyPicksUpTheCatUnderTheCrosshair() {
        Cat felix = TestGame.cat(level, player, "Felix");
        // Setting hitResult puts Felix under the crosshair for the key handler.
        Minecraft.getInstance().hitResult = new EntityHitResult(felix);
        KeyMapping.click(B);
        Minecraft.getInstance().tick();

        // The payload carries the cat's entity id.
        PickupShoulderCatPayload sent = (PickupShoulderCatPayload) NetworkRegistry.SENT.get(NetworkRegistry.SENT.size() - 1);
        assertEquals(felix.getId(), sent.entityId());
        assertFalse(felix.isRemoved(), "the server handles it on its next tick");
        // The cat is taken only when this level tick runs.
        level.tick();
        assertTrue(felix.isRemoved());
        assertEquals("Felix", ((CatShoulderDataHolder) player).shouldercats$getLeftName());
    }

    @Test
    void theServerTakesNoCatFartherThanSixBlocks() {
        Cat far = TestGame.cat(level, player, "Felix");
        // At x 6.1 the cat is just beyond the six-block limit.
        far.setPos(6.1, 0, 0);
        Minecraft.getInstance().hitResult = new EntityHitResult(far);
        KeyMapping.click(B);
        Minecraft.getInstance().tick();
        level.tick();
        // The server refuses it: the cat stays and the shoulder is empty.
        assertFalse(far.isRemoved());
        assertTrue(player.getShoulderEntityLeft().isEmpty());
    }

    @Test
    void theBKeySendsNothingWithNoEntityTargeted() {
        // With no entity targeted, the click is consumed but no payload is added.
        int sent = NetworkRegistry.SENT.size();
        KeyMapping.click(B);
        Minecraft.getInstance().tick();
        assertEquals(sent, NetworkRegistry.SENT.size());
    }
}
