/*
 * Drives an automated in-game client test of carrying cats on the player's shoulders. Each client
 * tick advances the test by at most one step. A static stage counter runs from 0 to 9: key-binding
 * checks, picking up Felix and then Bob by simulated key presses, state and tooltip checks, four
 * screenshots (normal and flat-colour mask, from behind and in front), restoring the cats,
 * dropping them and writing passed.txt. The client works with the server-side markers (names
 * beginning server-) and with its own screenshot callbacks only through marker files in the result
 * directory, which it polls each tick. Game members whose names vary are reached by reflection
 * with fallback names, and any throwable sets a latch that stops all further ticks.
 */
package com.zalrario.shouldercats.test;

import com.zalrario.shouldercats.ShoulderCatsMod;
import com.zalrario.shouldercats.client.ShoulderCatsClient;
import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;
import com.zalrario.shouldercats.shoulder.ShoulderCatHelper;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;

public final class ShoulderCatsVisualTestClient {
    /**
     * Names of static KeyMapping fields on ShoulderCatsClient, read reflectively by getMapping;
     * click and assertDefaultBinding take these names rather than the mappings themselves.
     */
    private static final String PICKUP_FIELD = "PICKUP_SHOULDER_CAT_KEY";
    private static final String DROP_FIELD = "DROP_SHOULDER_ANIMALS_KEY";
    /**
     * During stages 6 and 7 the left (adult) cat is drawn with the red texture and the right
     * (baby) cat with the lime one.
     */
    private static final String ADULT_MASK_TEXTURE = "minecraft:textures/block/red_concrete.png";
    private static final String BABY_MASK_TEXTURE = "minecraft:textures/block/lime_concrete.png";

    /**
     * ticks counts every tick that has a player and a level since the test began. stageTicks
     * restarts at 0 on each stage change and drives the per-stage timeout, the waits before
     * screenshots and retry intervals such as stageTicks % 10.
     */
    private static int ticks;
    private static int stage;
    private static int stageTicks;
    /**
     * failed latches after the first error, so later ticks and callbacks do nothing.
     * screenshotRequested keeps a stage from starting a second grab while its callback is pending,
     * and it is reset on every move to the next screenshot stage.
     */
    private static boolean failed;
    private static boolean screenshotRequested;
    /**
     * Left and right snapshots saved by beginMaskCapture and written back by restoreSnapshots.
     * They hold data only from stage 5 to stage 7, so restore must never run before begin.
     */
    private static String originalLeftTexture;
    private static int originalLeftCollar;
    private static boolean originalLeftBaby;
    private static String originalLeftName;
    private static String originalRightTexture;
    private static int originalRightCollar;
    private static boolean originalRightBaby;
    private static String originalRightName;

    private ShoulderCatsVisualTestClient() {
    }

