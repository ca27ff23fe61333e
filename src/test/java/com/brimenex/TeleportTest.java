/*
 * Tests teleporting through portals by driving the Game harness with text commands and checking
 * its output, the player's position and portal state. Each test opens a fresh game in creative
 * mode and builds frames with Game.build or othersPortal. It then walks the player in with walk,
 * which places them inside the opening at x + 1.5 and runs one tick. OTHER owns the second
 * player's portals and destinations, so the access and PIN rules are checked against a non-owner.
 * Cooldowns and PIN sessions carry over between walks within a test, so the order of walks
 * matters.
 */
package com.brimenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimenex.client.gui.PortalOverlayState;
import com.brimenex.data.PlayerDataManager;
import com.brimenex.destination.Destination;
import com.brimenex.destination.DestinationManager;
import com.brimenex.portal.Portal;
import com.brimenex.portal.PortalManager;
import com.brimenex.portal.PortalType;
import com.brimenex.security.AuthManager;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 9-12: one-way, linked, private (PIN) and entity teleports, and the rules they rest on. */
class TeleportTest {
    /**
     * A name-based UUID is the same on every run, so keys built here with makeKey(OTHER, name)
     * match the ones PortalManager stores.
     */
    private static final UUID OTHER = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes());

    @BeforeEach
    void open() throws Exception {
        Game.open();
        Game.player().setCreative(true);
        Game.run("tick"); // a tick outside any portal ends a PIN-gate hold left by an earlier test
    }

    @AfterEach
    void close() {
        Game.close();
    }

    @Test
    void walkingIntoAOnewayPortalTakesThePlayerToItsDestination() {
        // home is recorded in the nether with angles 90 and 10, then the player returns to the
        // overworld, so the trip crosses worlds.
        Game.run("tp 5 70 5 90 10 minecraft:the_nether", "/easyportal setDest home", "tp 0.5 64 0.5 minecraft:overworld");
        Game.build("gate", "home", "Oneway", false, "", 0, false, 10, 0);
        assertTrue(walk(10).contains("[actionbar] §aTeleported to home!"));
        class_3222 player = Game.player();
        // Arrival takes the destination's stored position and both stored angles, not the player's
        // own.
        assertEquals("(5.00, 70.00, 5.00) minecraft:the_nether", where());
        assertEquals(90f, player.method_36454());
        assertEquals(10f, player.method_36455());
        assertTrue(player.method_6026().stream().anyMatch(e -> e.effect() == class_1294.field_5907));
        assertTrue(PortalOverlayState.isActive());
        assertEquals(0xFF0000, PortalOverlayState.getColor());

        // A second walk straight after is refused on cooldown, and the player stays where walk put
        // them, at 10 + 1.5.
        assertTrue(walk(10).contains("§cTeleport on cooldown!"));
        assertEquals("(11.50, 65.00, 0.50) minecraft:overworld", where());
    }

    @Test
    void cooldownIsThePortalsSecondsElseThree() {
        Game.run("/easyportal setDest home");
        Game.build("plain", "home", "Oneway", false, "", 0, false, 10, 0);
        Game.build("slow", "home", "Oneway", false, "", 10, false, 20, 0);
        assertTrue(walk(10).contains("Teleported to home!"));
        // Both waits follow the single teleport above, so the wait depends on the portal being
        // entered: 10 s for slow and the 3 s default for plain, less the ticks already passed.
        double wait = waited(walk(20));
        assertTrue(wait > 9 && wait <= 10, "" + wait);
        wait = waited(walk(10));
        assertTrue(wait > 2 && wait <= 3, "" + wait);
    }

    @Test
    void missingDestinationIsReportedAndSameWorldTripsShowNoOverlay() {
        Game.run("/easyportal setDest home", "tick 25");
        Game.build("lost", "nowhere", "Oneway", false, "", 0, false, 10, 0);
        Game.build("near", "home", "Oneway", false, "", 0, false, 20, 0);
        assertTrue(walk(10).contains("§cDestination or Portal 'nowhere' not found!"));
        assertEquals("(11.50, 65.00, 0.50) minecraft:overworld", where());
        // A trip that failed on a missing destination still starts the cooldown, so the next
        // portal is refused.
        assertTrue(walk(20).contains("Teleport on cooldown!"));

        // Clearing the player's data drops that cooldown.
        PlayerDataManager.clearAll(Game.player().method_5667());
        assertTrue(walk(20).contains("Teleported to home!"));
        assertFalse(PortalOverlayState.isActive());
    }

    @Test
    void walkingIntoALinkPortalArrivesAtTheLinkedPortalWithItsSession() {
        String target = othersPortal("b", "", PortalType.LINK, 20);
        // b is made public with no PIN before a is linked to it.
        PortalManager.updatePortal(PortalManager.getPortal(target).withSecurity(false, ""), Game.player().method_51469(), false);
        // the other player's public portal takes the PIN of the private one linked to it
        assertTrue(Game.build("a", target, "Link", true, "4321", 0, false, 10, 0).contains("Bi-directionally linked"));
        // Right after linking, the non-owner is locked out of b, which now carries a's PIN.
        assertFalse(AuthManager.canAccess(Game.player(), PortalManager.getPortal(target)));

        assertTrue(walk(10).contains("Teleported to"));
        // Arrival is the middle of b's 2-wide opening: blocks 21 and 22 span 21.0 to 23.0, which
        // gives x 22.00 at floor height 65.
        assertEquals("(22.00, 65.00, 0.50) minecraft:overworld", where());
        // Passing through the link grants this player access to b.
        assertTrue(AuthManager.canAccess(Game.player(), PortalManager.getPortal(target)));
    }

    @Test
    void privatePortalAsksANonOwnerForThePin() {
        othersHome();
        othersPortal("priv", "home", PortalType.ONEWAY, 10);
        // A non-owner standing in a private portal gets the Security Gate screen instead of a
        // teleport.
        assertTrue(walk(10).contains("[screen] Security Gate"));
        assertTrue(Game.run("screen").contains("Portal: priv"));
        assertTrue(Game.run("click 240 220", "screen").contains("Please enter a PIN."));

        String out = Game.run("click 200 175", "type 12", "click 240 220");
        // A wrong PIN closes the gate and leaves the player in place.
        assertTrue(out.contains("[actionbar] §cIncorrect Password!") && out.contains("[screen] none"), out);
        assertEquals("(11.50, 65.00, 0.50) minecraft:overworld", where());

        // While the player stays in the portal, the gate reopens within 40 ticks of a wrong PIN.
        assertTrue(Game.run("tick 40").contains("[screen] Security Gate"));
        out = Game.run("click 200 175", "type 1234", "click 240 220");
        assertTrue(out.contains("[actionbar] §aAccess Granted!") && out.contains("[screen] none"), out);
        // A correct PIN teleports on the next tick, to OTHER's home at 5 70 5.
        assertTrue(Game.run("tick").contains("Teleported to home!"));
        assertEquals("(5.00, 70.00, 5.00) minecraft:overworld", where());
    }

    @Test
    void ownersAndAdminsPassAndACancelledGateWaitsFiveSeconds() {
        Game.run("/easyportal setDest home");
        Game.build("mine", "home", "Oneway", true, "1234", 0, false, 10, 0);
        String out = walk(10);
        assertTrue(out.contains("Teleported to home!") && !out.contains("[screen]"), out);

        othersHome();
        othersPortal("priv", "home", PortalType.ONEWAY, 20);
        // Clears the cooldown from the owner's trip so that it cannot mask the op check below.
        PlayerDataManager.clearAll(Game.player().method_5667());
        Game.run("op 2");
        out = walk(20);
        assertTrue(out.contains("Teleported to home!") && !out.contains("[screen]"), out);

        Game.run("op 1");
        assertTrue(walk(20).contains("[screen] Security Gate"));
        assertTrue(Game.run("key 256").contains("[screen] none"));
        // After the gate closes, 95 ticks in the portal pass quietly and it reopens within the
        // next 10, so the hold ends between 95 and 105 ticks, about five seconds at 20 ticks a
        // second.
        assertFalse(Game.run("tick 95").contains("[screen]"));
        assertTrue(Game.run("tick 10").contains("[screen] Security Gate"));
        // A click on the gate's other button closes it the same way and starts the same hold.
        assertTrue(Game.run("click 370 220").contains("[screen] none"));
        assertFalse(Game.run("tick 95").contains("[screen]"));
    }

    @Test
    void entitiesPassOnlyThroughPortalsThatLetThemIn() {
        Game.build("a", "b", "Oneway", false, "", 0, true, 10, 0);
        Game.build("b", "a", "Oneway", false, "", 0, true, 20, 0);
        Game.build("c", "a", "Oneway", false, "", 0, false, 30, 0);
        // The pig starts in a's opening and the cow in c's, and c is built without entity passage.
        Game.run("spawn pig 11.5 65 0.5", "spawn cow 31.5 65 0.5", "tick 10");
        assertEquals("(22.00, 65.00, 0.50)", entity("pig"));
        assertEquals("(31.50, 65.00, 0.50)", entity("cow"));
        // The pig is not sent straight back: it stays at b for 30 more ticks, then returns to a's
        // middle, x 12.00, within the next 10.
        Game.run("tick 30");
        assertEquals("(22.00, 65.00, 0.50)", entity("pig"));
        Game.run("tick 10");
        assertEquals("(12.00, 65.00, 0.50)", entity("pig"));
    }

    /**
     * x + 1.5 is the first column inside a frame built at x; the returned output covers both the
     * teleport and the tick.
     */
    private static String walk(int x) {
        return Game.run("tp " + (x + 1.5) + " 65 0.5 minecraft:overworld", "tick");
    }

    private static String where() {
        // Joins the position and the world id so one string checks both.
        return Game.player().method_19538() + " " + Game.player().method_37908().method_27983().method_29177();
    }

    private static double waited(String out) {
        // Reads the seconds from the first cooldown message; if there is none, the test fails and
        // shows the whole output.
        Matcher m = Pattern.compile("Teleport on cooldown! Wait ([0-9.]+)s").matcher(out);
        assertTrue(m.find(), out);
        return Double.parseDouble(m.group(1));
    }

    private static String entity(String name) {
        // Returns the position of the first entity in the player's world with that name, or gone
        // if no entity has it.
        for (class_1297 entity : Game.player().method_51469().method_27909()) {
            if (entity.method_5477().getString().equals(name)) {
                return entity.method_19538().toString();
            }
        }
        return "gone";
    }

    private static void othersHome() {
        // OTHER's portals that name home resolve to this point.
        DestinationManager.addDestination(new Destination("home", new class_243(5, 70, 5), "minecraft:overworld", 0, 0,
                OTHER, Destination.SOURCE_MANUAL));
    }

    /** Another player's private portal (PIN 1234) in an obsidian frame at x..x+3, 64..68, z 0; returns its key. */
    private static String othersPortal(String name, String destination, PortalType type, int x) {
        class_3218 world = Game.player().method_51469();
        for (int w = 0; w < 4; w++) {
            for (int h = 0; h < 5; h++) {
                // Only the border of the 4 x 5 ring is placed: 2 * 4 + 2 * 3 = 14 obsidian blocks,
                // leaving a 2 x 3 opening.
                if (w == 0 || w == 3 || h == 0 || h == 4) {
                    world.method_8501(new class_2338(x + w, 64 + h, 0),
                            class_7923.field_41175.method_10223(class_2960.method_60654("minecraft:obsidian")).method_9564());
                }
            }
        }
        // The opening runs from (x + 1, 65) to (x + 2, 67), the same min and max given to the
        // portal here.
        PortalManager.createPortal(new Portal(name, "minecraft:overworld", new class_2338(x + 1, 65, 0), new class_2338(x + 2, 67, 0),
                destination, "cyan", type, OTHER, true, "1234", 0, false), world);
        return PortalManager.makeKey(OTHER, name);
    }
}
