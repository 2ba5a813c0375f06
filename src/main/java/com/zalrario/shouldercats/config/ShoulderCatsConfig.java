/*
 * Keeps one process-wide settings object, backed by a pretty-printed JSON file in the loader's
 * config directory. load builds a fresh object with default values, copies in what the file holds,
 * installs it as the shared instance and then calls save to rewrite the file. get returns whatever
 * the last load installed, or a default object before any load.
 */
package com.zalrario.shouldercats.config;

import com.zalrario.shouldercats.ShoulderCatsMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class ShoulderCatsConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve(ShoulderCatsMod.MOD_ID + ".json");

	private static ShoulderCatsConfig instance = new ShoulderCatsConfig();

	private boolean disableAutomaticCatDrop = true;
	private boolean requireSneakToShoulderCats = false;

	public static ShoulderCatsConfig get() {
		return instance;
	}

	public static void load() {
		ShoulderCatsConfig loaded = new ShoulderCatsConfig();

		if (Files.exists(CONFIG_PATH)) {
			try {
				// If the root is not a JSON object, or the value is not a boolean, an exception is
				// thrown here, and the catch below logs it and leaves the defaults.
				JsonObject json = JsonParser.parseString(Files.readString(CONFIG_PATH)).getAsJsonObject();
				loaded.disableAutomaticCatDrop = readBoolean(json, "disableAutomaticCatDrop", loaded.disableAutomaticCatDrop);
			} catch (Exception exception) {
				ShoulderCatsMod.LOGGER.error("Failed to read config at {}", CONFIG_PATH, exception);
			}
		}

		// Installed even after a read failure, so a broken file yields default settings.
		instance = loaded;
		save();
	}

	public static void save() {
		JsonObject json = new JsonObject();
		json.addProperty("disableAutomaticCatDrop", instance.disableAutomaticCatDrop);
		json.addProperty("requireSneakToShoulderCats", instance.requireSneakToShoulderCats);

		try {
			// Creates the config directory if it does not exist, so the write has somewhere to go.
			Files.createDirectories(CONFIG_PATH.getParent());
			Files.writeString(CONFIG_PATH, GSON.toJson(json));
		} catch (IOException exception) {
			ShoulderCatsMod.LOGGER.error("Failed to write config at {}", CONFIG_PATH, exception);
		}
	}

	public boolean disableAutomaticCatDrop() {
		return disableAutomaticCatDrop;
	}

	public boolean requireSneakToShoulderCats() {
		return false;
	}

	private static boolean readBoolean(JsonObject json, String key, boolean fallback) {
		// A missing key returns the fallback; for example, a file without
		// "disableAutomaticCatDrop" keeps true.
		return json.has(key) ? json.get(key).getAsBoolean() : fallback;
	}
}
