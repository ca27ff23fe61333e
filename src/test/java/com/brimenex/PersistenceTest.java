/*
 * Checks what outlives leaving the world: restart drops the in-memory portal and destination
 * stores and reopens the same world folder, so anything found afterwards came from the save. Other
 * tests cover what a reconnect must forget (cooldowns, selected positions and pin sessions) and
 * the order getDestination prefers among destinations with the same name. The last test
 * round-trips PortalData through a compound with every field set.
 */
package com.brimenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimenex.data.PlayerDataManager;
import com.brimenex.data.PortalData;
import com.brimenex.destination.Destination;
import com.brimenex.destination.DestinationManager;
import com.brimenex.networking.ModPackets;
import com.brimenex.portal.Portal;
import com.brimenex.portal.PortalManager;
import com.brimenex.portal.PortalType;
import com.brimenex.security.AuthManager;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 14 and 15: saved portals, destinations and blocks, disconnect clean-up, destination lookup order. */
class PersistenceTest {
    @BeforeEach
    void open() throws Exception {
        Game.open();
    }

    @AfterEach
    void close() {
        Game.close();
    }

    /**
     * Turns a vector into a list so the whole coordinate compares with one assertEquals.
     */
    private static List<Double> xyz(class_243 v) {
        return List.of(v.field_1352, v.field_1351, v.field_1350);
    }

    /** Leaves the world, forgets what the mod holds in memory, and comes back. */
    private static void restart() {
        // Closes the world first and clears while no world is open, so the reopened state can only
        // come from disk.
        Main.closeWorld();
        PortalManager.clear();
        DestinationManager.clear();
        Game.reopen();
    }

    @Test
    void portalsAndDestinationsComeBackFromTheSaveAndStillTeleport() {
        // home records 30.5,64,-20.5 with rotation 45, which the teleport later restores; the
        // player moves back before building.
        Game.run("give minecraft:obsidian 64", "tp 30.5 64 -20.5 45 10", "/easyportal setDest home", "tp 0.5 64 0.5");
        assertTrue(Game.build("gate", "home", "Oneway", false, "", 0, false, 0, 5).contains("constructed successfully"));
        UUID steve = Game.player().method_5667();
        // The dump includes the gateway's axis and its saved portalName, and it must be identical
        // after restart.
        String gateway = Game.run("block 1 66 5");
        assertTrue(gateway.contains("easyportal:portal_gateway[axis=z] {portalName:\"gate\""), gateway);

        restart();
        assertEquals(gateway, Game.run("block 1 66 5"));
        assertTrue(Game.run("block 0 66 5").contains("minecraft:obsidian"));
        Portal gate = PortalManager.getPortal(PortalManager.makeKey(steve, "gate"));
        assertNotNull(gate);
        assertEquals("home", gate.getDestinationName());
        assertTrue(DestinationManager.existsManual("home", steve));
        // Both the manual destination and the one the portal registered under its own name must
        // come back.
        assertTrue(DestinationManager.exists("gate", steve, Destination.SOURCE_PORTAL));

        // After restart, stepping into cell 1,65,5 must still teleport to home with its rotation,
        // and breaking the frame must still destroy the restored portal.
        Game.run("tp 1.5 65 5.5", "tick");
        assertEquals(List.of(30.5, 64.0, -20.5), xyz(Game.player().method_19538()));
        assertEquals(45f, Game.player().method_36454());

        assertTrue(Game.run("break 0 66 5").contains("destroyed"));
        assertNull(PortalManager.getPortal(PortalManager.makeKey(steve, "gate")));
    }

