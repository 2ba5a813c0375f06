/*
 * Runs the visual test client's tick at the end of every client tick, passing in the running
 * Minecraft instance.
 */
package com.zalrario.shouldercats.mixin.client;

import com.zalrario.shouldercats.test.ShoulderCatsVisualTestClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Minecraft.class, priority = 2000)
public abstract class VisualTestMinecraftMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void shouldercats$runVisualTest(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not statically a Minecraft;
        // at runtime this is the target instance.
        ShoulderCatsVisualTestClient.tick((Minecraft) (Object) this);
    }
}
