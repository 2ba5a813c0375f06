/*
 * Reads visual-test settings from JVM system properties and exchanges small text marker files in a
 * result directory. The directory defaults to visual-test-results, resolved against the working
 * directory. write creates it on demand, while exists and read expect it to be there already. fail
 * logs the error and records its message in failed.txt.
 */
package com.zalrario.shouldercats.test;

import com.zalrario.shouldercats.ShoulderCatsMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ShoulderCatsVisualTestFiles {

    public static final String ENABLED_PROPERTY = "shouldercats.visualTest";
    public static final String RESULT_DIR_PROPERTY = "shouldercats.visualTest.resultDir";
    public static final String SCENARIO_PROPERTY = "shouldercats.visualTest.scenario";

    private ShoulderCatsVisualTestFiles() {}

    public static boolean isEnabled() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; an unset
        // property means disabled.
        return Boolean.getBoolean(ENABLED_PROPERTY);
    }

    public static Path resultDirectory() {
        String configured = System.getProperty(RESULT_DIR_PROPERTY, "visual-test-results");
        return Path.of(configured).toAbsolutePath().normalize();
    }

    public static boolean isScenario(String scenario) {
        // An unset property counts as "Base", so isScenario("base") is true by default.
        return scenario.equalsIgnoreCase(System.getProperty(SCENARIO_PROPERTY, "Base"));
    }

    public static boolean exists(String name) {
        return Files.isRegularFile(resultDirectory().resolve(name));
    }

    public static String read(String name) {
        try {
            // Trimmed so the line separator that write appends does not reach callers.
            return Files.readString(resultDirectory().resolve(name)).trim();
        } catch (IOException exception) {
            throw new RuntimeException("Could not read visual-test marker " + name, exception);
        }
    }

    public static void write(String name, String content) {
        try {
            Path directory = resultDirectory();
            Files.createDirectories(directory);
            // Replaces any existing marker of the same name.
            Files.writeString(directory.resolve(name), content + System.lineSeparator());
        } catch (IOException exception) {
            throw new RuntimeException("Could not write visual-test marker " + name, exception);
        }
    }

    public static void fail(String side, Throwable throwable) {
        String message = side + ": " + throwable.getClass().getName() + ": " + throwable.getMessage();
        ShoulderCatsMod.LOGGER.error("CARRY_CATS_VISUAL_TEST_FAIL {}", side, throwable);
        write("failed.txt", message);
    }
}
