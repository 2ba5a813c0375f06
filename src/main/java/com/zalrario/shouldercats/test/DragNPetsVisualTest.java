/*
 * Checks, through reflection, that the shoulder render entities the DragN's Pets compat cache
 * holds for one player have all their yaw values reset to zero. The public method reads the static
 * map and looks up the player's pair. It then checks the pair's left and right states, whose
 * entity must be a LivingEntity with six current and previous yaws near zero. Every failure,
 * reflective or not, ends as an IllegalStateException.
 */
package com.zalrario.shouldercats.test;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.client.player.AbstractClientPlayer;

public final class DragNPetsVisualTest {
    private static final String COMPAT_CLASS = "com.zalrario.shouldercats.compat.dragnpets.client.DragNPetsClientCompat";

    private DragNPetsVisualTest() {
    }

    public static void assertNeutralShoulderRotations(AbstractClientPlayer player) {
        try {
            // The compat class is only present with DragN's Pets installed, so it is read reflectively.
            Class<?> compatClass = Class.forName(COMPAT_CLASS);
            Field renderCatsField = compatClass.getDeclaredField("RENDER_CATS");
            renderCatsField.setAccessible(true);
            Object value = renderCatsField.get(null);
            // A null field value also fails this instanceof check and throws.
            if (!(value instanceof Map<?, ?> renderCats)) {
                throw new IllegalStateException("DragN's render-cat cache is not a map");
            }

            // The cache is keyed by the player object, so a player who was never rendered has no
            // entry.
            Object pair = renderCats.get(player);
            if (pair == null) {
                throw new IllegalStateException("DragN's shoulder render pair has not been created");
            }

            shouldercats$assertNeutral(pair, "left");
            shouldercats$assertNeutral(pair, "right");
        } catch (ReflectiveOperationException exception) {
            // Wrapping reflective failures means callers only ever see IllegalStateException.
            throw new IllegalStateException("Could not inspect DragN's shoulder rotations", exception);
        }
    }

    private static void shouldercats$assertNeutral(Object pair, String side) throws ReflectiveOperationException {
        // The side string is both the pair's field name and the label used in failure messages.
        Field stateField = pair.getClass().getDeclaredField(side);
        stateField.setAccessible(true);
        Object state = stateField.get(pair);
        Field entityField = state.getClass().getDeclaredField("entity");
        entityField.setAccessible(true);
        Object value = entityField.get(state);
        if (value instanceof LivingEntity entity) {
            shouldercats$assertZero(side, "entity yaw", entity.getYRot());
            shouldercats$assertZero(side, "previous entity yaw", entity.yRotO);
            shouldercats$assertZero(side, "body yaw", entity.yBodyRot);
            shouldercats$assertZero(side, "previous body yaw", entity.yBodyRotO);
            shouldercats$assertZero(side, "head yaw", entity.yHeadRot);
            shouldercats$assertZero(side, "previous head yaw", entity.yHeadRotO);
        } else {
            throw new IllegalStateException("DragN's " + side + " shoulder render entity is missing");
        }
    }

    private static void shouldercats$assertZero(String side, String field, float value) {
        // The tolerance accepts tiny float residue, so 0.00005 passes while 0.001 throws.
        if (Math.abs(value) > 0.0001F) {
            throw new IllegalStateException("DragN's " + side + " shoulder " + field + " retained " + value + " degrees");
        }
    }
}