    /**
     * Runs at most one branch per call and returns, so each stage change takes effect on the next
     * tick. Nothing happens while the test is disabled, after a failure here, or once failed.txt
     * exists. Ticks without a player or level are not counted.
     */
    public static void tick(Minecraft client) {
        if (!ShoulderCatsVisualTestFiles.isEnabled() || failed || ShoulderCatsVisualTestFiles.exists("failed.txt")) {
            return;
        }
        try {
            if (client.player == null || client.level == null) {
                return;
            }
            ticks++;
            stageTicks++;
            // Timeouts are counted in client ticks: 2600 overall and 800 within one stage. At 20
            // ticks per second that is about 130 s overall and 40 s per stage. They are checked
            // before the stages, which return early while they wait. Stage 9 is terminal and is
            // exempt, so a passed run never times out afterwards.
            if (stage < 9 && (ticks > 2600 || stageTicks > 800)) {
                throw new IllegalStateException("Client visual test timed out at stage " + stage);
            }
            // Stage 0 checks the default bindings, B for pickup and G for drop, before any
            // interaction.
            if (stage == 0) {
                assertDefaultBinding(PICKUP_FIELD, "key.keyboard.b");
                assertDefaultBinding(DROP_FIELD, "key.keyboard.g");
                stage = 1;
                stageTicks = 0;
                ShoulderCatsVisualTestFiles.write("client-keybinds-ok.txt", "pickup=B, drop=G");
                ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_CLIENT_KEYBINDS_OK");
                return;
            }

            // Casting the player to the shoulder-data interface throws ClassCastException if it is
            // not implemented, and the catch below turns that into a test failure.
            CatShoulderDataHolder holder = (CatShoulderDataHolder) client.player;
            // Stage 1 waits for the ready marker, which also gives findEntity the entity ids.
            // hitResult is set directly so the simulated pickup press has Felix as the crosshair
            // target at once.
            if (stage == 1 && ShoulderCatsVisualTestFiles.exists("server-cats-ready.txt")) {
                Entity felix = findEntity(client, "Felix");
                if (felix != null) {
                    // In the Base scenario the production resolver is checked for the adult Felix
                    // here and for the baby Bob in stage 2; that method returns at once unless the
                    // loader property is Fabric.
                    if (ShoulderCatsVisualTestFiles.isScenario("Base")) validateProductionTextureResolver(felix, false);
                    aimAt(client, felix);
                    client.hitResult = new EntityHitResult(felix);
                    click(PICKUP_FIELD);
                    stage = 2;
                    stageTicks = 0;
                    ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_CLIENT_PICKUP_FELIX");
                    return;
                }
                // While Felix is unknown to the client, the visible entities are logged once every
                // 20 stage ticks.
                if (stageTicks % 20 == 0) {
                    ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_WAITING_FOR_FELIX entities={}", describeEntities(client));
                }
                return;
            }

            // Re-aims every tick in case the cat moves, and repeats the pickup press every 10
            // ticks until the left shoulder holds a cat.
            if (stage == 2 && !holder.shouldercats$hasLeftCat()) {
                Entity felix = findEntity(client, "Felix");
                if (felix != null) {
                    aimAt(client, felix);
                    client.hitResult = new EntityHitResult(felix);
                    if (stageTicks % 10 == 0) click(PICKUP_FIELD);
                }
                return;
            }
            // Felix must have landed on the left as an adult before Bob is picked up for the right
            // shoulder.
            if (stage == 2) {
                if (!"Felix".equals(holder.shouldercats$getLeftName()) || holder.shouldercats$isLeftBaby()) {
                    throw new IllegalStateException("Felix snapshot is not a named adult cat");
                }
                Entity bob = findEntity(client, "Bob");
                if (bob != null) {
                    if (ShoulderCatsVisualTestFiles.isScenario("Base")) {
                        validateProductionTextureResolver(bob, true);
                        ShoulderCatsVisualTestFiles.write("client-texture-resolver-ok.txt", "Adult and baby cat textures resolved to valid production resource paths");
                    }
                    aimAt(client, bob);
                    client.hitResult = new EntityHitResult(bob);
                    click(PICKUP_FIELD);
                    stage = 3;
                    stageTicks = 0;
                    ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_CLIENT_PICKUP_BOB");
                }
                return;
            }

            // Same retry loop as stage 2, for Bob and the right shoulder.
            if (stage == 3 && !holder.shouldercats$hasRightCat()) {
                Entity bob = findEntity(client, "Bob");
                if (bob != null) {
                    aimAt(client, bob);
                    client.hitResult = new EntityHitResult(bob);
                    if (stageTicks % 10 == 0) click(PICKUP_FIELD);
                }
                return;
            }
            // Stage 3 finishes only when both shoulders are filled and the fall marker exists. If
            // the left shoulder is empty here, no branch matches and the stage runs into its
            // 800-tick timeout.
            if (stage == 3 && holder.shouldercats$hasLeftCat() && holder.shouldercats$hasRightCat()
                    && ShoulderCatsVisualTestFiles.exists("server-fall-ok.txt")) {
                // Both skins must resolve to non-default textures. The 600-tick limit is below the
                // 800-tick stage timeout, so a skin that never resolves fails with this message
                // rather than the generic timeout. The marker file makes the check pass only once.
                if (ShoulderCatsVisualTestFiles.isScenario("MiniMePets")
                        && !ShoulderCatsVisualTestFiles.exists("client-minime-skin-ok.txt")) {
                    String felixSkin = getResolvedMiniMeSkin("Felix");
                    String bobSkin = getResolvedMiniMeSkin("Bob");
                    if (felixSkin == null || bobSkin == null) {
                        if (stageTicks > 600) {
                            throw new IllegalStateException("MiniMePets shoulder skins resolved to a default player skin");
                        }
                        return;
                    }
                    ShoulderCatsVisualTestFiles.write("client-minime-skin-ok.txt", "Felix=" + felixSkin + ", Bob=" + bobSkin);
                    ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_MINIME_SKINS_OK");
                }
                // The tooltip check runs first and restores the names it blanks, so
                // validateSnapshots sees the real Felix and Bob data. Hiding the GUI, zeroing
                // pitch and yaw and choosing the back camera prepare the screenshots.
                validateDropHintTargets(holder);
                validateSnapshots(holder);
                hideGui(client);
                client.player.setXRot(0.0F);
                client.player.setYRot(0.0F);
                client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                stage = 4;
                stageTicks = 0;
                // Only the wording of visual-ready.txt depends on the scenario.
                String kind = ShoulderCatsVisualTestFiles.isScenario("AlexsCaves") ? "Raycat"
                        : ShoulderCatsVisualTestFiles.isScenario("DragNPets") ? "DragN cat" : "cat";
                ShoulderCatsVisualTestFiles.write("visual-ready.txt", "adult " + kind + " Felix left, baby " + kind + " Bob right");
                ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_VISUAL_READY");
                return;
            }

            // Runs once in the DragNPets scenario, gated by its marker. Because it returns, and
            // the screenshot branch waits until stageTicks reaches 120, the rotation check always
            // comes before the first grab.
            if (stage == 4 && stageTicks >= 5 && ShoulderCatsVisualTestFiles.isScenario("DragNPets")
                    && !ShoulderCatsVisualTestFiles.exists("client-dragn-pets-rotation-ok.txt")) {
                validateDragNPetsRotations(client.player);
                ShoulderCatsVisualTestFiles.write("client-dragn-pets-rotation-ok.txt",
                        "Saved entity, body, and head yaw are neutral in player-layer space");
                ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_DRAGN_PETS_ROTATION_OK");
                return;
            }

            // Each screenshot stage waits (120 ticks for the first, 40 for the others) and
            // requests a single grab. The completion callback copies the image and writes a
            // marker, and a later tick polls for that marker before switching the camera and
            // moving on.
            if (stage == 4 && !screenshotRequested && stageTicks >= 120) {
                screenshotRequested = true;
                Screenshot.grab(ShoulderCatsVisualTestFiles.resultDirectory().toFile(), getMainRenderTarget(client),
                        message -> finishScreenshot("shoulder-cats-back.png", "visual-back-captured.txt"));
                return;
            }

            // The same cats are then captured from the front.
            if (stage == 4 && ShoulderCatsVisualTestFiles.exists("visual-back-captured.txt")) {
                client.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                screenshotRequested = false;
                stage = 5;
                stageTicks = 0;
                return;
            }

            if (stage == 5 && !screenshotRequested && stageTicks >= 40) {
                screenshotRequested = true;
                Screenshot.grab(ShoulderCatsVisualTestFiles.resultDirectory().toFile(), getMainRenderTarget(client),
                        message -> finishScreenshot("shoulder-cats-front.png", "visual-captured.txt"));
                return;
            }

            if (stage == 5 && ShoulderCatsVisualTestFiles.exists("visual-captured.txt")) {
                // Mask capture swaps in flat red and lime concrete textures with no collar (NO_COLLAR).
                // The adult and baby models then appear as solid colours that can be checked in
                // the screenshots. Baby flags and names are kept, so the model sizes do not
                // change.
                beginMaskCapture(holder);
                client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                screenshotRequested = false;
                stage = 6;
                stageTicks = 0;
                return;
            }

            if (stage == 6 && !screenshotRequested && stageTicks >= 40) {
                screenshotRequested = true;
                Screenshot.grab(ShoulderCatsVisualTestFiles.resultDirectory().toFile(), getMainRenderTarget(client),
                        message -> finishScreenshot("shoulder-cats-mask-back.png", "visual-mask-back-captured.txt"));
                return;
            }

            if (stage == 6 && ShoulderCatsVisualTestFiles.exists("visual-mask-back-captured.txt")) {
                client.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                screenshotRequested = false;
                stage = 7;
                stageTicks = 0;
                return;
            }

            if (stage == 7 && !screenshotRequested && stageTicks >= 40) {
                screenshotRequested = true;
                Screenshot.grab(ShoulderCatsVisualTestFiles.resultDirectory().toFile(), getMainRenderTarget(client),
                        message -> finishScreenshot("shoulder-cats-mask-front.png", "visual-mask-captured.txt"));
                return;
            }

            // The real snapshots are put back before the first drop press, which undoes the mask
            // textures and collars.
            if (stage == 7 && ShoulderCatsVisualTestFiles.exists("visual-mask-captured.txt")) {
                restoreSnapshots(holder);
                click(DROP_FIELD);
                stage = 8;
                stageTicks = 0;
                ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_CLIENT_DROP");
                return;
            }

            // Repeats the drop press every 10 ticks while either shoulder still holds a cat.
            if (stage == 8 && (holder.shouldercats$hasLeftCat() || holder.shouldercats$hasRightCat())
                    && stageTicks % 10 == 0) {
                click(DROP_FIELD);
                return;
            }

            // Passing needs both shoulders empty and the drop marker. Stage 9 matches no branch,
            // so later ticks only count, and it is exempt from the timeout.
            if (stage == 8 && !holder.shouldercats$hasLeftCat() && !holder.shouldercats$hasRightCat()
                    && ShoulderCatsVisualTestFiles.exists("server-drop-ok.txt")) {
                stage = 9;
                ShoulderCatsVisualTestFiles.write("passed.txt", "All automated checks passed");
                ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_PASS");
                return;
            }
        } catch (Throwable throwable) {
            // Any throwable, including reflection and assertion failures from helpers, sets the
            // latch and is reported once under the client label.
            failed = true;
            ShoulderCatsVisualTestFiles.fail("client", throwable);
        }
    }

