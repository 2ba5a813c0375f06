/*
 * Stages a two-phase check, in a live world, that an active shoulder-cat protection aura affects
 * hostile mobs near the player. create requires the aura to be active, puts the player in survival
 * mode and spawns a silent, invulnerable, persistent phantom above them targeting the player.
 * isPhantomSwoopCancelled then reports whether that target has been cleared. beginCreeperTest
 * replaces the phantom with a creeper beside the player, and hasCreeperEscaped is polled until the
 * creeper has at some point moved far enough away. cleanup removes both mobs and puts the player
 * in creative mode.
 */
package com.zalrario.shouldercats.test;

import com.zalrario.shouldercats.shoulder.ShoulderCatProtectionAura;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public final class ProtectionAuraVisualTest {

    /**
     * The creeper starts 5.5 blocks away, 30.25 squared, and counts as escaped beyond 36.0
     * squared, which is 6 blocks, so it must gain over half a block.
     */
    private static final double CREEPER_START_DISTANCE = 5.5D;
    private static final double CREEPER_SAFE_DISTANCE_SQUARED = 36.0D;

    private final ServerPlayer player;
    private final Level level;
    private final EntityType<? extends Creeper> creeperType;
    private final Phantom phantom;
    private Creeper creeper;
    /**
     * Running maximum, so a creeper that once got past 6 blocks still counts as escaped after
     * wandering back.
     */
    private double farthestCreeperDistanceSquared;

    private ProtectionAuraVisualTest(
            ServerPlayer player,
            Level level,
            EntityType<? extends Creeper> creeperType,
            Phantom phantom) {
        this.player = player;
        this.level = level;
        this.creeperType = creeperType;
        this.phantom = phantom;
    }

    public static ProtectionAuraVisualTest create(
            ServerPlayer player,
            Level level,
            EntityType<? extends Creeper> creeperType,
            EntityType<? extends Phantom> phantomType) {
        if (!ShoulderCatProtectionAura.isActive(player)) {
            throw new IllegalStateException("Protection aura is inactive while both shoulder snapshots are occupied");
        }

        player.setGameMode(GameType.SURVIVAL);

        Phantom phantom = new Phantom(phantomType, level);
        phantom.setSilent(true);
        phantom.setInvulnerable(true);
        phantom.setPersistenceRequired();
        // Spawned eight blocks above the player and already targeting them, so the check only has
        // to watch whether that target gets dropped.
        phantom.setPos(player.getX(), player.getY() + 8.0D, player.getZ());
        phantom.setTarget(player);
        if (!level.addFreshEntity(phantom)) {
            throw new IllegalStateException("Could not spawn the protection-aura phantom");
        }
        return new ProtectionAuraVisualTest(player, level, creeperType, phantom);
    }

    public boolean isPhantomSwoopCancelled() {
        return phantom.getTarget() == null;
    }

    public void beginCreeperTest() {
        phantom.discard();
        creeper = new Creeper(creeperType, level);
        creeper.setSilent(true);
        creeper.setInvulnerable(true);
        creeper.setPersistenceRequired();
        creeper.setPos(player.getX() + CREEPER_START_DISTANCE, player.getY(), player.getZ());
        // Seeded with the start distance, about 30.25, so the first poll compares against a real
        // value rather than zero.
        farthestCreeperDistanceSquared = creeper.distanceToSqr(player);
        if (!level.addFreshEntity(creeper)) {
            throw new IllegalStateException("Could not spawn the protection-aura creeper");
        }
    }

    public boolean hasCreeperEscaped() {
        // A missing or dead creeper throws instead of returning false, so polling before
        // beginCreeperTest or after the creeper dies fails the run.
        if (creeper == null || !creeper.isAlive()) {
            throw new IllegalStateException("Protection-aura creeper disappeared before avoiding the carrier");
        }
        farthestCreeperDistanceSquared = Math.max(farthestCreeperDistanceSquared, creeper.distanceToSqr(player));
        return farthestCreeperDistanceSquared > CREEPER_SAFE_DISTANCE_SQUARED;
    }

    /**
     * Can run before beginCreeperTest because the creeper is null-checked; the phantom is
     * discarded again even when beginCreeperTest already did so.
     */
    public void cleanup() {
        phantom.discard();
        if (creeper != null) {
            creeper.discard();
        }
        player.setGameMode(GameType.CREATIVE);
    }
}
