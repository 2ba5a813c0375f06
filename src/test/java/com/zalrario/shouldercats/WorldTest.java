package com.zalrario.shouldercats;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import standin.session.GameSession;

/** A started client connected as a player in a fresh server level, for each test. */
abstract class WorldTest {
    protected ServerLevel level;
    protected ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        TestGame.startClient();
    }

    /**
     * Runs before every test, so no entity or player state carries over between tests.
     */
    @BeforeEach
    void world() {
        level = new ServerLevel();
        player = GameSession.connectedPlayer(level);
    }
}