    /**
     * Saves all eight snapshot values, then replaces only the texture and collar on each side.
     * Calling this twice without a restore in between would save the mask values as the originals.
     */
    private static void beginMaskCapture(CatShoulderDataHolder holder) {
        originalLeftTexture = holder.shouldercats$getLeftTexturePath();
        originalLeftCollar = holder.shouldercats$getLeftCollarColorId();
        originalLeftBaby = holder.shouldercats$isLeftBaby();
        originalLeftName = holder.shouldercats$getLeftName();
        originalRightTexture = holder.shouldercats$getRightTexturePath();
        originalRightCollar = holder.shouldercats$getRightCollarColorId();
        originalRightBaby = holder.shouldercats$isRightBaby();
        originalRightName = holder.shouldercats$getRightName();
        holder.shouldercats$setLeftSnapshot(ADULT_MASK_TEXTURE, ShoulderCatHelper.NO_COLLAR, originalLeftBaby, originalLeftName);
        holder.shouldercats$setRightSnapshot(BABY_MASK_TEXTURE, ShoulderCatHelper.NO_COLLAR, originalRightBaby, originalRightName);
    }

    private static void restoreSnapshots(CatShoulderDataHolder holder) {
        holder.shouldercats$setLeftSnapshot(originalLeftTexture, originalLeftCollar, originalLeftBaby, originalLeftName);
        holder.shouldercats$setRightSnapshot(originalRightTexture, originalRightCollar, originalRightBaby, originalRightName);
    }

