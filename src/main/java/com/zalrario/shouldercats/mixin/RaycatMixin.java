/*
 * Makes a tamed animal of an external mod's entity class go onto the player's shoulder when
 * interacted with, by running ahead of that class's m_6071_ method. ShoulderCatHelper decides
 * whether pickup is allowed and performs it. On the client it only reports a result, while on the
 * server it attempts the shouldering. Reflection over several method and field names finds the
 * player's level and its client-side flag.
 */
package com.zalrario.shouldercats.mixin;

import com.zalrario.shouldercats.shoulder.ShoulderCatHelper;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.entity.living.RaycatEntity", remap = false)
public abstract class RaycatMixin {
    /**
     * Being cancellable at HEAD means any setReturnValue call skips the original body; if no value
     * is set, the original method runs as usual.
     */
    @Inject(method = "m_6071_", at = @At("HEAD"), cancellable = true, remap = false)
    private void shouldercats$pickupOntoShoulder(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        // The cast through Object is needed because the compiler sees this as RaycatMixin, while
        // at runtime it is the target entity.
        TamableAnimal raycat = (TamableAnimal) (Object) this;
        // Returning without a value lets the entity's own interaction handling proceed.
        if (!ShoulderCatHelper.canPickup(raycat, player, hand)) {
            return;
        }

        // The client returns before tryShoulder, so only the server changes shoulder state.
        if (shouldercats$isClientSide(player)) {
            cir.setReturnValue(InteractionResult.m_19078_(true));
            return;
        }

        // If the player is not a ServerPlayer or tryShoulder fails, no value is set and the
        // original method runs.
        if (player instanceof ServerPlayer serverPlayer && ShoulderCatHelper.tryShoulder(raycat, serverPlayer)) {
            cir.setReturnValue(InteractionResult.m_19078_(false));
        }
    }

    // Tries the mapped and SRG names of the client-side method and field in turn.
    private boolean shouldercats$isClientSide(Player player) {
        Level level = shouldercats$getLevel(player);
        try {
            return (boolean) level.getClass().getMethod("isClientSide").invoke(level);
        } catch (ReflectiveOperationException ignored) {
        }

        try {
            return (boolean) level.getClass().getMethod("m_5776_").invoke(level);
        } catch (ReflectiveOperationException exception) {
        }

        try {
            return (boolean) level.getClass().getField("isClientSide").getBoolean(level);
        } catch (ReflectiveOperationException fallbackIgnored) {
        }

        try {
            return (boolean) level.getClass().getField("f_46443_").getBoolean(level);
        } catch (ReflectiveOperationException fallbackException) {
            // Only the last failure is attached; earlier ones are discarded.
            throw new IllegalStateException("Could not resolve the legacy client-side level flag", fallbackException);
        }
    }

    private Level shouldercats$getLevel(Player player) {
        // Names are tried in order; a method that exists but does not return a Level is skipped.
        for (String methodName : new String[]{"level", "m_9236_", "getLevel", "m_20193_", "m_183503_"}) {
            try {
                Object result = player.getClass().getMethod(methodName).invoke(player);
                if (result instanceof Level level) {
                    return level;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }

        Field field = shouldercats$findLevelField(player);
        try {
            return (Level) field.get(player);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Could not resolve the legacy level accessor", exception);
        }
    }

    private Field shouldercats$findLevelField(Player player) {
        // getDeclaredField sees only one class's own fields, so the loop walks up the
        // superclasses.
        for (Class<?> type = player.getClass(); type != null; type = type.getSuperclass()) {
            for (String fieldName : new String[]{"level", "f_19853_"}) {
                try {
                    Field field = type.getDeclaredField(fieldName);
                    if (Level.class.isAssignableFrom(field.getType())) {
                        // Needed so field.get does not throw IllegalAccessException on a
                        // non-public field.
                        field.setAccessible(true);
                        return field;
                    }
                } catch (NoSuchFieldException ignored) {
                }
            }
        }
        throw new IllegalStateException("Could not resolve the legacy level accessor");
    }
}
