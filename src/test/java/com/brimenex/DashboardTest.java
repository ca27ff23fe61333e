/*
 * Drives the Portal Dashboard through Game.run input lines, reads the printed screen and chat
 * text, and then checks the server's portal store directly. Each test starts from a fresh world
 * where Steve has a manual destination home and a portal alien owned by ALEX, so listing,
 * searching and delete rights can be told apart by owner. The last test skips the screen and
 * checks how ClientPortalDataManager turns the server's reply and raw JSON into rows.
 */
package com.brimenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimenex.client.data.ClientPortalDataManager;
import com.brimenex.client.data.ClientPortalDataManager.ClientDestination;
import com.brimenex.client.gui.PortalGUI;
import com.brimenex.networking.ModPackets;
import com.brimenex.portal.Portal;
import com.brimenex.portal.PortalManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2246;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 5: the Portal Dashboard (list, search, delete with confirmation) and the client's reading of the server's JSON. */
class DashboardTest {
    /**
     * nameUUIDFromBytes is deterministic, so the owner column for this owner, who never joins, can
     * be predicted as the first 8 characters of this UUID.
     */
    private static final UUID ALEX = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8));

    @BeforeEach
    void open() throws Exception {
        Game.open();
        Game.run("give minecraft:obsidian 64", "/easyportal setDest home");
        // Owned by ALEX rather than the player, so it must stay out of the player's own list and
        // be deletable only with operator rights.
        PortalManager.createPortal(new Portal("alien", "minecraft:the_nether", new class_2338(50, 65, 50),
                new class_2338(51, 67, 50), "far", ALEX), Game.player().method_51469());
    }

    @AfterEach
    void close() {
        if (Game.client().field_1755 instanceof PortalGUI) {
            Game.run("key 256"); // a failed test must not leave the delete popup open for the next one
        }
        Game.close();
    }

    private static String key(UUID owner, String name) {
        return PortalManager.makeKey(owner, name);
    }

    @Test
    void dashboardListsOwnPortalsAndDeletesOnlyAfterYes() {
        Game.build("gate", "home", "Oneway", true, "1234", 0, false, 10, 10);
        String gate = key(Game.player().method_5667(), "gate");

        // 344 is the toggle_gui binding checked in ModLoadTest; a private portal shows [PVT], and
        // the destination's dimension path is capitalised, as in home (Overworld).
        String list = Game.run("key 344", "screen");
        assertTrue(list.contains("[screen] Portal Dashboard"), list);
        assertTrue(list.contains("gate (Steve) [PVT]") && list.contains("-> home (Overworld)"), list);
        assertFalse(list.contains("alien"), list);

        // The click opens the confirmation for gate, the player's only own portal; the popup must
        // name the portal, not its destination home.
        String popup = Game.run("click 599 82", "screen");
        assertTrue(popup.contains("Are you sure you want to delete:") && popup.contains("'gate'?"), popup);
        assertFalse(popup.contains("'home'?"), popup);

        // Closes the popup, reopens it and dismisses it with the other button: the screen must be
        // back on the dashboard, neither still confirming nor closed, and the portal must be
        // untouched.
        String kept = Game.run("key 256", "screen", "click 599 82", "click 375 182", "screen");
        assertFalse(kept.contains("Confirm Delete") || kept.contains("[screen] none"), kept);
        assertNotNull(PortalManager.getPortal(gate));

        // Confirming removes the portal and the gateway at 11,65,10, the first interior cell of a
        // frame built at x 10, and the refreshed list shows neither gate nor Syncing.
        String deleted = Game.run("click 599 82", "click 237 182", "screen");
        assertTrue(deleted.contains("[chat] §aPortal 'gate' deleted!"), deleted);
        assertNull(PortalManager.getPortal(gate));
        assertEquals(class_2246.field_10124, Game.player().method_51469().method_8320(new class_2338(11, 65, 10)).method_26204());
        assertFalse(deleted.contains("gate (Steve)") || deleted.contains("Syncing"), deleted);
        assertTrue(Game.run("key 256").contains("[screen] none"));
    }

    @Test
    void adminSeesEveryPortalSearchFiltersAndDeleteNeedsRights() {
        Game.build("gate", "home", "Oneway", false, "", 0, false, 10, 10);
        PortalManager.createPortal(new Portal("adm", "minecraft:the_end", new class_2338(50, 65, 60),
                new class_2338(51, 67, 60), "", null), Game.player().method_51469());

        // With op 2 every owner's portals are listed: an ownerless portal shows empty parentheses,
        // and ALEX shows by UUID prefix, as in far (The_nether).
        String all = Game.run("op 2", "key 344", "screen");
        assertTrue(all.contains("gate (Steve) [PUB]") && all.contains("adm () [PUB]"), all);
        assertTrue(all.contains("alien (" + ALEX.toString().substring(0, 8) + ") [PUB]") && all.contains("-> far (The_nether)"), all);

        // The search matches destination names regardless of case: HOME keeps gate (to home) and
        // drops alien (to far) and adm (empty destination).
        String byDest = Game.run("click 400 34", "type HOME", "screen");
        assertTrue(byDest.contains("gate (Steve)") && !byDest.contains("alien (") && !byDest.contains("adm ("), byDest);

        // Rights are checked when the delete is confirmed: the popup for alien opens while op, but
        // after dropping to op 0 the confirm is refused and the portal stays.
        String denied = Game.run("key 259", "key 259", "key 259", "key 259", "type ali", "click 599 82", "op 0", "click 237 182", "screen");
        assertTrue(denied.contains("You do not have permission to delete this portal!"), denied);
        assertNotNull(PortalManager.getPortal(key(ALEX, "alien")));

        String deleted = Game.run("op 2", "key 256", "key 344", "click 400 34", "type alien", "click 599 82", "screen", "click 237 182");
        assertTrue(deleted.contains("'alien'?") && deleted.contains("[chat] §aPortal 'alien' deleted!"), deleted);
        assertNull(PortalManager.getPortal(key(ALEX, "alien")));
        assertNotNull(PortalManager.getPortal(key(Game.player().method_5667(), "gate")));
    }

    @Test
    void clientReadsTheServersJson() {
        // A Link portal with no destination yet and a pin, so it reports hasPassword true and
        // isLinked false.
        Game.build("lnk", "", "Link", true, "9999", 0, false, 10, 10);
        ClientPlayNetworking.send(new ModPackets.RequestDestinationsPayload());
        // Read right after send, so the reply must already be in place; the manual home comes
        // first with an empty key, then lnk keyed by owner and name.
        List<ClientDestination> dests = ClientPortalDataManager.getDestinations();
        assertEquals(2, dests.size());
        ClientDestination home = dests.get(0);
        ClientDestination lnk = dests.get(1);
        assertEquals(List.of("home", "", "ONEWAY", "minecraft:overworld"), List.of(home.name, home.key, home.type, home.dimension));
        assertFalse(home.isLinked || home.hasPassword);
        assertEquals(List.of("lnk", key(Game.player().method_5667(), "lnk"), "LINK"), List.of(lnk.name, lnk.key, lnk.type));
        assertTrue(lnk.hasPassword);
        assertFalse(lnk.isLinked);

        // Building b aimed at lnk's key pairs the two, after which every LINK entry reports
        // isLinked.
        Game.build("b", lnk.key, "Link", false, "", 0, false, 20, 10);
        ClientPlayNetworking.send(new ModPackets.RequestDestinationsPayload());
        assertTrue(ClientPortalDataManager.getDestinations().stream().filter(d -> d.type.equals("LINK")).allMatch(d -> d.isLinked));

        // The non-object 3 is skipped, and missing fields fall back to id 0, owner empty and
        // dimension null.
        ClientPortalDataManager.ClientPortal row = ClientPortalDataManager.parsePortalsJson("[3,{\"name\":\"adm\",\"status\":\"Public\"}]").get(0);
        assertEquals(List.of(0, "adm", "", "Public"), List.of(row.id, row.name, row.owner, row.status));
        assertNull(row.dimension);
        // Truncated JSON, and an object where an array is expected, both yield empty lists instead
        // of throwing.
        assertTrue(ClientPortalDataManager.parsePortalsJson("[{\"name\":").isEmpty());
        assertTrue(ClientPortalDataManager.parseDestinationsJson("{\"name\":\"x\"}").isEmpty());
    }
}
