/*
 * Checks how ShoulderCatLayer draws shoulder cats through the avatar renderer, and what the local
 * snapshot holds after a pickup. Other players get shoulder snapshots directly through
 * CatShoulderDataHolder; each is rendered through a fresh AvatarRenderer into a
 * SubmitNodeCollector, and the submitted models are inspected for model class, texture, tint,
 * sitting pose and side. The local player is drawn from ShoulderCatsClient's local snapshot. The
 * last test checks that the entity texture and model feature contexts point at a temporary cat
 * while each shoulder cat is submitted, and that they are restored afterwards.
 */
package com.zalrario.shouldercats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrario.shouldercats.client.ShoulderCatLayer;
import com.zalrario.shouldercats.client.ShoulderCatsClient;
import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.animal.feline.AdultCatModel;
import net.minecraft.client.model.animal.feline.BabyCatModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.CatRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.CatVariants;
import net.minecraft.world.item.DyeColor;
import traben.entity_model_features.models.animation.EMFAnimationEntityContext;
import traben.entity_texture_features.features.ETFRenderContext;
import traben.entity_texture_features.features.state.ETFEntityRenderState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RenderingTest extends WorldTest {
    /**
     * Texture paths as stored in snapshots; BOB is a baby texture.
     */
    private static final String FELIX = "minecraft:textures/entity/cat/black.png";
    private static final String BOB = "minecraft:textures/entity/cat/calico_baby.png";

    /**
     * A new renderer is built before each test, so no test sees another test's renderer.
     */
    private AvatarRenderer renderer;

    @BeforeEach
    void renderer() {
        renderer = new AvatarRenderer(new EntityRendererProvider.Context(new EntityModelSet()), false);
    }

    /** Another player, with Felix (adult, red collar) left and baby Bob (no collar) right. */
    private static ServerPlayer felixAndBob(ServerLevel level) {
        ServerPlayer other = new ServerPlayer(level);
        ((CatShoulderDataHolder) other).shouldercats$setLeftSnapshot(FELIX, DyeColor.RED.getId(), false, "Felix");
        ((CatShoulderDataHolder) other).shouldercats$setRightSnapshot(BOB, -1, true, "Bob");
        return other;
    }

    /**
     * createRenderState reads the player's data and submit runs the layers. The collector's own
     * list is returned, so reusing a collector would pile up models.
     */
    private List<SubmitNodeCollector.SubmittedModel> render(ServerPlayer avatar, SubmitNodeCollector collector) {
        AvatarRenderState state = renderer.createRenderState(avatar, 0.0F);
        renderer.submit(state, new PoseStack(), collector);
        return collector.submittedModels;
    }

    /**
     * The render type carries the texture the model was drawn with.
     */
    private static Identifier texture(SubmitNodeCollector.SubmittedModel submitted) {
        return submitted.renderType().texture();
    }

    @Test
    void theSnapshotSentAfterAPickupReachesTheLocalSnapshot() {
        Cat felix = TestGame.cat(level, player, "Felix");
        felix.setVariant(CatVariants.get(Identifier.withDefaultNamespace("black")));
        felix.interact(player, InteractionHand.MAIN_HAND);
        Cat bob = TestGame.cat(level, player, "Bob");
        bob.setAge(-24000);
        bob.setCollarColor(DyeColor.LIME);
        bob.interact(player, InteractionHand.MAIN_HAND);

        assertEquals(FELIX, ShoulderCatsClient.shouldercats$getLocalLeftTexturePath());
        // Felix's collar was never set, so red here is the cat's default collar color.
        assertEquals(DyeColor.RED.getId(), ShoulderCatsClient.shouldercats$getLocalLeftCollarColorId());
        assertFalse(ShoulderCatsClient.shouldercats$isLocalLeftBaby());
        // Bob's variant was never set, so his snapshot holds the tabby baby texture.
        assertEquals("minecraft:textures/entity/cat/tabby_baby.png", ShoulderCatsClient.shouldercats$getLocalRightTexturePath());
        assertEquals(DyeColor.LIME.getId(), ShoulderCatsClient.shouldercats$getLocalRightCollarColorId());
        assertTrue(ShoulderCatsClient.shouldercats$isLocalRightBaby());
        // The one sent after a drop empties it: DropTest.
    }

    @Test
    void theLayerDrawsEachShoulderCatSittingWithItsTextureAndCollar() throws Exception {
        // layers is a private field of AvatarRenderer's superclass, read by reflection to check
        // that the layer is attached exactly once.
        Field layers = renderer.getClass().getSuperclass().getDeclaredField("layers");
        layers.setAccessible(true);
        List<?> attached = (List<?>) layers.get(renderer);
        assertEquals(1, attached.stream().filter(ShoulderCatLayer.class::isInstance).count());

        List<SubmitNodeCollector.SubmittedModel> submitted = render(felixAndBob(level), new SubmitNodeCollector());
        // Three models are submitted: Felix, Felix's collar, and Bob. Bob's collar id is -1, so no
        // collar model is submitted for him.
        assertEquals(3, submitted.size());
        SubmitNodeCollector.SubmittedModel felix = submitted.get(0);
        SubmitNodeCollector.SubmittedModel collar = submitted.get(1);
        SubmitNodeCollector.SubmittedModel bob = submitted.get(2);

        assertInstanceOf(AdultCatModel.class, felix.model());
        assertEquals(FELIX, texture(felix).toString());
        // A tint of -1 leaves the texture untinted.
        assertEquals(-1, felix.tintColor());
        assertEquals("minecraft:textures/entity/cat/cat_collar.png", texture(collar).toString());
        // The collar is tinted with the dye's diffuse color and drawn with the adult model.
        assertEquals(DyeColor.RED.getTextureDiffuseColor(), collar.tintColor());
        assertInstanceOf(AdultCatModel.class, collar.model());

        assertInstanceOf(BabyCatModel.class, bob.model());
        assertEquals(BOB, texture(bob).toString());
        CatRenderState felixState = (CatRenderState) felix.state();
        CatRenderState bobState = (CatRenderState) bob.state();
        assertTrue(felixState.isSitting && bobState.isSitting);
        // ageScale is 1.0 for the adult and 0.5 for the baby.
        assertEquals(1.0F, felixState.ageScale);
        assertEquals(0.5F, bobState.ageScale);
        // The x translation (m30) is positive for the left shoulder and negative for the right.
        assertTrue(felix.pose().m30() > 0 && bob.pose().m30() < 0, "Felix on the left, Bob on the right");
    }

    @Test
    void emptyShouldersDrawNothingAndABadTextureFallsBackToTabby() {
        ServerPlayer nobody = new ServerPlayer(level);
        // A player with both shoulders empty submits nothing.
        assertTrue(render(nobody, new SubmitNodeCollector()).isEmpty());

        ((CatShoulderDataHolder) nobody).shouldercats$setLeftSnapshot("Not A Texture!", -1, false, "");
        List<SubmitNodeCollector.SubmittedModel> submitted = render(nobody, new SubmitNodeCollector());
        assertEquals(1, submitted.size());
        // The unparsable path falls back to the adult tabby texture, and collar -1 leaves a single
        // model.
        assertEquals("minecraft:textures/entity/cat/tabby.png", texture(submitted.get(0)).toString());
    }

    @Test
    void theLocalPlayerFallsBackToTheLocalSnapshot() {
        Cat felix = TestGame.cat(level, player, "Felix");
        felix.setVariant(CatVariants.get(Identifier.withDefaultNamespace("black")));
        felix.interact(player, InteractionHand.MAIN_HAND);

        // Renders Minecraft's local player, so the texture comes from the local snapshot filled by
        // the pickup.
        AvatarRenderState state = renderer.createRenderState(Minecraft.getInstance().player, 0.0F);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        renderer.submit(state, new PoseStack(), collector);
        assertEquals(FELIX, texture(collector.submittedModels.get(0)).toString());
    }

    @Test
    void freshAnimationsSeesANamedAgedCatOnTheShoulderWhileItIsDrawn() {
        ServerPlayer other = felixAndBob(level);
        // Known states are set first so the test can check they are restored after rendering.
        ETFEntityRenderState before = ETFEntityRenderState.forEntity(other);
        ETFEntityRenderState emfBefore = ETFEntityRenderState.forEntity("before");
        ETFRenderContext.setCurrentEntity(before);
        EMFAnimationEntityContext.setCurrentEntityNoIteration(emfBefore);
        List<Object[]> seen = new ArrayList<>();
        SubmitNodeCollector watching = new SubmitNodeCollector() {
            @Override
            public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int light, int overlay,
                    int outlineColor, Object crumblingOverlay) {
                // Records ETF's current entity, EMF's state and the on-shoulder flag at the moment
                // each model is submitted.
                seen.add(new Object[] {ETFRenderContext.getCurrentEntityState().entity(), EMFAnimationEntityContext.getEmfState(),
                        EMFAnimationEntityContext.isOnShoulder()});
                super.submitModel(model, state, poseStack, renderType, light, overlay, outlineColor, crumblingOverlay);
            }
        };
        render(other, watching);

        // Two calls reach this overload, the first for Felix and the second for Bob.
        assertEquals(2, seen.size());
        Cat felix = (Cat) seen.get(0)[0];
        Cat bob = (Cat) seen.get(1)[0];
        assertEquals("Felix", felix.getName().getString());
        assertFalse(felix.isBaby());
        assertEquals("Bob", bob.getName().getString());
        assertTrue(bob.isBaby());
        // EMF's state wraps the same temporary cat as ETF's current entity.
        assertSame(bob, ((ETFEntityRenderState) seen.get(1)[1]).entity());
        assertEquals(true, seen.get(0)[2]);

        // After rendering, both contexts are back to the earlier states and the shoulder flag is
        // cleared.
        assertSame(before, ETFRenderContext.getCurrentEntityState());
        assertSame(emfBefore, EMFAnimationEntityContext.getEmfState());
        assertFalse(EMFAnimationEntityContext.isOnShoulder());
    }
}