    /**
     * The exact texture paths are compared only in the AlexsCaves and MMV scenarios. In other
     * scenarios the check needs only non-blank paths together with the name and baby flag on each
     * side.
     */
    private static void validateSnapshots(CatShoulderDataHolder holder) {
        if (!"Felix".equals(holder.shouldercats$getLeftName()) || holder.shouldercats$isLeftBaby()) {
            throw new IllegalStateException("Left shoulder is not adult Felix");
        }
        if (!"Bob".equals(holder.shouldercats$getRightName()) || !holder.shouldercats$isRightBaby()) {
            throw new IllegalStateException("Right shoulder is not baby Bob");
        }
        if (holder.shouldercats$getLeftTexturePath().isBlank() || holder.shouldercats$getRightTexturePath().isBlank()) {
            throw new IllegalStateException("A shoulder cat texture snapshot is empty");
        }
        if (ShoulderCatsVisualTestFiles.isScenario("AlexsCaves")) {
            String raycatTexture = "alexscaves:textures/entity/raycat.png";
            if (!raycatTexture.equals(holder.shouldercats$getLeftTexturePath())
                    || !raycatTexture.equals(holder.shouldercats$getRightTexturePath())) {
                throw new IllegalStateException("A shoulder Raycat did not retain its Alex's Caves texture snapshot");
            }
        }
        if (ShoulderCatsVisualTestFiles.isScenario("MMV")) {
            String felixTexture = "moremobvariants:textures/entity/cat/tortoiseshell.png";
            String bobTexture = "moremobvariants:textures/entity/cat/gray_tabby.png";
            if (!felixTexture.equals(holder.shouldercats$getLeftTexturePath())
                    || !bobTexture.equals(holder.shouldercats$getRightTexturePath())) {
                throw new IllegalStateException("A shoulder cat did not retain its More Mob Variants texture snapshot");
            }
        }
    }

