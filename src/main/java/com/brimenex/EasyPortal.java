package com.brimenex;

import com.brimenex.block.ModBlockEntities;
import com.brimenex.block.ModBlocks;
import com.brimenex.command.EasyPortalCommand;
import com.brimenex.config.EasyPortalConfig;
import com.brimenex.data.PlayerDataManager;
import com.brimenex.data.PortalData;
import com.brimenex.event.PortalTicker;
import com.brimenex.networking.ModPackets;
import com.brimenex.portal.Portal;
import com.brimenex.portal.PortalManager;
import com.brimenex.portal.PortalValidator;
import com.brimenex.security.AuthManager;

import java.util.HashSet;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main mod entry point for Easy Portals.
 */
public class EasyPortal implements ModInitializer {
	/** Mod identifier used throughout the codebase */
	public static final String MOD_ID = "easyportal";

	/** Logger instance for mod logging */
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Initializing Easy Portals mod...");

		// Load configuration
		EasyPortalConfig.load();

		// Register blocks and block entities
		ModBlocks.register();
		ModBlockEntities.register();

		// Register commands
		CommandRegistrationCallback.EVENT.register(EasyPortalCommand::register);

		// Register portal tick handler
		PortalTicker.register();

		// Register network payloads and handlers
		ModPackets.registerCommon();
		ModPackets.registerServer();

		// Load portal data once the server has started
		ServerLifecycleEvents.SERVER_STARTED.register((server) -> {
			LOGGER.info("Loading portal data...");
			PortalData.getServerState(server);
		});

		// Validate portal frame integrity after any block break
		PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, entity) -> {
			if (world instanceof class_3218 serverWorld) {
				// Iterate over a copy so that deleting a portal inside the loop never changes the
				// collection being walked.
				for (String name : new HashSet<>(PortalManager.getAllPortalNames())) {
					Portal portal = PortalManager.getPortal(name);
					// A name can map to no portal by the time it is looked up, so null is skipped
					// rather than validated.
					if (portal != null && !PortalValidator.isPortalValid(portal, serverWorld)) {
						PortalManager.deletePortal(name, serverWorld);
						// Every portal is rechecked on every block break, wherever the break
						// happened. So one break can delete several portals, and each deletion
						// sends its own message to the breaking player.
						player.method_7353(class_2561.method_30163(
							"Portal '" + name + "' destroyed \u2014 frame broken."), false);
					}
				}
			}
		});

		ServerLifecycleEvents.SERVER_STARTED.register((server) -> {
			PortalData.getServerState(server); // loads data from world
			EasyPortal.LOGGER.info("Loaded portal data from world");
		});

		// Clear per-player data when a player disconnects
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			// Per-player data and auth state are both dropped using the same id taken from the
			// disconnecting player.
			PlayerDataManager.clearAll(handler.method_32311().method_5667());
			AuthManager.onPlayerDisconnect(handler.method_32311().method_5667());
		});

		LOGGER.info("Easy Portals mod initialized successfully!");
	}
}
