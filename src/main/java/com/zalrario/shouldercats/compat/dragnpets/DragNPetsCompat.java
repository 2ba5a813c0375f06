/*
 * Gives another mod's cat shoulder pickup: init registers an interaction listener on the Forge
 * event bus, and each matching interaction with a tamable animal whose registry id is
 * dragnpets:o_cat is passed to ShoulderCatHelper.
 */
package com.zalrario.shouldercats.compat.dragnpets;

import com.zalrario.shouldercats.ShoulderCatsMod;
import com.zalrario.shouldercats.shoulder.ShoulderCatHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModList;

public final class DragNPetsCompat {
	private static final AtomicBoolean INITIALIZED = new AtomicBoolean();

	private DragNPetsCompat() {
	}

	public static void init() {
		// Registration is skipped when dragnpets is not loaded, and compareAndSet lets only the
		// first call through, so repeated init calls never add a second listener.
		if (!ModList.get().isLoaded("dragnpets") || !INITIALIZED.compareAndSet(false, true)) {
			return;
		}
		MinecraftForge.EVENT_BUS.addListener(DragNPetsCompat::onEntityInteract);
		ShoulderCatsMod.LOGGER.info("Carry Cats enabled DragN's Livestock Overhaul: Pets compatibility for Forge 1.20.1");
	}

	private static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
		if (event.getEntity().m_9236_().f_46443_
				|| !(event.getTarget() instanceof TamableAnimal animal)
				|| !"dragnpets:o_cat".equals(EntityType.m_20613_(animal.m_6095_()).toString())
				|| !ShoulderCatHelper.canPickup(animal, event.getEntity(), event.getHand())
				|| !(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}

		// The event is cancelled with SUCCESS only when tryShoulder returns true, so a failed
		// attempt leaves the interaction to proceed as usual.
		if (ShoulderCatHelper.tryShoulder(animal, player)) {
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.SUCCESS);
		}
	}
}