    private static void validateProductionTextureResolver(Entity cat, boolean baby) {
        // With the property unset, the default empty string fails the comparison and the method
        // returns without checking.
        if (!"Fabric".equals(System.getProperty("shouldercats.visualTest.loader", ""))) return;
        try {
            // Serializes the cat with the production serializer, then passes cat, tag and baby
            // flag to the first public getTexturePath with three parameters. The result is
            // compared with the path CatSkinVisualTest expects.
            Class<?> serializationClass = Class.forName("com.zalrario.shouldercats.shoulder.ShoulderCatSerialization");
            Object tag = serializationClass.getMethod("saveWithoutId", Object.class).invoke(null, cat);
            Class<?> textureClass = Class.forName("com.zalrario.shouldercats.shoulder.ShoulderCatTextures");
            Method resolver = null;
            for (Method method : textureClass.getMethods()) {
                if ("getTexturePath".equals(method.getName()) && method.getParameterCount() == 3) {
                    resolver = method;
                    break;
                }
            }
            if (resolver == null) throw new NoSuchMethodException("ShoulderCatTextures#getTexturePath");
            String expected = CatSkinVisualTest.getTexture(cat, baby);
            // String.valueOf turns a null result into "null", so a null fails the comparison
            // instead of throwing.
            String actual = String.valueOf(resolver.invoke(null, cat, tag, baby));
            if (!expected.equals(actual)) {
                throw new IllegalStateException("Production cat texture resolver expected " + expected + " but found " + actual);
            }
            // The normalizer must recover the expected path from a stored value that wraps it in
            // extra text and a trailing .png. For an expected a:b.png the input is
            // class_7375[texture=a:b.png].png.
            Method storedPathNormalizer = textureClass.getMethod("normalizeStoredTexturePath", String.class);
            String corrupted = "class_7375[texture=" + expected + "].png";
            String repaired = String.valueOf(storedPathNormalizer.invoke(null, corrupted));
            if (!expected.equals(repaired)) {
                throw new IllegalStateException("Stored cat texture migration expected " + expected
                        + " but found " + repaired);
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not validate the production cat texture resolver", exception);
        }
    }

    /**
     * Returns the texture path, or null when the resolver gives an empty Optional or a path under
     * textures/entity/player/. The caller treats null as an unresolved default skin and keeps
     * waiting.
     */
    private static String getResolvedMiniMeSkin(String name) {
        try {
            Class<?> resolverClass = Class.forName("com.zalrario.shouldercats.client.MiniMeSkinResolver");
            Method resolve = resolverClass.getDeclaredMethod("resolve", String.class);
            Object result = resolve.invoke(null, name);
            if (!(result instanceof Optional<?> optional) || optional.isEmpty()) return null;
            Object resolvedSkin = optional.get();
            // getDeclaredMethod on the runtime class finds texture only if that class itself
            // declares it.
            Method textureAccessor = resolvedSkin.getClass().getDeclaredMethod("texture");
            String texture = String.valueOf(textureAccessor.invoke(resolvedSkin));
            return texture.contains("textures/entity/player/") ? null : texture;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not inspect the MiniMePets shoulder skin", exception);
        }
    }

    /**
     * Invokes the first public method named assertNeutralShoulderRotations that takes one
     * parameter. An assertion it throws arrives as InvocationTargetException and is rethrown
     * wrapped in IllegalStateException.
     */
    private static void validateDragNPetsRotations(Object player) {
        try {
            Class<?> testClass = Class.forName("com.zalrario.shouldercats.test.DragNPetsVisualTest");
            for (Method method : testClass.getMethods()) {
                if ("assertNeutralShoulderRotations".equals(method.getName()) && method.getParameterCount() == 1) {
                    method.invoke(null, player);
                    return;
                }
            }
            throw new NoSuchMethodException("DragNPetsVisualTest#assertNeutralShoulderRotations");
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not validate DragN's shoulder rotation isolation", exception);
        }
    }

    /**
     * Blanks names in place to test three tooltip cases: both named, left unnamed, both unnamed.
     * The finally block writes back all eight saved values even when an assertion fails.
     */
    private static void validateDropHintTargets(CatShoulderDataHolder holder) throws ReflectiveOperationException {
        Method describe = ShoulderCatHelper.class.getDeclaredMethod("shouldercats$getDropTargetDescription", CatShoulderDataHolder.class);
        // setAccessible is needed because the method is looked up as a declared member that need
        // not be public.
        describe.setAccessible(true);
        String leftTexture = holder.shouldercats$getLeftTexturePath();
        int leftCollar = holder.shouldercats$getLeftCollarColorId();
        boolean leftBaby = holder.shouldercats$isLeftBaby();
        String leftName = holder.shouldercats$getLeftName();
        String rightTexture = holder.shouldercats$getRightTexturePath();
        int rightCollar = holder.shouldercats$getRightCollarColorId();
        boolean rightBaby = holder.shouldercats$isRightBaby();
        String rightName = holder.shouldercats$getRightName();
        try {
            assertDropTarget(describe, holder, "Felix and Bob");
            holder.shouldercats$setLeftSnapshot(leftTexture, leftCollar, leftBaby, "");
            assertDropTarget(describe, holder, "The Cat and Bob");
            holder.shouldercats$setRightSnapshot(rightTexture, rightCollar, rightBaby, "");
            assertDropTarget(describe, holder, "The Cats");
        } finally {
            holder.shouldercats$setLeftSnapshot(leftTexture, leftCollar, leftBaby, leftName);
            holder.shouldercats$setRightSnapshot(rightTexture, rightCollar, rightBaby, rightName);
        }
        ShoulderCatsVisualTestFiles.write("client-drop-tooltip-ok.txt", "Felix and Bob; The Cat and Bob; The Cats");
    }

    private static void assertDropTarget(Method describe, CatShoulderDataHolder holder, String expected)
            throws ReflectiveOperationException {
        // equals is used, so a result that is not an equal String never matches, and its text
        // appears in the message.
        Object result = describe.invoke(null, holder);
        if (!expected.equals(result)) {
            throw new IllegalStateException("Drop tooltip target expected '" + expected + "' but was '" + result + "'");
        }
    }

    /**
     * Runs as the Screenshot.grab callback, outside the try block in tick, so it has its own catch
     * and latch. It takes the newest .png in the screenshots subfolder, copies it under a fixed
     * name and writes the marker that tick polls for. The callback's message is not used.
     */
    private static void finishScreenshot(String fileName, String markerName) {
        Path screenshots = ShoulderCatsVisualTestFiles.resultDirectory().resolve("screenshots");
        try (Stream<Path> files = Files.list(screenshots)) {
            Path newest = files.filter(path -> path.getFileName().toString().endsWith(".png"))
                    .max(Comparator.comparingLong(ShoulderCatsVisualTestClient::lastModified))
                    .orElseThrow(() -> new IllegalStateException("Minecraft did not create a screenshot"));
            Path destination = ShoulderCatsVisualTestFiles.resultDirectory().resolve(fileName);
            Files.copy(newest, destination, StandardCopyOption.REPLACE_EXISTING);
            // The normal front view is also copied to shoulder-cats.png.
            if ("visual-captured.txt".equals(markerName)) {
                Files.copy(destination, ShoulderCatsVisualTestFiles.resultDirectory().resolve("shoulder-cats.png"),
                        StandardCopyOption.REPLACE_EXISTING);
            }
            ShoulderCatsVisualTestFiles.write(markerName, destination.toString());
            ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_SCREENSHOT_OK {}", destination);
        } catch (Throwable throwable) {
            failed = true;
            ShoulderCatsVisualTestFiles.fail("client screenshot", throwable);
        }
    }

    private static long lastModified(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException exception) {
            // An unreadable file ranks lowest in the max, so it is chosen only when no other .png
            // exists.
            return Long.MIN_VALUE;
        }
    }

