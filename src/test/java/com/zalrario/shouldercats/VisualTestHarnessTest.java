/*
 * Runs the GameSession harness and checks its verdict and the files it leaves behind. The base
 * scenario runs in this JVM with System.out captured. The Mini Me Pets scenario runs in a child
 * JVM, because the harness holds its stage in statics. A last test checks that MiniMeSkinResolver
 * gives no skin when the cached textures can't be used.
 */
package com.zalrario.shouldercats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.zalrario.shouldercats.client.MiniMeSkinResolver;
import dev.tr7zw.minimepets.MiniMeHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.session.GameSession;

class VisualTestHarnessTest {
    @BeforeAll
    static void start() throws Exception {
        TestGame.startClient();
    }

    @Test
    void theBaseScenarioRunsToPassedInAGameSession() throws Exception {
        Path results = Files.createTempDirectory("shouldercats-visual-test");
        // The properties are set before main runs and cleared in finally, so later tests in this
        // JVM don't run in visual-test mode.
        System.setProperty("shouldercats.visualTest", "true");
        System.setProperty("shouldercats.visualTest.resultDir", results.toString());
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The console is swapped for a buffer so the verdict can be compared; finally restores it
        // even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            GameSession.main(new String[] {results.toString()});
        } finally {
            System.setOut(console);
            System.clearProperty("shouldercats.visualTest");
            System.clearProperty("shouldercats.visualTest.resultDir");
        }

        // After trim the whole output must be this one line, so any other line the session prints
        // fails the test.
        assertEquals("passed.txt: All automated checks passed", printed.toString().trim());
        // Each marker must exist as a regular file in the results folder; the file name is the
        // failure message.
        for (String marker : List.of("client-mouse-capture-blocked.txt", "client-keybinds-ok.txt", "server-cats-ready.txt",
                "server-persistence-ok.txt", "server-sound-ok.txt", "server-phantom-aura-ok.txt", "server-creeper-aura-ok.txt",
                "server-fall-ok.txt", "server-drop-ok.txt", "visual-back-captured.txt", "visual-captured.txt",
                "visual-mask-back-captured.txt", "visual-mask-captured.txt", "shoulder-cats.png")) {
            assertTrue(Files.isRegularFile(results.resolve(marker)), marker);
        }
    }

    @Test
    void theMiniMePetsScenarioGetsEachCatASkinFromMiniMesCache() throws Exception {
        // The harness keeps its client's stage in statics, so this scenario runs in a game of its own,
        // started as the README's command starts it, with the Mini Me Pets stand-in on the class path.
        Path results = Files.createTempDirectory("shouldercats-minimepets");
        // The child JVM uses the same java binary and class path as this one. The Launcher gets
        // the client dist, the results folder as game folder, the class to run and that class's
        // arguments.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dshouldercats.visualTest=true", "-Dshouldercats.visualTest.resultDir=" + results,
                "-Dshouldercats.visualTest.scenario=MiniMePets", "-classpath", System.getProperty("java.class.path"),
                "standin.loader.Launcher", "client", results.toString(), "standin.session.GameSession", results.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Reading all of stdout before waitFor drains the pipe, so a child that prints a lot can't
        // block on a full buffer.
        String printed = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, game.waitFor());

        // endsWith, not equals, because the child may print other lines before the verdict.
        assertTrue(printed.endsWith("passed.txt: All automated checks passed"), printed);
        String skins = Files.readString(results.resolve("client-minime-skin-ok.txt")).trim();
        // The line must name Felix then Bob, each with minecraft:skins/ and exactly 40 lowercase
        // hex digits.
        assertTrue(skins.matches("Felix=minecraft:skins/[0-9a-f]{40}, Bob=minecraft:skins/[0-9a-f]{40}"), skins);
    }

    @Test
    void aSkinThatFailsToLoadGivesNoSkin() {
        UUID id = UUID.randomUUID();
        PropertyMap properties = new PropertyMap();
        // The textures property holds a value that is not texture data, so loading the skin fails.
        properties.put("textures", new Property("textures", "no skin"));
        // Both caches are filled so the resolver can go from the name "Tom" to its id and then to
        // the profile; a random id keeps this entry apart from any others.
        MiniMeHandler.cachedProfiles.put(id, new GameProfile(id, "Tom", properties));
        MiniMeHandler.nameCache.put("Tom", id);
        assertEquals(Optional.empty(), MiniMeSkinResolver.resolve("Tom"));
    }
}
