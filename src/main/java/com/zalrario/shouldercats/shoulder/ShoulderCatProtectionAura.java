/*
 * Reports whether a living entity is a live player, not in spectator mode, that carries a cat on
 * either shoulder according to its CatShoulderDataHolder.
 */
package com.zalrario.shouldercats.shoulder;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class ShoulderCatProtectionAura {
    private ShoulderCatProtectionAura() {
    }

    public static boolean isActive(LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.isAlive() || player.isSpectator()) {
            return false;
        }

        return player instanceof CatShoulderDataHolder holder
                && (holder.shouldercats$hasLeftCat() || holder.shouldercats$hasRightCat());
    }
}