    /**
     * Reads ids from the ready marker, a comma-separated list of name=id entries. For
     * Felix=42,Bob=43 and the name Bob, it asks the level for entity 43. If no id resolves, it
     * falls back to the first rendered entity whose display name equals the name. A non-numeric id
     * throws NumberFormatException, which fails the test.
     */
    private static Entity findEntity(Minecraft client, String name) {
        String marker = ShoulderCatsVisualTestFiles.read("server-cats-ready.txt");
        String prefix = name + "=";
        for (String part : marker.split(",")) {
            if (part.startsWith(prefix)) {
                Entity entity = client.level.getEntity(Integer.parseInt(part.substring(prefix.length())));
                if (entity != null) return entity;
            }
        }
        for (Entity entity : client.level.entitiesForRendering()) {
            if (name.equals(entity.getName().getString())) return entity;
        }
        return null;
    }

    /**
     * Formats ids and names as 12/Felix;13/Bob, or returns none when nothing is rendered.
     */
    private static String describeEntities(Minecraft client) {
        StringBuilder description = new StringBuilder();
        for (Entity entity : client.level.entitiesForRendering()) {
            if (description.length() > 0) description.append(';');
            description.append(entity.getId()).append('/').append(entity.getName().getString());
        }
        return description.length() == 0 ? "none" : description.toString();
    }

