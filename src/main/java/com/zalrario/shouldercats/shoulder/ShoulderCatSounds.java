/*
 * Plays cat sounds at a player's position, on the server side only. The caller stores a countdown
 * and passes it to tick each tick with both shoulder tags, keeping the returned value for the next
 * call; playHiss is a one-off sound. Both methods find the player's Level and its client-side flag
 * by reflection, trying several method names, then field names, before giving up with
 * IllegalStateException.
 */
package com.zalrario.shouldercats.shoulder;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ShoulderCatSounds {
    /**
     * After a sound, the next delay is 80 plus a random value from 0 to 219, so 80 to 299 ticks.
     */
    private static final int MIN_DELAY_TICKS = 80;
    private static final int RANDOM_DELAY_TICKS = 220;

    private ShoulderCatSounds() {
    }

    /**
     * The hiss is placed 0.75 blocks above the player's position at volume 1 and pitch 1.
     */
    public static void playHiss(Player player) {
        Level level = getLevel(player);
        if (isClientSide(level)) {
            return;
        }

        level.playSound(
            null,
            player.getX(),
            player.getY() + 0.75D,
            player.getZ(),
            ShoulderCatSoundEvents.hiss(),
            SoundSource.NEUTRAL,
            1.0F,
            1.0F
        );
    }

    /**
     * The returned value is the countdown for the next call; callers must feed it back as
     * delayTicks.
     */
    public static int tick(
        Player player,
        CompoundTag leftShoulder,
        CompoundTag rightShoulder,
        int delayTicks
    ) {
        Level level = getLevel(player);
        if (isClientSide(level)) {
            // On the client the countdown is returned unchanged, so it only advances on the
            // server.
            return delayTicks;
        }

        int catCount = 0;
        if (ShoulderCatHelper.isCatTag(leftShoulder)) {
            catCount++;
        }
        if (ShoulderCatHelper.isCatTag(rightShoulder)) {
            catCount++;
        }

        // With no cat tag on either shoulder, the countdown resets to 80, so a newly placed cat
        // waits at least that long before its first sound.
        if (catCount == 0) {
            return MIN_DELAY_TICKS;
        }
        // Counts down by one per call; for example, a delay of 3 returns 2, and a sound plays on
        // the call where the delay is 0 or below.
        if (delayTicks > 0) {
            return delayTicks - 1;
        }

        ThreadLocalRandom random = ThreadLocalRandom.current();
        // About 65% of sounds are purrs, at volume 0.45; the rest are ambient calls, at 0.65.
        // Pitch falls in the range 0.9 to 1.1.
        boolean purr = random.nextInt(100) < 65;
        level.playSound(
            null,
            player.getX(),
            player.getY() + 0.75D,
            player.getZ(),
            purr ? ShoulderCatSoundEvents.purr() : ShoulderCatSoundEvents.ambient(),
            SoundSource.NEUTRAL,
            purr ? 0.45F : 0.65F,
            0.9F + random.nextFloat() * 0.2F
        );

        // For example, a random draw of 100 gives a next delay of 180 ticks.
        return MIN_DELAY_TICKS + random.nextInt(RANDOM_DELAY_TICKS);
    }

    private static boolean isClientSide(Level level) {
        // Tries public no-arg methods by name first; a missing or failing method moves on to the
        // next name.
        for (String methodName : new String[] {"isClientSide", "m_5776_"}) {
            try {
                return (boolean)level.getClass().getMethod(methodName).invoke(level);
            } catch (ReflectiveOperationException ignored) {
                // Try the next common flag accessor.
            }
        }

        // Then walks the class hierarchy for a declared boolean field with one of the listed
        // names, making it accessible before reading it; fields of another type are skipped.
        for (Class<?> type = level.getClass(); type != null; type = type.getSuperclass()) {
            for (String fieldName : new String[] {"isClientSide", "f_46443_"}) {
                try {
                    Field field = type.getDeclaredField(fieldName);
                    if (field.getType() != Boolean.TYPE) {
                        continue;
                    }
                    field.setAccessible(true);
                    return field.getBoolean(level);
                } catch (ReflectiveOperationException ignored) {
                    // Try the next common flag field.
                }
            }
        }
        throw new IllegalStateException("Could not resolve the client-side level flag");
    }

    /**
     * Resolution runs in three stages: named public methods whose result is a Level, named
     * Level-typed fields up the hierarchy, then any Level-typed field. Null values are skipped at
     * every stage.
     */
    private static Level getLevel(Player player) {
        for (String methodName : new String[] {
            "level", "method_37908", "method_5770", "m_9236_", "getLevel", "m_20193_", "m_183503_"
        }) {
            try {
                Object result = player.getClass().getMethod(methodName).invoke(player);
                if (result instanceof Level level) {
                    return level;
                }
            } catch (ReflectiveOperationException ignored) {
                // Try the next common level accessor.
            }
        }

        for (Class<?> type = player.getClass(); type != null; type = type.getSuperclass()) {
            for (String fieldName : new String[] {"level", "f_19853_"}) {
                try {
                    Field field = type.getDeclaredField(fieldName);
                    if (!Level.class.isAssignableFrom(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Level level = (Level)field.get(player);
                    if (level != null) {
                        return level;
                    }
                } catch (ReflectiveOperationException ignored) {
                    // Try the next common level field.
                }
            }
        }

        // As a last resort, returns the first non-null Level field found, searching from the
        // runtime class upward through its superclasses; the JDK does not specify the order of
        // declared fields within a class.
        for (Class<?> type = player.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Level.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Level level = (Level)field.get(player);
                    if (level != null) {
                        return level;
                    }
                } catch (IllegalAccessException ignored) {
                    // Keep scanning obfuscated fallback fields.
                }
            }
        }
        throw new IllegalStateException("Could not resolve the player level");
    }
}
