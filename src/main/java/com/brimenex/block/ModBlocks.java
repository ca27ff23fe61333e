/*
 * Creates the portal gateway block and registers it under the easyportal namespace.
 */
package com.brimenex.block;

import com.brimenex.EasyPortal;

import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public class ModBlocks {
	/**
	 * The lambda passed to method_9631 returns 15 for every state, whatever its axis.
	 */
	public static final class_2248 PORTAL_GATEWAY = registerBlock("portal_gateway",
			new PortalGatewayBlock(class_4970.class_2251.method_9637()
					.method_31710(class_3620.field_16026)
					.method_9629(-1.0f, 3600000.0f)
					.method_42327()
					.method_9634()
					.method_9631(state -> 15)
					.method_22488()
					.method_9626(class_2498.field_11537)
					.method_50012(class_3619.field_15972)));

	/**
	 * Registers under easyportal:<name> and returns the registered block so it can be kept in a
	 * static field.
	 */
	private static class_2248 registerBlock(String name, class_2248 block) {
		return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("easyportal", name), block);
	}

	/**
	 * Only logs; calling it loads the class so the field above gets registered.
	 */
	public static void register() {
		EasyPortal.LOGGER.info("Registering blocks for easyportal");
	}
}
