/*
 * Exposes Entity's level field so mixins can read it, as the phantom sweep check does.
 */
package com.zalrario.shouldercats.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Entity.class)
public interface EntityLevelAccessor {
    @Accessor("level")
    Level shouldercats$getLevel();
}
