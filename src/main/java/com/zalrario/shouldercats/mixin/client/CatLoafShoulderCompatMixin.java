/*
 * Changes the state argument that the shoulder-cat layer passes to one call during shoulder
 * rendering. An optional interface is looked up once by name through the class loader of
 * class_3680. When that interface exists and the state implements it, its setLoafing(false) is
 * called before the state is passed on unchanged in identity. If the interface or its method
 * cannot be found, the setter stays null and every state passes through untouched.
 */
package com.zalrario.shouldercats.mixin.client;

import com.zalrario.shouldercats.client.ShoulderCatLayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.class_10024;
import net.minecraft.class_3680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(ShoulderCatLayer.class)
public abstract class CatLoafShoulderCompatMixin {
    @Unique
    private static final Method shouldercats$catLoafSetter = shouldercats$findCatLoafSetter();

    @ModifyArg(
        method = "shouldercats$renderOnShoulder",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_3680;method_62087(Lnet/minecraft/class_10024;)V"
        ),
        index = 0
    )
    private class_10024 shouldercats$forceVanillaSittingAnimation(class_10024 state) {
        Method setter = shouldercats$catLoafSetter;
        // States that do not implement the looked-up interface are returned as they are.
        if (setter == null || !setter.getDeclaringClass().isInstance(state)) {
            return state;
        }

        try {
            setter.invoke(state, false);
        } catch (IllegalAccessException | InvocationTargetException exception) {
            // A failed invocation is rethrown as an unchecked exception rather than ignored, so
            // the render call fails instead of drawing with the setting left on.
            throw new IllegalStateException("Could not disable Cat Loaf for a shoulder cat render", exception);
        }

        return state;
    }

    @Unique
    private static Method shouldercats$findCatLoafSetter() {
        try {
            Class<?> loafable = Class.forName(
                "me.khajiitos.catloaf.common.loaf.ILoafable",
                false,
                class_3680.class.getClassLoader()
            );
            return loafable.getMethod("setLoafing", boolean.class);
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
            return null;
        }
    }
}
