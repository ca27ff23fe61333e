/*
 * Registers the portal gateway block entity type as easyportal:portal_gateway, linked to the
 * portal gateway block.
 */
package com.brimenex.block;

import com.brimenex.EasyPortal;

import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ModBlockEntities {
	public static final class_2591<PortalGatewayBlockEntity> PORTAL_GATEWAY = class_2378.method_10230(
			class_7923.field_41181,
			class_2960.method_60655("easyportal", "portal_gateway"),
			class_2591.class_2592.method_20528(PortalGatewayBlockEntity::new, ModBlocks.PORTAL_GATEWAY).method_11034(null)
	);

	/**
	 * Only logs; calling it loads the class, which runs the static registration above.
	 */
	public static void register() {
		EasyPortal.LOGGER.info("Registering block entities for easyportal");
	}
}
