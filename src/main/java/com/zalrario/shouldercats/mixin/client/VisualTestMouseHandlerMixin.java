/*
 * When visual test mode is on, cancels MouseHandler.grabMouse before its body runs, so the cursor
 * is never captured, and records that once in a marker file.
 */
package com.zalrario.shouldercats.mixin.client;

import com.zalrario.shouldercats.test.ShoulderCatsVisualTestFiles;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MouseHandler.class, priority = 2100)
public abstract class VisualTestMouseHandlerMixin {
    /**
     * The flag is static, so it is shared by every MouseHandler instance and the marker is written
     * at most once per process.
     */
    @Unique
    private static boolean shouldercats$wroteMouseGuardMarker;

    @Inject(method = "grabMouse", at = @At("HEAD"), cancellable = true)
    private void shouldercats$preventVisualTestMouseGrab(CallbackInfo ci) {
        // With the test mode off, the method returns without cancelling and the normal grab goes
        // ahead.
        if (!ShoulderCatsVisualTestFiles.isEnabled()) {
            return;
        }

        if (!shouldercats$wroteMouseGuardMarker) {
            // The flag is set before the write, so only the first blocked grab attempts it.
            shouldercats$wroteMouseGuardMarker = true;
            ShoulderCatsVisualTestFiles.write(
                "client-mouse-capture-blocked.txt",
                "Minecraft mouse capture was blocked before GLFW could modify global cursor state"
            );
        }
        // Cancelling at HEAD skips the whole grabMouse body on every call while the test mode is
        // on, not only the first.
        ci.cancel();
    }
}
