/*
 * Checks how ShoulderCatsConfig.load handles the config file under the test game directory in
 * three cases: a missing file, a readable file and a malformed value. Each test writes or deletes
 * the file, calls load, then checks both the in-memory config and the JSON written back to disk.
 * The client is started once before all tests so that the game directory and the mod exist.
 */
package com.zalrario.shouldercats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrario.shouldercats.config.ShoulderCatsConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigTest {
    /**
     * Shared by all three tests; each test sets its own file content before calling load, so the
     * tests do not depend on their order.
     */
    private static final Path CONFIG = TestGame.GAME_DIR.resolve("config/shouldercats.json");

    @BeforeAll
    static void start() throws Exception {
        TestGame.startClient();
    }

    /**
     * Re-reads the file from disk on each call, so every assertion sees what load actually wrote.
     */
    private static JsonObject written() throws Exception {
        return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
    }

    @Test
    void aMissingFileIsWrittenWithTheDefaults() throws Exception {
        Files.deleteIfExists(CONFIG);
        ShoulderCatsConfig.load();
        // With no file, disableAutomaticCatDrop defaults to true and requireSneakToShoulderCats
        // defaults to false, and both are written out.
        assertTrue(ShoulderCatsConfig.get().disableAutomaticCatDrop());
        assertTrue(written().get("disableAutomaticCatDrop").getAsBoolean());
        assertFalse(written().get("requireSneakToShoulderCats").getAsBoolean());
    }

    @Test
    void theFileIsReadAndWrittenBack() throws Exception {
        Files.writeString(CONFIG, "{\"disableAutomaticCatDrop\": false}");
        ShoulderCatsConfig.load();
        assertFalse(ShoulderCatsConfig.get().disableAutomaticCatDrop());
        assertFalse(written().get("disableAutomaticCatDrop").getAsBoolean());
        // A key that is absent from the input file is still written back, with its default value.
        assertTrue(written().has("requireSneakToShoulderCats"));
    }

    @Test
    void aBadValueKeepsTheDefaultsAndRewritesTheFile() throws Exception {
        // An array where a boolean is expected makes the read fail.
        Files.writeString(CONFIG, "{\"disableAutomaticCatDrop\": [1, 2]}");
        // System.err is captured so the failure message can be checked; the finally block restores
        // it even if load throws.
        PrintStream console = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            ShoulderCatsConfig.load();
        } finally {
            System.setErr(console);
        }
        assertTrue(log.toString().contains("Failed to read config"));
        // After the failed read the default true is kept in memory and is also what the rewritten
        // file holds.
        assertTrue(ShoulderCatsConfig.get().disableAutomaticCatDrop());
        assertEquals(true, written().get("disableAutomaticCatDrop").getAsBoolean());
    }
}
