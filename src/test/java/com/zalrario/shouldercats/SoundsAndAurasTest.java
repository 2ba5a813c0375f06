/*
 * Covers what a cat on a player's shoulder does to the world around it: purr or meow sounds driven
 * by a per-player delay counter, creepers avoiding a carrier, and phantoms breaking off a sweep
 * near one. Cats go onto shoulders as raw tags through TestGame.setShoulder, and level ticks run
 * the player and mob logic. The delay counter is a field on ServerPlayer that is looked up and set
 * by reflection, so a test can force the next sound or read the next delay.
 */
package com.zalrario.shouldercats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrario.shouldercats.shoulder.ShoulderCatSounds;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.Test;

class SoundsAndAurasTest extends WorldTest {

    /**
     * A minimal shoulder tag: the cat id plus the texture key the mod writes on pickup.
     */
    private static CompoundTag catTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", "minecraft:cat");
        tag.putString("ShoulderCatsTexture", "minecraft:textures/entity/cat/black.png");
        return tag;
    }

    /**
     * Matches on part of the field's name rather than the exact name, and throws if no such field
     * exists.
     */
    private static Field soundDelay() {
        for (Field field : ServerPlayer.class.getDeclaredFields()) {
            if (field.getName().contains("shoulderCatSoundDelay")) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalStateException("ServerPlayerMixin's sound delay is not woven into ServerPlayer");
    }

    /**
     * Returns the first of the mob's goals that is of the given type; orElseThrow fails the test
     * if there is none.
     */
    private static Goal goal(Mob mob, Class<?> type) {
        return mob.getGoalSelector().getAvailableGoals().stream().map(wrapped -> wrapped.getGoal())
                .filter(type::isInstance).findFirst().orElseThrow();
    }

    /**
     * Counts every hiss played in this level so far.
     */
    private long hisses() {
        return level.playedSounds.stream().filter(sound -> sound.sound().location().getPath().equals("entity.cat.hiss")).count();
    }

    @Test
    void aShoulderCatPurrsOrMeowsWhenItsDelayRunsOut() throws Exception {
        // The sound's y is checked against this height: 64 plus 0.75.
        player.setPos(3, 64, 0);
        TestGame.setShoulder(player, true, catTag());
        // A delay of 0 makes the next tick play a sound.
        soundDelay().setInt(player, 0);
        level.tick();

        assertEquals(1, level.playedSounds.size());
        Level.PlayedSound sound = level.playedSounds.get(0);
        String name = sound.sound().location().getPath();
        // Which sound plays is random, so both are allowed: a purr at volume 0.45 or a meow at
        // 0.65.
        assertEquals(name.equals("entity.cat.purr") ? 0.45F : 0.65F, sound.volume());
        assertTrue(name.equals("entity.cat.purr") || name.equals("entity.cat.ambient"), name);
        assertEquals(64.75, sound.y());
        assertEquals(SoundSource.NEUTRAL, sound.source());
        int delay = soundDelay().getInt(player);
        // The next delay is drawn from 80 to 299 ticks.
        assertTrue(delay >= 80 && delay <= 299, "next delay " + delay);

        // A positive delay only counts down by one per tick, and nothing plays.
        soundDelay().setInt(player, 5);
        level.tick();
        assertEquals(4, soundDelay().getInt(player));
        assertEquals(1, level.playedSounds.size());
    }

    @Test
    void withoutCatsNothingPlaysAndTheDelayResets() throws Exception {
        soundDelay().setInt(player, 5);
        level.tick();
        // With no cat on either shoulder, the delay is reset to 80 and nothing plays.
        assertEquals(80, soundDelay().getInt(player));
        assertTrue(level.playedSounds.isEmpty());

        // Called directly for the client's local player with a cat and a delay of 0, the helper
        // returns 0 rather than a fresh delay.
        assertEquals(0, ShoulderCatSounds.tick(Minecraft.getInstance().player, catTag(), new CompoundTag(), 0));
    }

    @Test
    void creepersAvoidCatCarriersWithinSixBlocks() throws Exception {
        Creeper creeper = EntityType.CREEPER.create(level, null);
        level.addFreshEntity(creeper);
        // The creeper's avoidance goal is queried directly through canUse.
        Goal avoid = goal(creeper, AvoidEntityGoal.class);

        creeper.setPos(5, 0, 0);
        assertFalse(avoid.canUse(), "a player without cats");
        TestGame.setShoulder(player, false, catTag());
        assertTrue(avoid.canUse());
        creeper.setPos(6.5, 0, 0);
        // At 6.5 blocks the creeper is beyond the six-block radius.
        assertFalse(avoid.canUse(), "a carrier beyond 6 blocks");
        creeper.setPos(5, 0, 0);
        player.setGameMode(GameType.SPECTATOR);
        // A spectator with a cat is not avoided.
        assertFalse(avoid.canUse(), "a carrier in spectator mode");
    }

    @Test
    void aPhantomEndsItsSweepNearACarrierWhoHisses() throws Exception {
        Phantom phantom = EntityType.PHANTOM.create(level, null);
        phantom.setPos(0, 12, 0);
        phantom.setTarget(player);
        // The test asks the sweep goal itself; the phantom runs no goals of its own.
        phantom.setNoAi(true);
        level.addFreshEntity(phantom);
        // The first goal registered on the phantom is the one used as the sweep goal.
        Goal sweep = goal(phantom, Goal.class);
        TestGame.setShoulder(player, true, catTag());

        // This tick finds the carrier, ends the sweep and plays one hiss.
        level.tick();
        assertFalse(sweep.canContinueToUse());
        assertEquals(1, hisses());

        // The verdict holds until the next search, 20 ticks on.
        TestGame.setShoulder(player, true, new CompoundTag());
        TestGame.tick(level, 20);
        assertFalse(sweep.canContinueToUse());
        assertEquals(1, hisses());
        level.tick();
        // This tick runs the next search, which finds the shoulder empty and lets the sweep go on.
        assertTrue(sweep.canContinueToUse());
    }

    @Test
    void aSweepGoesOnAwayFromCarriersAndAnEndedOneStaysEnded() throws Exception {
        Phantom phantom = EntityType.PHANTOM.create(level, null);
        phantom.setTarget(player);
        phantom.setPos(0, 20, 0);
        level.addFreshEntity(phantom);
        Goal sweep = goal(phantom, Goal.class);
        ServerPlayer carrier = new ServerPlayer(level);
        carrier.setPos(40, 0, 0);
        // A second player carries the cat at 40 blocks, beyond the 16-block search.
        level.addFreshEntity(carrier);
        TestGame.setShoulder(carrier, true, catTag());

        level.tick();
        assertTrue(sweep.canContinueToUse(), "the only carrier is beyond 16 blocks");

        // The carrier is moved under the phantom, and the phantom's target is cleared.
        carrier.setPos(0, 10, 0);
        phantom.setTarget(null);
        TestGame.tick(level, 21);
        assertFalse(sweep.canContinueToUse());
        // The sweep ends near a carrier even with no target, but no hiss plays.
        assertEquals(0, hisses());
    }
}
