/*
 * Lists the portals held by ClientPortalDataManager, filtered by a search box, and lets the player
 * open CustomPortalGUI or delete a portal after a confirmation popup. When nothing is cached, a
 * list request is sent, guarded by the static dataRequested flag. Deletion runs through static
 * fields: a row's DEL button records the portal key and name and raises shouldOpenDeletePopup. The
 * next draw then blocks dashboard input and renders the modal, whose buttons send the delete or
 * clear that state. Because these fields are static, they are shared by every instance and outlive
 * any one screen.
 */
package com.brimenex.client.gui;

import com.brimenex.client.data.ClientPortalDataManager;
import com.brimenex.client.gui.math.Vec2;
import com.brimenex.networking.ModPackets;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class PortalGUI extends class_437 {
    private final GUI gui = new GUI();
    /**
     * Set only when a request is actually sent; cleared by resetDataRequest and by deletePortal.
     */
    private static boolean dataRequested = false;

    private static String scrollToPortalName = null;
    /**
     * Holds the portal key rather than its name; it is handed to deletePortal when the popup is
     * confirmed.
     */
    private static String portalToDelete = null;
    private static String portalNameToDelete = null;
    private static boolean shouldOpenDeletePopup = false;

    // Search Text
    private GUI.Ref<String> searchText = GUI.Ref.of("");

    public PortalGUI() {
        super(class_2561.method_43470("Portal Dashboard"));
    }

    public static void resetDataRequest() {
        dataRequested = false;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Requests the list only when nothing is cached and no request is outstanding, so opening
        // the screen again does not send repeats.
        if (!ClientPortalDataManager.hasPortalData() && !dataRequested) {
            requestPortalData();
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        gui.init(context);
        int w = this.field_22789;
        int h = this.field_22790;

        // Scale down fonts and widgets
        gui.pushFontScale(0.6f);
        gui.pushWidgetScale(0.6f);

        gui.begin(new Vec2(0, 0), new Vec2(w, h), "Portal Dashboard", mouseX, mouseY);

        // Block input if popup is open
        gui.interactionEnabled = !shouldOpenDeletePopup;

        renderTopBar();
        gui.Separator();

        // Height given to the list child, e.g. 408 on a 480-high screen.
        int portalListHeight = (int) (h * 0.85);

        if (!ClientPortalDataManager.hasPortalData()) {
            gui.setCursorY(h / 2 - 10);
            gui.Text("Syncing with Server...", GUI.Alignment.CENTER);
        } else {
            renderModernPortalList(portalListHeight);
        }

        gui.end();
        gui.popWidgetScale();
        gui.popFontScale();

        gui.interactionEnabled = true; // Re-enable for the popup

        // Render Modal Popup if active
        if (shouldOpenDeletePopup) {
            renderDeleteConfirmationPopup(w, h, mouseX, mouseY);
        }

        // Runs last, so anything it draws lands above both the dashboard and the delete popup.
        gui.renderPopups();
    }

    private void renderTopBar() {
        int headerHeight = 25;
        float btnAreaWidth = 120;
        float searchAreaWidth = 160;
        // Width left for the title after the button and search areas plus 20 of spacing; a
        // 500-wide content area gives 200.
        float titleAreaWidth = gui.contentSize.x - btnAreaWidth - searchAreaWidth - 20;

        // 1. Title Area (Left)
        gui.beginChild("header_title", titleAreaWidth, headerHeight, GuiFlags.NO_SCROLL, false);
        gui.setCursorY(8);
        gui.pushStyleColor(0.3f, 0.6f, 1.0f, 1.0f);
        gui.Text("P O R T A L   N E T W O R K", GUI.Alignment.LEFT);
        gui.popStyleColor();
        gui.endChild();

        // The three header children are joined by SameLine calls into one row: title, search, then
        // button.
        gui.SameLine();

        // 2. Search Area (Center)
        float searchW = 160;
        gui.beginChild("header_search", searchW, headerHeight, GuiFlags.NO_SCROLL, false);
        gui.setCursorY(5);
        gui.TextField("Search portals...", searchText, 100);
        gui.endChild();

        gui.SameLine();

        // 3. Button Area (Right)
        gui.beginChild("header_btn", btnAreaWidth, headerHeight, GuiFlags.NO_SCROLL, false);
        gui.setCursorY(5);
        if (gui.Button("+ NEW PORTAL", 110, 15)) {
            class_310.method_1551().method_1507(new CustomPortalGUI());
        }
        gui.endChild();
    }

    private void renderModernPortalList(float height) {
        List<ClientPortalDataManager.ClientPortal> portals = ClientPortalDataManager.getPortals();

        // Filter portals based on search text
        if (searchText != null && !searchText.toString().trim().isEmpty()) {
            String lowerSearch = searchText.toString().toLowerCase();
            portals = portals.stream()
                    .filter(p -> p.name.toLowerCase().contains(lowerSearch) ||
                            p.owner.toLowerCase().contains(lowerSearch) ||
                            (p.destination != null && p.destination.toLowerCase().contains(lowerSearch)))
                    .toList();
        }

        gui.beginChild("portal_list", 0, height, false);

        // Numbers are given after filtering, so they follow the visible order from 1 and drive
        // both the index column and the striping.
        int serial = 1;
        for (ClientPortalDataManager.ClientPortal portal : portals) {
            renderPortalRow(portal, serial++);
        }

        gui.endChild();
    }

    private void renderPortalRow(ClientPortalDataManager.ClientPortal portal, int serial) {
        float rowHeight = 22.0f;

        // Main Row Container
        gui.beginChild("row_" + portal.id, 0, rowHeight, GuiFlags.NO_SCROLL, false);

        // Zebra striping
        if (serial % 2 == 0) {
            // Draw background for the child window
            int rx = gui.windowPos.x;
            int ry = gui.windowPos.y;
            int rw = gui.contentSize.x;
            int rh = (int) rowHeight;
            gui.getContext().method_25294(rx, ry, rx + rw, ry + rh, 0x1AFFFFFF);
        }

        // Column Widths (Relative)
        float availableWidth = gui.contentSize.x;
        float colIndexW = 25;
        float colActionW = 45;
        // Space left after the fixed index and action columns and 10 of padding is split evenly; a
        // 400-wide row leaves 320, so info and destination get 160 each.
        float remainingW = availableWidth - colIndexW - colActionW - 10;
        float colInfoW = remainingW * 0.5f;
        float colDestW = remainingW * 0.5f;

        // --- Column 1: Index ---
        gui.beginChild("col_idx_" + portal.id, colIndexW, rowHeight, GuiFlags.NO_SCROLL, false);
        gui.pushStyleColor(1.0f, 0.6f, 0.2f, 1.0f); // Orange
        // Pads to two digits: 3 becomes "03", while 123 stays "123".
        gui.Text(String.format("%02d", serial), GUI.Alignment.LEFT);
        gui.popStyleColor();
        gui.endChild();
        gui.SameLine();

        // --- Column 2: ID & Owner ---
        gui.beginChild("col_info_" + portal.id, colInfoW, rowHeight, GuiFlags.NO_SCROLL, false);
        // Only a status equal to "Private", ignoring case, shows [PVT]; any other value, including
        // null, shows [PUB].
        String visibility = "Private".equalsIgnoreCase(portal.status) ? "[PVT]" : "[PUB]";
        String infoText = String.format("%s (%s) %s", portal.name, portal.owner, visibility);

        gui.pushStyleColor(0.9f, 0.9f, 0.9f, 1.0f); // Light Grey
        gui.Text(infoText, GUI.Alignment.LEFT);
        gui.popStyleColor();
        gui.endChild();
        gui.SameLine();

        // --- Column 3: Destination ---
        gui.beginChild("col_dest_" + portal.id, colDestW, rowHeight, GuiFlags.NO_SCROLL, false);
        // A null or empty destination displays as "None"; otherwise the text after the first colon
        // is shown.
        String rawDest = (portal.destination == null || portal.destination.isEmpty()) ? "None" : portal.destination;
        String destName = rawDest.contains(":") ? rawDest.substring(rawDest.indexOf(':') + 1) : rawDest;

        String dimInfo = "";
        if (portal.dimension != null) {
            String dimName = portal.dimension;
            if (dimName.contains(":")) {
                // Keeps the second colon-separated segment and capitalises only its first letter,
                // so "minecraft:the_nether" is shown as " (The_nether)".
                dimName = dimName.split(":")[1];
            }
            dimInfo = " (" + dimName.substring(0, 1).toUpperCase() + dimName.substring(1) + ")";
        }

        gui.pushStyleColor(0.7f, 0.7f, 0.7f, 1.0f); // Grey
        gui.Text("-> " + destName + dimInfo, GUI.Alignment.LEFT);
        gui.popStyleColor();
        gui.endChild();
        gui.SameLine();

        // --- Column 4: Action ---
        gui.beginChild("col_action_" + portal.id, colActionW, rowHeight, GuiFlags.NO_SCROLL, false);
        gui.setCursorY(5);
        gui.pushStyleColor(0.8f, 0.2f, 0.2f, 1.0f); // Red
        // The key is stored for the delete request and the name for the popup text.
        if (gui.Button("DEL", 30, 12)) {
            portalToDelete = portal.key;
            portalNameToDelete = portal.name;
            shouldOpenDeletePopup = true;

            // Render handled in main loop
        }
        gui.popStyleColor();
        gui.endChild();

        gui.endChild(); // End Row
    }

    private void renderDeleteConfirmationPopup(int w, int h, int mouseX, int mouseY) {
        // Obscure background
        gui.getContext().method_25294(0, 0, w, h, 0xB0000000);

        int popupW = 300;
        int popupH = 150;
        Vec2 pos = new Vec2((w - popupW) / 2, (h - popupH) / 2);

        gui.begin(pos, new Vec2(popupW, popupH), "Confirm Delete", mouseX, mouseY);

        gui.Text("Are you sure you want to delete:", GUI.Alignment.CENTER);
        gui.pushStyleColor(1.0f, 0.8f, 0.4f, 1.0f);
        gui.Text("'" + portalNameToDelete + "'?", GUI.Alignment.CENTER);
        gui.popStyleColor();

        gui.Separator();

        // Both buttons clear all three popup fields, so the next draw shows the plain dashboard
        // with input enabled again.
        if (gui.Button("YES, DELETE", 130, 40)) {
            deletePortal(portalToDelete);
            portalToDelete = null;
            portalNameToDelete = null;
            shouldOpenDeletePopup = false;
        }
        gui.SameLine();
        if (gui.Button("CANCEL", 130, 40)) {
            portalToDelete = null;
            portalNameToDelete = null;
            shouldOpenDeletePopup = false;
        }
        gui.end();
    }

    private static void requestPortalData() {
        // Sends nothing when method_1562 returns null, which leaves dataRequested false so a later
        // call can retry.
        if (class_310.method_1551().method_1562() != null) {
            ClientPlayNetworking
                    .send(new ModPackets.RequestPortalListPayload());
            dataRequested = true;
        }
    }

    /**
     * Takes the portal key from portalToDelete. It does nothing for a null key or when method_1562
     * returns null. Otherwise it sends the delete, drops the cached list and at once asks the
     * server for a fresh one.
     */
    private static void deletePortal(String portalName) {
        if (portalName != null && class_310.method_1551().method_1562() != null) {
            ClientPlayNetworking.send(new ModPackets.DeletePortalPayload(portalName));
            ClientPortalDataManager.invalidate();
            dataRequested = false;
            requestPortalData();
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        gui.onMouseClicked(mouseX, mouseY, button);
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        gui.onMouseReleased(mouseX, mouseY, button);
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only this screen forwards scroll events; the header and row children use NO_SCROLL,
        // leaving the portal_list child as the region that can scroll.
        gui.onMouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);

        // Let super handle it too
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        gui.onCharTyped(chr, modifiers);
        return super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            // ESC logic
            if (shouldOpenDeletePopup) {
                shouldOpenDeletePopup = false; // Cancel popup
                portalToDelete = null;
                return true; // Consume
            }
            this.method_25419(); // Close GUI
            return true; // Consume
        }

        gui.onKeyPressed(keyCode, scanCode, modifiers);
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
