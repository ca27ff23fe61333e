/*
 * Checks that a portal dies with its frame in three ways: when the player breaks a frame block, in
 * the periodic check after a block is removed without a player, and in direct PortalValidator
 * calls on gateway boxes sealed in obsidian. Game.build puts the frame at x,64,z, which leaves
 * gateway cells at x+1..x+2, 65..67, z, and gatewayLeft scans those cells. The periodic test flips
 * the shared config flag and restores it in a finally block.
 */
package com.brimenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimenex.block.ModBlocks;
import com.brimenex.block.PortalGatewayBlock;
import com.brimenex.config.EasyPortalConfig;
import com.brimenex.destination.DestinationManager;
import com.brimenex.portal.Portal;
import com.brimenex.portal.PortalManager;
import com.brimenex.portal.PortalValidator;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 13: a broken frame destroys its portal, on a block break and in the periodic check. */
class FrameIntegrityTest {
    @BeforeEach
    void open() throws Exception {
        Game.open();
        Game.player().setCreative(true);
    }

    @AfterEach
    void close() {
        Game.close();
    }

    private static UUID me() {
        return Game.player().method_5667();
    }

    /**
     * True if any of the six interior cells of a Game.build frame at x,z still holds a gateway
     * block.
     */
    private static boolean gatewayLeft(int x, int z) {
        class_3218 world = Game.player().method_51469();
        for (class_2338 pos : class_2338.method_10097(new class_2338(x + 1, 65, z), new class_2338(x + 2, 67, z))) {
            if (world.method_8320(pos).method_26204() == ModBlocks.PORTAL_GATEWAY) return true;
        }
        return false;
    }

    @Test
    void breakingAFrameBlockDestroysThePortalAndUnlinksItsPartner() {
        String a = PortalManager.makeKey(me(), "a");
        String b = PortalManager.makeKey(me(), "b");
        Game.build("a", "", "Link", false, "", 0, false, 10, 10);
        // b is aimed at a's key, which also points a back at b.
        Game.build("b", a, "Link", false, "", 0, false, 20, 10);
        assertEquals(b, PortalManager.getPortal(a).getDestinationName());

        String corner = Game.run("break 10 64 10"); // touches no gateway block
        assertFalse(corner.contains("destroyed"), corner);
        assertNotNull(PortalManager.getPortal(a));

        // 10,66,10 is in the left column beside gateway cell 11,66,10; the chat message names the
        // portal by its key, not its name.
        String out = Game.run("break 10 66 10");
        assertTrue(out.contains("[chat] Portal '" + a + "' destroyed \u2014 frame broken."), out);
        assertNull(PortalManager.getPortal(a));
        assertFalse(gatewayLeft(10, 10));
        // Destroying a removes its destination and empties the partner's destination, while b
        // keeps its own gateway and destination.
        assertFalse(DestinationManager.exists("a", me()));
        assertEquals("", PortalManager.getPortal(b).getDestinationName());
        assertTrue(gatewayLeft(20, 10));
        assertTrue(DestinationManager.exists("b", me()));
    }

    @Test
    void periodicCheckRemovesABrokenPortalOnlyWhenValidateFrameIsOn() {
        String key = PortalManager.makeKey(me(), "gate");
        Game.build("gate", "", "Oneway", false, "", 0, false, 10, 10);
        // Removes the top-row frame block above cell 11,67,10 directly in the world, not through
        // the player, so only the periodic check can notice it.
        Game.player().method_51469().method_8650(new class_2338(11, 68, 10), false);

        // The config object is shared by every test in the JVM, so the flag is restored in finally
        // even if the ticks throw.
        boolean saved = EasyPortalConfig.get().validateFrame;
        EasyPortalConfig.get().validateFrame = false;
        try {
            // 100 ticks are expected to cover at least one periodic check; with the flag off, the
            // broken portal must survive it.
            Game.run("tick 100");
        } finally {
            EasyPortalConfig.get().validateFrame = saved;
        }
        assertNotNull(PortalManager.getPortal(key));
        assertTrue(gatewayLeft(10, 10));

        // With the flag back on, the next check removes the portal, its gateway and its
        // destination.
        Game.run("tick 100");
        assertNull(PortalManager.getPortal(key));
        assertFalse(gatewayLeft(10, 10));
        assertFalse(DestinationManager.exists("gate", me()));
    }