    /**
     * Yaw is atan2(dz, dx) minus 90 degrees: a target along +Z gives 90 - 90 = 0, and one along +X
     * gives -90. Pitch aims from eye height at the middle of the bounding box and is negated, so a
     * target 1 block up and 1 block away gives -45, looking up.
     */
    private static void aimAt(Minecraft client, Entity entity) {
        double deltaX = entity.getX() - client.player.getX();
        double deltaY = entity.getY() + entity.getBbHeight() * 0.5D - client.player.getEyeY();
        double deltaZ = entity.getZ() - client.player.getZ();
        double horizontal = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
        client.player.setYRot((float) (Math.toDegrees(Math.atan2(deltaZ, deltaX)) - 90.0D));
        client.player.setXRot((float) -Math.toDegrees(Math.atan2(deltaY, horizontal)));
    }

    private static void assertDefaultBinding(String fieldName, String expected) throws ReflectiveOperationException {
        KeyMapping mapping = getMapping(fieldName);
        // saveString gives the bound key's name, for example key.keyboard.b for B.
        String actual = mapping.saveString();
        if (!expected.equals(actual)) {
            throw new IllegalStateException(fieldName + " expected " + expected + " but was " + actual);
        }
    }

    private static void click(String fieldName) throws ReflectiveOperationException {
        clickMapping(getMapping(fieldName));
    }

