/*
 * Drives an in-game visual test on each server player as a tick-by-tick state machine. It runs
 * only while the test files report it enabled and no failed.txt exists. Stages run in order: spawn
 * cats, wait for both on the shoulders and check saved data, force a sound, check the phantom and
 * creeper auras, force a short fall, then wait for the cats to be dropped. Each passing stage
 * writes a marker file and a log line. Any exception or stage timeout cleans up the aura test and
 * reports through ShoulderCatsVisualTestFiles.fail.
 */
package com.zalrario.shouldercats.mixin;

import com.zalrario.shouldercats.ShoulderCatsMod;
import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;
import com.zalrario.shouldercats.shoulder.ShoulderCatSerialization;
import com.zalrario.shouldercats.test.ProtectionAuraVisualTest;
import com.zalrario.shouldercats.test.ShoulderCatsVisualTestFiles;
import com.zalrario.shouldercats.test.ShoulderCatsVisualTestServer;

import java.lang.reflect.Field;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class VisualTestServerPlayerMixin {
    /**
     * Counts every tick since the test began, including the 80-tick wait before stage 0 acts. It
     * is compared with 2400 for the overall timeout.
     */
    @Unique
    private int shouldercats$visualTestTicks;

    /**
     * Current stage, from 0 to 7. At 7 no branch matches and the overall timeout no longer
     * applies, so ticks pass doing nothing.
     */
    @Unique
    private int shouldercats$visualTestStage;

    /**
     * Ticks since the current stage began, reset on each stage change. It drives the per-stage
     * timeouts and the 20-tick progress logs.
     */
    @Unique
    private int shouldercats$visualTestStageTicks;

    /**
     * Times in stage 2 that the delay was found between 1 and 80 and reset to 0. The fifth such
     * reading fails the test.
     */
    @Unique
    private int shouldercats$visualTestSoundAttempts;

    /**
     * Live aura test from stage 3 until stage 4 passes. The catch block also cleans it up and
     * clears it, so its cleanup runs on failure too.
     */
    @Unique
    private ProtectionAuraVisualTest shouldercats$protectionAuraTest;

    @Inject(method = "tick", at = @At("TAIL"))
    private void shouldercats$runVisualTest(CallbackInfo ci) {
        // While failed.txt exists, no stage runs on this tick or any later one.
        if (!ShoulderCatsVisualTestFiles.isEnabled()
                || ShoulderCatsVisualTestFiles.exists("failed.txt")) {
            return;
        }

        ServerPlayer player = (ServerPlayer) (Object) this;
        try {
            // Both counters advance before any stage check, so a stage that just reset its counter
            // sees 1 on its next tick.
            shouldercats$visualTestTicks++;
            shouldercats$visualTestStageTicks++;

            // Stage 0 acts on tick 80 and returns at once, so shoulder checks start on the next
            // tick.
            if (shouldercats$visualTestStage == 0 && shouldercats$visualTestTicks >= 80) {
                String names = ShoulderCatsVisualTestServer.spawnTestCats(player);
                shouldercats$visualTestStage = 1;
                shouldercats$visualTestStageTicks = 0;
                ShoulderCatsVisualTestFiles.write("server-cats-ready.txt", names);
                ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_SERVER_CATS_READY");
                return;
            }

            // Every later stage reads the shoulders through this interface, so its absence counts
            // as a failure.
            if (!(player instanceof CatShoulderDataHolder holder)) {
                throw new IllegalStateException("Server player has no cat shoulder data");
            }

            // Stage 1 waits until both shoulders hold a cat. Only the overall 2400-tick timeout
            // bounds this wait.
            if (shouldercats$visualTestStage == 1
                    && holder.shouldercats$hasLeftCat() && holder.shouldercats$hasRightCat()) {
                ShoulderCatsVisualTestServer.validateShoulders(holder);
                shouldercats$validatePersistence(player);
                ShoulderCatsVisualTestFiles.write(
                        "server-persistence-ok.txt",
                        "Both shoulder cat compounds were present in serialized player data");
                ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_SERVER_PERSISTENCE_OK");

                // Stage 2 starts from a zero delay, so any change it reads afterwards comes from
                // the sound logic.
                shouldercats$setSoundDelay(player, 0);
                shouldercats$visualTestStage = 2;
                shouldercats$visualTestStageTicks = 0;
                shouldercats$visualTestSoundAttempts = 0;
                ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_SERVER_SOUND_ARMED");
                return;
            }

            // While waiting, nearby cats are logged every 20 stage ticks, at stage ticks 20, 40,
            // 60 and so on.
            if (shouldercats$visualTestStage == 1 && shouldercats$visualTestStageTicks % 20 == 0) {
                ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_PICKUP_STATE nearby={}",
                        ShoulderCatsVisualTestServer.describeNearbyCats(player));
            }

            if (shouldercats$visualTestStage == 2) {
                int delay = shouldercats$getSoundDelay(player);
                // A delay above 80 counts as the played-sound delay. Values from 1 to 80 are reset
                // to 0 for another try, and 0 means the timer has not moved yet. For reads 0, 45,
                // 0, 120, the 45 is one attempt and the 120 passes.
                if (delay > 80) {
                    shouldercats$protectionAuraTest =
                            ShoulderCatsVisualTestServer.beginProtectionAuraTest(player);
                    shouldercats$visualTestStage = 3;
                    shouldercats$visualTestStageTicks = 0;
                    ShoulderCatsVisualTestFiles.write(
                            "server-sound-ok.txt",
                            "Shoulder cat sound playback completed");
                    ShoulderCatsMod.LOGGER.info(
                            "CARRY_CATS_VISUAL_TEST_SERVER_SOUND_OK delay={}",
                            delay);
                    ShoulderCatsMod.LOGGER.info(
                            "CARRY_CATS_VISUAL_TEST_SERVER_PHANTOM_AURA_STARTED");
                } else if (delay > 0) {
                    shouldercats$visualTestSoundAttempts++;
                    if (shouldercats$visualTestSoundAttempts >= 5) {
                        throw new IllegalStateException(
                                "Shoulder cat sound timer did not enter a played-sound delay");
                    }
                    shouldercats$setSoundDelay(player, 0);
                }
                // A pass has already reset the stage counter to 0 by this check, so only a stage
                // that has not passed within 40 ticks fails here.
                if (shouldercats$visualTestStageTicks > 40) {
                    throw new IllegalStateException(
                            "Shoulder cat sound timer was not rescheduled");
                }
                return;
            }

            if (shouldercats$visualTestStage == 3) {
                // The swoop check is skipped for the first two stage ticks. After that, the
                // phantom has up to 80 stage ticks to cancel.
                if (shouldercats$visualTestStageTicks > 2
                        && shouldercats$protectionAuraTest.isPhantomSwoopCancelled()) {
                    ShoulderCatsVisualTestFiles.write(
                            "server-phantom-aura-ok.txt",
                            "A phantom swoop was cancelled within the 16-block shoulder-cat aura");
                    ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_SERVER_PHANTOM_AURA_OK");

                    shouldercats$protectionAuraTest.beginCreeperTest();
                    shouldercats$visualTestStage = 4;
                    shouldercats$visualTestStageTicks = 0;
                    ShoulderCatsMod.LOGGER.info(
                            "CARRY_CATS_VISUAL_TEST_SERVER_CREEPER_AURA_STARTED");
                    return;
                }
                if (shouldercats$visualTestStageTicks > 80) {
                    throw new IllegalStateException(
                            "Phantom did not cancel its swoop near the shoulder-cat carrier");
                }
                return;
            }

            if (shouldercats$visualTestStage == 4) {
                if (shouldercats$protectionAuraTest.hasCreeperEscaped()) {
                    ShoulderCatsVisualTestFiles.write(
                            "server-creeper-aura-ok.txt",
                            "Creeper moved beyond the six-block shoulder-cat protection radius");
                    ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_SERVER_CREEPER_AURA_OK");
                    // The aura test is cleaned up and cleared before the fall, so from here on the
                    // catch block has nothing left to clean.
                    shouldercats$protectionAuraTest.cleanup();
                    shouldercats$protectionAuraTest = null;

                    ShoulderCatsVisualTestServer.forceOneBlockFall(player);
                    shouldercats$visualTestStage = 5;
                    shouldercats$visualTestStageTicks = 0;
                    ShoulderCatsMod.LOGGER.info(
                            "CARRY_CATS_VISUAL_TEST_SERVER_FALL_STARTED");
                    return;
                }
                // The creeper gets up to 80 stage ticks, counted from beginCreeperTest.
                if (shouldercats$visualTestStageTicks > 80) {
                    throw new IllegalStateException(
                            "Creeper did not avoid the shoulder-cat carrier");
                }
                return;
            }

            // The fall passes after 50 stage ticks, but only if validateShoulders returns without
            // throwing.
            if (shouldercats$visualTestStage == 5
                    && shouldercats$visualTestStageTicks >= 50) {
                ShoulderCatsVisualTestServer.validateShoulders(holder);
                shouldercats$visualTestStage = 6;
                shouldercats$visualTestStageTicks = 0;
                ShoulderCatsVisualTestFiles.write(
                        "server-fall-ok.txt",
                        "Both cats remained on the shoulders after a one-block fall");
                ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_SERVER_FALL_OK");
                return;
            }

            // Stage 6 passes once both shoulders are empty and validateDroppedCats returns true.
            // Nothing here drops the cats, and only the overall timeout bounds the wait.
            if (shouldercats$visualTestStage == 6 && !holder.shouldercats$hasLeftCat()
                    && !holder.shouldercats$hasRightCat()
                    && ShoulderCatsVisualTestServer.validateDroppedCats(player)) {
                shouldercats$visualTestStage = 7;
                ShoulderCatsVisualTestFiles.write(
                        "server-drop-ok.txt",
                        "Felix and baby Bob remained tamed and owned after dropping");
                ShoulderCatsMod.LOGGER.info("CARRY_CATS_VISUAL_TEST_SERVER_DROP_OK");
            }
            // This checks stage 6 again, so the tick that reaches stage 7 skips the log.
            if (shouldercats$visualTestStage == 6 && shouldercats$visualTestStageTicks % 20 == 0) {
                ShoulderCatsMod.LOGGER.info(
                        "CARRY_CATS_VISUAL_TEST_DROP_STATE left={}, right={}, nearby={}",
                        holder.shouldercats$hasLeftCat(),
                        holder.shouldercats$hasRightCat(),
                        ShoulderCatsVisualTestServer.describeNearbyCats(player));
            }

            // Overall limit of 2400 ticks from the test's first tick, two minutes at 20 ticks per
            // second, including the 80-tick start.
            if (shouldercats$visualTestStage < 7 && shouldercats$visualTestTicks > 2400) {
                throw new IllegalStateException("Server visual test timed out at stage "
                        + shouldercats$visualTestStage);
            }
        } catch (Throwable throwable) {
            // A cleanup failure is attached to the original error as suppressed, so the reported
            // cause stays the first error.
            if (shouldercats$protectionAuraTest != null) {
                try {
                    shouldercats$protectionAuraTest.cleanup();
                } catch (Throwable cleanup) {
                    throwable.addSuppressed(cleanup);
                }
                shouldercats$protectionAuraTest = null;
            }
            ShoulderCatsVisualTestFiles.fail("server", throwable);
        }
    }

    @Unique
    private static int shouldercats$getSoundDelay(ServerPlayer player) throws IllegalAccessException {
        return shouldercats$getSoundDelayField(player).getInt(player);
    }

    @Unique
    private static void shouldercats$setSoundDelay(ServerPlayer player, int delay)
            throws IllegalAccessException {
        shouldercats$getSoundDelayField(player).setInt(player, delay);
    }

    // Finds the sound delay field merged into the player class, matching by name fragment.
    @Unique
    private static Field shouldercats$getSoundDelayField(ServerPlayer player) {
        // Walks from the runtime class up through each superclass and returns the first int field
        // whose name contains the fragment. If none does, it throws. The lookup is repeated on
        // every get and set.
        for (Class<?> type = player.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == int.class && field.getName().contains(
                        "shoulderCatSoundDelay")) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalStateException("Could not resolve the production shoulder cat sound timer");
    }

    @Unique
    private static void shouldercats$validatePersistence(ServerPlayer player) {
        // The saved compound must hold non-empty compounds under both shoulder keys. A missing
        // key, another tag type or an empty compound fails.
        CompoundTag saved = ShoulderCatSerialization.saveWithoutId(player);
        boolean customStorage = shouldercats$usesCustomStorage(player);
        // Which key pair is checked depends on whether the player is an instance of the storage
        // marker type.
        String left = customStorage ? "CarryCatsStoredLeftCat" : "ShoulderEntityLeft";
        String right = customStorage ? "CarryCatsStoredRightCat" : "ShoulderEntityRight";
        if (!(saved.get(left) instanceof CompoundTag leftCat) || leftCat.isEmpty()
                || !(saved.get(right) instanceof CompoundTag rightCat) || rightCat.isEmpty()) {
            throw new IllegalStateException(
                    "Serialized player data did not contain both shoulder cats"
                            + " (leftKey=" + left + ", rightKey=" + right + ")");
        }
    }

    @Unique
    private static boolean shouldercats$usesCustomStorage(ServerPlayer player) {
        try {
            // The false argument loads the class without initializing it, using the player's own
            // class loader. If the class cannot be found, the vanilla shoulder keys are assumed.
            Class<?> marker = Class.forName(
                    "com.zalrario.shouldercats.shoulder.ShoulderCatStorageAccess",
                    false,
                    player.getClass().getClassLoader());
            return marker.isInstance(player);
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }
}