    @Test
    void disconnectClearsCooldownsPositionsAndPinSessions() {
        UUID alex = UUID.randomUUID();
        // Alex is a random UUID that never joins; the portal is private with pin 1234 and sends
        // players to vaultdest at 40.5,64,40.5.
        DestinationManager.addDestination(new Destination("vaultdest", new class_243(40.5, 64, 40.5), "minecraft:overworld", 0, 0, alex, Destination.SOURCE_MANUAL));
        PortalManager.createPortal(new Portal("vault", "minecraft:overworld", new class_2338(1, 65, 5), new class_2338(2, 67, 5),
                "vaultdest", "#00FF00", PortalType.ONEWAY, alex, true, "1234", 0, false), Game.player().method_51469(), true);
        String key = PortalManager.makeKey(alex, "vault");
        UUID steve = Game.player().method_5667();

        // The right pin opens a session, so one tick in the gateway teleports and starts a
        // cooldown; the positions are set by hand so their clean-up can be tested.
        ClientPlayNetworking.send(new ModPackets.AuthPortalPayload(key, "1234"));
        assertTrue(AuthManager.canAccess(Game.player(), PortalManager.getPortal(key)));
        Game.run("tp 1.5 65 5.5", "tick");
        assertEquals(List.of(40.5, 64.0, 40.5), xyz(Game.player().method_19538()));
        assertTrue(PlayerDataManager.isOnCooldown(steve));
        PlayerDataManager.setPos1(steve, new class_2338(1, 2, 3));
        PlayerDataManager.setPos2(steve, new class_2338(4, 5, 6));

        // Leaving and rejoining must drop all three, so stepping in again shows the pin screen and
        // the player stays at 1.5,65,5.5.
        Game.reopen();
        assertFalse(PlayerDataManager.isOnCooldown(steve));
        assertFalse(PlayerDataManager.hasPositions(steve));
        assertFalse(AuthManager.canAccess(Game.player(), PortalManager.getPortal(key)));
        assertTrue(Game.run("tp 1.5 65 5.5", "tick", "tick").contains("[screen] Security Gate"));
        assertEquals(List.of(1.5, 65.0, 5.5), xyz(Game.player().method_19538()));
    }

    @Test
    void lookupPrefersOwnManualThenOwnPortalThenGlobalManualThenGlobalPortal() {
        UUID me = UUID.randomUUID();
        class_243 pos = new class_243(0, 64, 0);
        // Only ownManual is spelled Spot, so the SPOT lookup also shows that names match
        // regardless of case.
        Destination ownManual = new Destination("Spot", pos, "minecraft:overworld", 0, 0, me, Destination.SOURCE_MANUAL);
        Destination ownPortal = new Destination("spot", pos, "minecraft:overworld", 0, 0, me, Destination.SOURCE_PORTAL);
        Destination globalManual = new Destination("spot", pos, "minecraft:overworld", 0, 0, null, Destination.SOURCE_MANUAL);
        Destination globalPortal = new Destination("spot", pos, "minecraft:overworld", 0, 0, null, Destination.SOURCE_PORTAL);
        // Added in reverse priority order, so a result cannot come from insertion order; the extra
        // spot owned by another random player must never be returned, as the final null confirms.
        for (Destination d : List.of(globalPortal, globalManual, ownPortal, ownManual)) {
            DestinationManager.addDestination(d);
        }
        DestinationManager.addDestination(new Destination("spot", pos, "minecraft:overworld", 0, 0, UUID.randomUUID(), Destination.SOURCE_MANUAL));

        assertSame(ownManual, DestinationManager.getDestination("SPOT", me));
        // Each step removes the current winner: with a source only that entry goes, and without
        // one the owner's remaining portal entry goes here.
        DestinationManager.removeDestination("spot", me, Destination.SOURCE_MANUAL);
        assertSame(ownPortal, DestinationManager.getDestination("spot", me));
        DestinationManager.removeDestination("spot", me);
        assertSame(globalManual, DestinationManager.getDestination("spot", me));
        DestinationManager.removeDestination("spot", null, Destination.SOURCE_MANUAL);
        assertSame(globalPortal, DestinationManager.getDestination("spot", me));
        DestinationManager.removeDestination("spot", null);
        assertNull(DestinationManager.getDestination("spot", me));
    }

