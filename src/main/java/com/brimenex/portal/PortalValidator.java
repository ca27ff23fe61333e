package com.brimenex.portal;

import com.brimenex.EasyPortal;
import com.brimenex.block.ModBlocks;
import com.brimenex.block.PortalGatewayBlock;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * Reads the gateway axes written by PortalManager. The axis rule there decides which neighbours
 * are checked here.
 */
public class PortalValidator {
    /**
     * Checks if the portal structure is intact.
     * Returns false (Broken) if any Portal Block is exposed to Air along the
     * portal's plane.
     */
    public static boolean isPortalValid(Portal portal, class_3218 world) {
        class_2338 min = portal.getMinPos();
        class_2338 max = portal.getMaxPos();

        // Visits every position in the bounds, but only gateway blocks are checked. Bounds with no
        // gateways count as valid.
        for (class_2338 pos : class_2338.method_10097(min, max)) {
            class_2680 state = world.method_8320(pos);
            if (state.method_26204() == ModBlocks.PORTAL_GATEWAY) {
                // Determine orientation from the gateway's axis: flat in X or flat in Z
                class_2350.class_2351 axis = state.method_11654(PortalGatewayBlock.AXIS);
                // Neighbours just outside the bounds are checked too, so the surrounding frame
                // must not be air.
                boolean isXFlat = axis == class_2350.class_2351.field_11048;
                boolean isZFlat = axis == class_2350.class_2351.field_11051;

                // Only neighbors within the portal's plane are checked;
                // the front and back faces of a flat portal are always open.

                if (isXFlat) {
                    // Flat in X: check Y and Z neighbors
                    if (isExposed(world, pos.method_10084()) || isExposed(world, pos.method_10074()) ||
                            isExposed(world, pos.method_10095()) || isExposed(world, pos.method_10072())) {
                        EasyPortal.LOGGER.info("Portal {} broken: Gateway at {} exposed to air", portal.getName(), pos);
                        return false;
                    }

                } else if (isZFlat) {
                    // Flat in Z: check Y and X neighbors
                    if (isExposed(world, pos.method_10084()) || isExposed(world, pos.method_10074()) ||
                            isExposed(world, pos.method_10078()) || isExposed(world, pos.method_10067())) {
                        EasyPortal.LOGGER.info("Portal {} broken: Gateway at {} exposed to air", portal.getName(), pos);
                        return false;
                    }
                } else {
                    // Otherwise check horizontal neighbors
                    if (isExposed(world, pos.method_10095()) || isExposed(world, pos.method_10072()) ||
                            isExposed(world, pos.method_10078()) || isExposed(world, pos.method_10067())) {
                        // Returns without the log line the other branches write.
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private static boolean isExposed(class_3218 world, class_2338 pos) {
        return world.method_8320(pos).method_26215(); // Only Air triggers break
    }
}
