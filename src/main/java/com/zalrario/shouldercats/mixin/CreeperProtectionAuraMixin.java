/*
 * Gives every creeper an extra goal that makes it flee from players for whom
 * ShoulderCatProtectionAura.isActive holds. The goal is added after the creeper's own goals are
 * registered.
 */
package com.zalrario.shouldercats.mixin;

import com.zalrario.shouldercats.shoulder.ShoulderCatProtectionAura;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Creeper.class)
public abstract class CreeperProtectionAuraMixin extends Monster {
    /**
     * Needed only because the mixin extends Monster; this constructor is never called.
     */
    protected CreeperProtectionAuraMixin(final EntityType<? extends Monster> entityType, final Level level) {
        super(entityType, level);
    }

    @Inject(method = "registerGoals", at = @At("TAIL"))
    private void shouldercats$addShoulderCatAvoidance(final CallbackInfo callbackInfo) {
        // At priority 3, flees from matching players within 6 blocks, using walk speed 1.0 and
        // sprint speed 1.2.
        this.goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Player.class, 6.0F, 1.0, 1.2, ShoulderCatProtectionAura::isActive));
    }
}