    @Test
    void validatorChecksOnlyThePortalsOwnPlane() {
        // The 1x1x1 and 1x1x2 boxes are thin along more than one axis, so for them only the
        // gateway's axis property can name the plane.
        class_2350.class_2351 x = class_2350.class_2351.field_11048, y = class_2350.class_2351.field_11052, z = class_2350.class_2351.field_11051;
        // flat in Z: front and back open is fine, east or above is not
        assertTrue(valid(0, z, 2, 2, 1, class_2350.field_11043, class_2350.field_11035));
        assertFalse(valid(1, z, 2, 2, 1, class_2350.field_11034));
        assertFalse(valid(2, z, 2, 2, 1, class_2350.field_11036));
        // flat in X
        assertTrue(valid(3, x, 1, 2, 2, class_2350.field_11034, class_2350.field_11039));
        assertFalse(valid(4, x, 1, 2, 2, class_2350.field_11043));
        assertFalse(valid(5, x, 1, 2, 2, class_2350.field_11033));
        // horizontal
        assertTrue(valid(6, y, 2, 1, 2, class_2350.field_11036, class_2350.field_11033));
        assertFalse(valid(7, y, 2, 1, 2, class_2350.field_11034));
        assertFalse(valid(8, y, 2, 1, 2, class_2350.field_11035));
        // an opening one block wide: the gateway's axis tells the plane
        assertTrue(valid(9, z, 1, 1, 1, class_2350.field_11043, class_2350.field_11035));
        assertFalse(valid(10, z, 1, 1, 1, class_2350.field_11039));
        assertTrue(valid(11, y, 1, 1, 2, class_2350.field_11036, class_2350.field_11033));
        assertFalse(valid(12, y, 1, 1, 2, class_2350.field_11034));
    }

    /** Gateway blocks of the given size and axis in an obsidian shell opened to air on the given sides. */
    private static boolean valid(int slot, class_2350.class_2351 axis, int sx, int sy, int sz, class_2350... open) {
        class_3218 world = Game.player().method_51469();
        // Slots are 10 apart on x and a shell is at most 4 wide, so neighbouring cases never share
        // blocks.
        class_2338 min = new class_2338(100 + slot * 10, 80, 100);
        class_2338 max = new class_2338(min.method_10263() + sx - 1, 80 + sy - 1, 100 + sz - 1);
        class_2680 obsidian = class_7923.field_41175.method_10223(class_2960.method_60655("minecraft", "obsidian")).method_9564();
        // Fills the whole box one block beyond the opening on every side, interior included; the
        // next loop overwrites the interior with gateway blocks carrying the given axis.
        for (class_2338 pos : class_2338.method_10097(new class_2338(min.method_10263() - 1, 79, 99),
                new class_2338(max.method_10263() + 1, max.method_10264() + 1, max.method_10260() + 1))) {
            world.method_8501(pos, obsidian);
        }
        for (class_2338 pos : class_2338.method_10097(min, max)) {
            world.method_8501(pos, ModBlocks.PORTAL_GATEWAY.method_9564().method_11657(PortalGatewayBlock.AXIS, axis));
        }
        for (class_2350 side : open) {
            // Only neighbours outside the opening are removed, so in a 2 wide box an inner
            // neighbour that is itself a gateway stays.
            for (class_2338 pos : class_2338.method_10097(min, max)) {
                if (world.method_8320(pos.method_10093(side)).method_26204() != ModBlocks.PORTAL_GATEWAY) {
                    world.method_8650(pos.method_10093(side), false);
                }
            }
        }
        // An ownerless portal with an empty destination that spans exactly the gateway cells, so
        // only the frame and the axis decide the result.
        return PortalValidator.isPortalValid(new Portal("v", "minecraft:overworld", min, max, "", null), world);
    }
}
