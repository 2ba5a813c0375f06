/*
 * Mod entry point: the constructor loads the config, registers networking on the mod event bus,
 * runs client setup only on the client distribution, and then logs that loading finished.
 */
package com.zalrario.shouldercats;

import com.zalrario.shouldercats.client.ShoulderCatsClient;
import com.zalrario.shouldercats.config.ShoulderCatsConfig;
import com.zalrario.shouldercats.network.ShoulderCatsNetworking;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(ShoulderCatsMod.MOD_ID)
public class ShoulderCatsMod {
	public static final String MOD_ID = "shouldercats";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	public ShoulderCatsMod(IEventBus modEventBus) {
		ShoulderCatsConfig.load();
		ShoulderCatsNetworking.init(modEventBus);

		if (shouldercats$isClient())
			ShoulderCatsClient.init(modEventBus);

		LOGGER.info("Shoulder Cats loaded");
	}

	private static boolean shouldercats$isClient() {
		try {
			Class<?> environmentClass = Class.forName("net.neoforged.fml.loading.FMLEnvironment");

			// Reads the side by reflection, first through a getDist() method and, when that method
			// is absent, through a static dist field, comparing the value's string form with
			// CLIENT; any other reflective failure counts as not client.
			try {
				return "CLIENT".equals(String.valueOf(environmentClass.getMethod("getDist").invoke(null)));
			} catch (NoSuchMethodException ignored) {
				return "CLIENT".equals(String.valueOf(environmentClass.getField("dist").get(null)));
			}
		} catch (ReflectiveOperationException exception) {
			LOGGER.warn("Could not resolve NeoForge distribution; skipping client setup", exception);
			return false;
		}
	}
}