    // Finds the click counter by bumping each instance int field and checking consumeClick,
    // then leaves one pending click for the game to consume.
    private static void clickMapping(KeyMapping mapping) throws ReflectiveOperationException {
        for (Class<?> type = mapping.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Only non-static int fields are tried, and each one that fails the test is set
                // back to its old value.
                if (field.getType() == Integer.TYPE && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    int original = field.getInt(mapping);
                    field.setInt(mapping, original + 1);
                    if (mapping.consumeClick()) {
                        field.setInt(mapping, original + 1);
                        return;
                    }
                    field.setInt(mapping, original);
                }
            }
        }
        throw new IllegalStateException("Could not resolve KeyMapping click counter");
    }

    /**
     * Tries the public hideGui field under three names in turn. Only if none exists does it press
     * the GUI toggle key once through clickMapping; a missing keyToggleGui propagates as
     * NoSuchFieldException.
     */
    private static void hideGui(Minecraft client) throws ReflectiveOperationException {
        try {
            Field hideGui = client.options.getClass().getField("hideGui");
            hideGui.setBoolean(client.options, true);
        } catch (NoSuchFieldException ignored) {
            try {
                Field hideGui = client.options.getClass().getField("field_1842");
                hideGui.setBoolean(client.options, true);
            } catch (NoSuchFieldException missingMappedLegacyField) {
                try {
                    Field hideGui = client.options.getClass().getField("f_92062_");
                    hideGui.setBoolean(client.options, true);
                } catch (NoSuchFieldException missingSrgLegacyField) {
                    Field keyToggleGui = client.options.getClass().getField("keyToggleGui");
                    clickMapping((KeyMapping) keyToggleGui.get(client.options));
                }
            }
        }
    }

    /**
     * Tries three getter names on Minecraft, then a mainRenderTarget method on the game renderer.
     * A NoSuchMethodException from that last lookup propagates to tick, which records the failure.
     */
    private static RenderTarget getMainRenderTarget(Minecraft client) throws ReflectiveOperationException {
        try {
            Method getter = client.getClass().getMethod("getMainRenderTarget");
            return (RenderTarget) getter.invoke(client);
        } catch (NoSuchMethodException ignored) {
            try {
                Method getter = client.getClass().getMethod("method_1522");
                return (RenderTarget) getter.invoke(client);
            } catch (NoSuchMethodException missingMappedLegacyMethod) {
                try {
                    Method getter = client.getClass().getMethod("m_91385_");
                    return (RenderTarget) getter.invoke(client);
                } catch (NoSuchMethodException missingSrgLegacyMethod) {
                    Method getter = client.gameRenderer.getClass().getMethod("mainRenderTarget");
                    return (RenderTarget) getter.invoke(client.gameRenderer);
                }
            }
        }
    }

    private static KeyMapping getMapping(String fieldName) throws ReflectiveOperationException {
        // Reads a static field, so get takes null. setAccessible allows the field to be
        // non-public.
        Field field = ShoulderCatsClient.class.getDeclaredField(fieldName);
        field.setAccessible(true);
        return (KeyMapping) field.get(null);
    }
}