    @Test
    void savedDataKeepsEveryPortalAndDestinationField() {
        UUID owner = UUID.randomUUID();
        // Every field differs from its default: LINK type, private, pin 0042 that must keep its
        // leading zeros, cooldown 7 and non-players allowed.
        PortalManager.createPortal(new Portal("Vault", "minecraft:the_end", new class_2338(-7, 65, -300), new class_2338(-6, 70, -300),
                "home", "#12AB34", PortalType.LINK, owner, true, "0042", 7, true), Game.player().method_51469(), true);
        // The short constructor gives an ownerless portal, which after loading must be public,
        // ONEWAY and closed to non-players.
        PortalManager.createPortal(new Portal("admin", "minecraft:overworld", new class_2338(0, 65, 0), new class_2338(1, 66, 0),
                "x", null), Game.player().method_51469(), true);
        // Clears any destinations the portals registered, so the save holds just the next two; the
        // checks show that spawn's short constructor yields an ownerless portal-source
        // destination.
        DestinationManager.clear();
        DestinationManager.addDestination(new Destination("Home", new class_243(1.25, -60.5, 3.75), "minecraft:the_nether", 90.5f, -12.25f, owner, Destination.SOURCE_MANUAL));
        DestinationManager.addDestination(new Destination("spawn", new class_243(0.5, 64, 0.5), "minecraft:overworld", 0, 0));

        // Writes both stores into a fresh compound, empties them, then loads the compound back, so
        // every check below reads reloaded objects.
        class_2487 saved = new PortalData().method_75(new class_2487(), null);
        PortalManager.clear();
        DestinationManager.clear();
        PortalData.createFromNbt(saved, null);

        // Keys lower-case the name and prefix the owner, while getName keeps Vault; an ownerless
        // portal's key is the bare name admin.
        Portal vault = PortalManager.getPortal(owner + ":vault");
        assertEquals(List.of("Vault", "minecraft:the_end", "home", "#12AB34", "0042"),
                List.of(vault.getName(), vault.getDimension(), vault.getDestinationName(), vault.getColorName(), vault.getPassword()));
        assertEquals(List.of(new class_2338(-7, 65, -300).method_10063(), new class_2338(-6, 70, -300).method_10063()),
                List.of(vault.getMinPos().method_10063(), vault.getMaxPos().method_10063()));
        assertEquals(PortalType.LINK, vault.getType());
        assertEquals(owner, vault.getOwner());
        assertTrue(vault.isPrivate());
        assertEquals(7, vault.getCooldownSeconds());
        assertTrue(vault.allowsNonPlayers());
        Portal admin = PortalManager.getPortal("admin");
        assertNull(admin.getOwner());
        assertFalse(admin.isPrivate());
        assertFalse(admin.allowsNonPlayers());
        assertEquals(PortalType.ONEWAY, admin.getType());
        // A position inside the vault's box finds it in its own dimension, so the positional
        // lookup is rebuilt on load too.
        assertNotNull(PortalManager.getPortalAt(new class_2338(-6, 68, -300), "minecraft:the_end"));

        Destination home = DestinationManager.getDestination("home", owner);
        assertTrue(home.isManual());
        assertEquals(List.of("Home", "minecraft:the_nether"), List.of(home.getName(), home.getDimension()));
        assertEquals(List.of(1.25, -60.5, 3.75), xyz(home.getPosition()));
        assertEquals(List.of(90.5f, -12.25f), List.of(home.getYaw(), home.getPitch()));
        assertEquals(owner, home.getOwner());
        // spawn has no owner, yet it is found for owner as a global destination.
        Destination spawn = DestinationManager.getDestination("spawn", owner);
        assertTrue(spawn.isPortalDest());
        assertNull(spawn.getOwner());
    }
}
