/*
 * Builds the shared game that the tests run in. It makes one temporary game folder when the class
 * loads and loads the mod through ModLoader for a named dist. It also gives helpers to spawn cats,
 * fill shoulder slots by reflection and advance a server level. start raises the started flag
 * before loading. startClient is synchronized and checks that flag, so test classes sharing the
 * JVM load the client only once.
 */
package com.zalrario.shouldercats;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;

/** Starts the mod through the stand-in loader and builds the world the tests play in. */
final class TestGame {
    /**
     * Made once when the class initializes, so every load in this JVM shares the same game folder.
     */
    static final Path GAME_DIR = tempDir();
    private static boolean started;

    private TestGame() {
    }

    private static Path tempDir() {
        try {
            return Files.createTempDirectory("shouldercats-game");
        } catch (IOException exception) {
            // A static initializer can't throw the checked IOException, so it is wrapped; a
            // failure here stops the class from loading.
            throw new IllegalStateException(exception);
        }
    }

    static IEventBus start(String dist) throws Exception {
        // The flag is set before loading, so a load that throws still counts as started and
        // startClient won't try again.
        started = true;
        return ModLoader.load(dist, GAME_DIR);
    }

    /** The tests share one JVM, as the game does: the client starts once. */
    static synchronized void startClient() throws Exception {
        if (!started) {
            start("client");
        }
    }

    static Cat cat(Level level, Player owner, String name) {
        Cat cat = EntityType.CAT.create(level, null);
        if (owner != null) {
            cat.tame(owner);
        }
        if (name != null) {
            cat.setCustomName(Component.literal(name));
        }
        // An owned cat is placed one block along x from its owner; an unowned one goes to the
        // origin.
        cat.setPos(owner == null ? 0 : owner.getX() + 1, 0, 0);
        level.addFreshEntity(cat);
        return cat;
    }

    /** Sets a shoulder slot through the host's own protected setter. */
    static void setShoulder(ServerPlayer player, boolean left, CompoundTag tag) throws ReflectiveOperationException {
        // getDeclaredMethod finds only methods declared on ServerPlayer itself, so both setters
        // must be declared there and not only inherited.
        Method setter = ServerPlayer.class.getDeclaredMethod(left ? "setShoulderEntityLeft" : "setShoulderEntityRight", CompoundTag.class);
        setter.setAccessible(true);
        setter.invoke(player, tag);
    }

    static void tick(ServerLevel level, int ticks) {
        // Zero or a negative count runs no ticks.
        for (int i = 0; i < ticks; i++) {
            level.tick();
        }
    }
}
