/*
 * Builds the portal designer screen: a 16×16 paintable frame grid on the left and a settings
 * sidebar on the right, both declared again on every render call through the GUI helper. Widgets
 * read and write the static Ref holders and fields directly, so all design state (grid, settings,
 * block list, brush) outlives a single screen instance and survives closing and reopening. Opening
 * the screen clears cached destinations, sends a request for fresh ones through
 * ClientPlayNetworking and rescans the player's inventory for class_1747 items to use as frame
 * material. PREVIEW & PLACE validates the inputs, closes the screen and passes the design to
 * PortalPlacementHandler.startPlacement. Mouse and key events go to the GUI helper before the base
 * class handles them.
 */
package com.brimenex.client.gui;

import com.brimenex.client.data.ClientPortalDataManager;
import com.brimenex.client.gui.math.Vec2;
import com.brimenex.client.handler.PortalPlacementHandler;
import com.brimenex.networking.ModPackets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class CustomPortalGUI extends class_437 {
    /**
     * One helper per screen instance; the state it edits lives in the static fields below, not
     * here.
     */
    private final GUI gui = new GUI();

    static final int GRID_W = 16;
    static final int GRID_H = 16;
    /**
     * Indexed [x][y]; a null cell is empty, and Reset Canvas sets every cell back to null, while
     * drawGridEditor paints the other cells.
     */
    static String[][] grid = new String[GRID_W][GRID_H];

    // Portal settings
    static GUI.Ref<String> portalName = GUI.Ref.of("");
    /**
     * 0 selects one-way and 1 selects link; createPortal sends "Oneway" for 0 and "Link" for any
     * other value.
     */
    static GUI.Ref<Integer> portalType = GUI.Ref.of(0);
    /**
     * Index into the list from getFilteredDestinations for the current type; it is not reset when
     * the type changes, so every use checks it against the list size first.
     */
    static GUI.Ref<Integer> destinationIndex = GUI.Ref.of(0);
    /**
     * RGBA in the 0–1 range; only the first three channels reach the hex string in createPortal.
     */
    static GUI.Ref<float[]> portalColor = GUI.Ref.of(new float[]{0.2f, 0.6f, 1.0f, 1.0f});
    static GUI.Ref<Boolean> portalPrivate = GUI.Ref.of(false);
    static GUI.Ref<String> portalPin = GUI.Ref.of("");   // PIN
    static GUI.Ref<Integer> portalCooldown = GUI.Ref.of(0);  // Cooldown in seconds
    static GUI.Ref<Boolean> allowNonPlayers = GUI.Ref.of(false);  // Allow mobs/items/etc

    // Inventory blocks (Name -> ID)
    static Map<String, String> inventoryBlocks = new LinkedHashMap<>();
    static String selectedBlockId = "";
    static String selectedBlockName = "";
    static int selectedBlockColor = 0xFF808080;

    /**
     * Set to true only after a request is actually sent; reset() and opening the screen clear it.
     */
    private static boolean destinationsRequested = false;

    public CustomPortalGUI() {
        super(class_2561.method_43470("Portal Designer"));
    }

    public static void reset() {
        destinationsRequested = false;
    }

    /**
     * Invalidating before requesting keeps stale destinations out of the combo until the reply
     * arrives; the rescan runs on every open, so the material list matches the current inventory.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        ClientPortalDataManager.invalidateDestinations();
        destinationsRequested = false;
        requestDestinations();
        scanPlayerInventory();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        gui.init(context);

        int w = this.field_22789;
        int h = this.field_22790;

        // Global Style Tweaks for Density
        gui.style.globalFontScale = 0.7f;
        gui.style.widgetScale = 0.6f;

        gui.begin(new Vec2(0, 0), new Vec2(w, h), "Portal Designer", mouseX, mouseY);

        // Layout Sizing
        int editorWidth = (int) (w * 0.6f);
        int editorHeight = (int) (h * 0.85f);
        int settingsWidth = (int) (w * 0.35f);

        // --- LEFT: GRID PANEL ---
        gui.beginChild("editor_canvas", editorWidth, editorHeight, false);
        {
            gui.pushStyleColor(0.3f, 0.6f, 1.0f, 1.0f);
            gui.Text("P O R T A L  S H A P E  E D I T O R", GUI.Alignment.LEFT);
            gui.popStyleColor();

            gui.Text("Paint your portal frame on the grid below.", GUI.Alignment.LEFT);
            gui.pushStyleColor(0.6f, 0.8f, 0.6f, 1.0f);
            gui.Text("Left-Click (or drag) to draw  •  Right-Click (or drag) to erase.", GUI.Alignment.LEFT);
            gui.popStyleColor();

            gui.Separator();

            // Using the smaller side keeps the grid square: with 240×255 the grid is drawn at
            // 240×240.
            int availableSize = Math.min(editorWidth, editorHeight);
            // The brush is copied into the helper before drawGridEditor, so painting in this frame
            // uses the current selection.
            gui.selectedBlockId = selectedBlockId;
            gui.selectedBlockName = selectedBlockName;
            gui.drawGridEditor(availableSize, availableSize, GRID_W, GRID_H, grid);

            if (!selectedBlockName.isEmpty()) {
                gui.pushStyleColor(0.3f, 0.6f, 1.0f, 1.0f);
                gui.Text("ACTIVE BRUSH: " + selectedBlockName.toUpperCase(), GUI.Alignment.LEFT);
                gui.popStyleColor();
            }
        }
        gui.endChild();

        gui.SameLine();

        // --- RIGHT: CONTROLS PANEL ---
        gui.beginChild("settings_sidebar", settingsWidth, editorHeight, true);
        {
            renderSettingsHeader();

            // 1. IDENTITY (Open by default)
            gui.pushStyleColor(5, 227, 208);
            boolean openIdentity = gui.CollapsingHeader("1. IDENTITY & NETWORK", true);
            gui.popStyleColor();
            if (openIdentity) {
                gui.pushStyleColor(0.8f, 0.8f, 0.8f, 1.0f); gui.Text("Portal Name", GUI.Alignment.LEFT); gui.popStyleColor();
                gui.TextField("##pname", portalName);

                gui.Text(" ", GUI.Alignment.LEFT);

                gui.pushStyleColor(0.8f, 0.8f, 0.8f, 1.0f); gui.Text("Network Mode", GUI.Alignment.LEFT); gui.popStyleColor();
                gui.ComboBox("##ptype", portalType, new String[]{"Oneway (Exit Only)", "Bidirectional Link"});

                gui.Text(" ", GUI.Alignment.LEFT);
                renderDestinationCombo();
            }

            // 2. VISUALS (Open by default)
            gui.pushStyleColor(5, 227, 208);
            boolean openVisuals = gui.CollapsingHeader("2. GATEWAY AURA", true);
            gui.popStyleColor();
            if (openVisuals) {
                gui.pushStyleColor(0.8f, 0.8f, 0.8f, 1.0f); gui.Text("Atmosphere Tint", GUI.Alignment.LEFT);
                gui.popStyleColor();
                gui.ColorEdit4("##pcolor", portalColor);
            }

            // 3. INVENTORY (Closed by default)
            gui.pushStyleColor(5, 227, 208);
            boolean openMaterial = gui.CollapsingHeader("3. FRAME MATERIAL", false);
            gui.popStyleColor();
            if (openMaterial) {
                renderInventoryList();
            }

            // 4. SECURITY (Open by default)
            gui.pushStyleColor(5, 227, 208);
            boolean openSecurity = gui.CollapsingHeader("4. SECURITY", true);
            gui.popStyleColor();
            if (openSecurity) {
                // Only link mode can inherit a PIN, so the lookup always uses the link list (type
                // 1).
                boolean isLinkMode = (portalType.value == 1);
                boolean linkedPortalHasPassword = false;

                if (isLinkMode) {
                    List<ClientPortalDataManager.ClientDestination> destObjs = getFilteredDestinations(1);
                    // Index 0 of the link list is the null "None (Unlinked)" entry, so choosing it
                    // leaves linkedPortalHasPassword false.
                    if (!destObjs.isEmpty() && destinationIndex.value < destObjs.size()) {
                        var selected = destObjs.get(destinationIndex.value);
                        if (selected != null) {
                            linkedPortalHasPassword = selected.hasPassword;
                        }
                    }
                }

                if (isLinkMode && linkedPortalHasPassword) {
                    gui.pushStyleColor(1.0f, 0.8f, 0.2f, 1.0f);  // Warning yellow
                    gui.Text("⚠ Linked portal already has a PIN.", GUI.Alignment.LEFT);
                    gui.popStyleColor();
                    gui.pushStyleColor(0.6f, 0.6f, 0.6f, 1.0f);
                    gui.Text("The existing PIN will be shared.", GUI.Alignment.LEFT);
                    gui.Text("You don't need to set one here.", GUI.Alignment.LEFT);
                    gui.popStyleColor();

                    // Forced on every frame while the target already has a PIN, so createPortal
                    // never sends a second PIN for the pair.
                    portalPrivate.value = false;
                    portalPin.value = "";

                } else {
                    gui.Checkbox("Private Portal", portalPrivate);

                    if (portalPrivate.value) {
                        gui.Text(" ", GUI.Alignment.LEFT);
                        gui.pushStyleColor(0.8f, 0.8f, 0.8f, 1.0f);
                        gui.Text("Portal PIN", GUI.Alignment.LEFT);
                        gui.popStyleColor();

                        gui.TextField("##ppin", portalPin);

                        if (isLinkMode) {
                            gui.pushStyleColor(0.5f, 0.8f, 0.5f, 1.0f);
                            gui.Text("PIN will be shared with linked portal.", GUI.Alignment.LEFT);
                            gui.popStyleColor();
                        } else {
                            gui.pushStyleColor(0.6f, 0.6f, 0.6f, 1.0f);
                            gui.Text("Guests must enter this PIN.", GUI.Alignment.LEFT);
                            gui.popStyleColor();
                        }
                    } else {
                        gui.pushStyleColor(0.6f, 0.6f, 0.6f, 1.0f);
                        gui.Text("Anyone can use this portal.", GUI.Alignment.LEFT);
                        gui.popStyleColor();
                    }
                }
            }

            // 5. BEHAVIOR
            gui.pushStyleColor(5, 227, 208);
            boolean openBehavior = gui.CollapsingHeader("5. BEHAVIOR", true);
            gui.popStyleColor();
            if (openBehavior) {
                // Cooldown
                gui.pushStyleColor(0.8f, 0.8f, 0.8f, 1.0f);
                gui.Text("Teleport Cooldown (seconds)", GUI.Alignment.LEFT);
                gui.popStyleColor();

                // The value is in seconds, clamped to 0–60 by the slider bounds.
                gui.SliderInt("##pcooldown", portalCooldown, 0, 60);  // 0-60 seconds

                gui.pushStyleColor(0.6f, 0.6f, 0.6f, 1.0f);
                if (portalCooldown.value == 0) {
                    gui.Text("No cooldown between teleports.", GUI.Alignment.LEFT);
                } else {
                    gui.Text(portalCooldown.value + "s wait before next TP.", GUI.Alignment.LEFT);
                }
                gui.popStyleColor();

                gui.Text(" ", GUI.Alignment.LEFT);

                // Allow non-players
                gui.Checkbox("Allow Mobs / Items / Entities", allowNonPlayers);

                gui.pushStyleColor(0.6f, 0.6f, 0.6f, 1.0f);
                if (allowNonPlayers.value) {
                    gui.Text("All entities can teleport.", GUI.Alignment.LEFT);
                } else {
                    gui.Text("Only players can teleport.", GUI.Alignment.LEFT);
                }
                gui.popStyleColor();
            }

            // Footer
            gui.Separator();

            if (gui.Button("Reset Canvas", -1, 30)) {
                // Clears every cell in place, so the shared static grid is emptied for later
                // openings too.
                for(int x=0; x<GRID_W; x++) for(int y=0; y<GRID_H; y++) grid[x][y] = null;
            }

            gui.pushStyleColor(0.12f, 0.45f, 0.9f, 1.0f);
            // createPortal closes the screen only when every check passes; otherwise it leaves a
            // chat message and the screen stays open.
            if (gui.Button("PREVIEW & PLACE", -1, 30)) {
                createPortal();
            }
            gui.popStyleColor();

            gui.pushStyleColor(0.2f, 0.2f, 0.25f, 1.0f);
            if (gui.Button("CLOSE", -1, 30)) {
                this.method_25419();
            }
            gui.popStyleColor();
        }
        gui.endChild();

        gui.end();
        // Runs after end(), as the last drawing step of the frame.
        gui.renderPopups();
    }

    private void renderSettingsHeader() {
        gui.pushStyleColor(0.3f, 0.6f, 1.0f, 1.0f);
        gui.Text("C O N F I G U R A T I O N", GUI.Alignment.LEFT);
        gui.popStyleColor();
        gui.Separator();
    }

    private void renderDestinationCombo() {
        gui.pushStyleColor(0.8f, 0.8f, 0.8f, 1.0f);
        gui.Text("Target Destination", GUI.Alignment.LEFT);
        gui.popStyleColor();

        // The entries depend on the network mode: in link mode they start with a null placeholder,
        // in one-way mode they do not.
        List<ClientPortalDataManager.ClientDestination> destObjs = getFilteredDestinations(portalType.value);

        if (destObjs.isEmpty()) {
            gui.pushStyleColor(0.6f, 0.6f, 0.6f, 1.0f);
            gui.Text("No valid links available.", GUI.Alignment.LEFT);
            gui.popStyleColor();
        } else {
            String[] destDisplay = new String[destObjs.size()];
            for (int i = 0; i < destObjs.size(); i++) {
                var d = destObjs.get(i);
                if (d == null) {
                    destDisplay[i] = "None (Unlinked)";
                } else {
                    // Shows the part after the colon, so a dimension of "minecraft:the_nether" is
                    // shown as "the_nether".
                    destDisplay[i] = d.name + " (" + d.dimension.split(":")[1] + ")";
                }
            }
            gui.ComboBox("##pdest", destinationIndex, destDisplay);
        }
    }

    /**
     * Lays the material buttons out in a wrapping grid inside a scroll child whose height fits the
     * rows, within limits.
     */
    private void renderInventoryList() {
        if (inventoryBlocks.isEmpty()) {
            gui.pushStyleColor(0.6f, 0.6f, 0.6f, 1.0f);
            gui.Text("Empty inventory.", GUI.Alignment.LEFT);
            gui.popStyleColor();
            return;
        }

        float scale = gui.style.widgetScale;
        // With widgetScale 0.6 this is 16 + 2.4 = 18.4, and each cell takes 23.4 including the
        // 5-pixel gap.
        float itemSize = 16.0f + (2.0f * scale * 2.0f);
        int availableWidth = gui.contentSize.x - 20;
        // Example: contentSize.x 140 leaves 120, and 120 / 23.4 gives 5 columns; at least one
        // column is always kept.
        int columns = Math.max(1, (int)(availableWidth / (itemSize + 5.0f)));
        int totalItems = inventoryBlocks.size();
        int rows = (int) Math.ceil((double)totalItems / columns);
        int estimatedHeight = rows * (int)(itemSize + 5.0f) + 10;
        int maxHeight = gui.contentSize.y - 40;
        // Example: 12 items in 5 columns make 3 rows, giving 3 × 23 + 10 = 79; the result is
        // capped at contentSize.y − 40 and never goes below 50.
        int listHeight = Math.max(50, Math.min(estimatedHeight, maxHeight));

        gui.beginChild("block_list", 0, listHeight, true);

        int count = 0;
        for (Map.Entry<String, String> entry : inventoryBlocks.entrySet()) {
            boolean isSelected = selectedBlockId.equals(entry.getValue());

            // Every item stays on the current row unless its index is a multiple of columns; with
            // 5 columns, items 0, 5 and 10 start new rows.
            if (count > 0 && (count % columns) != 0) {
                gui.SameLine();
            }

            // A click makes this block the brush; the map key becomes the name shown as ACTIVE
            // BRUSH.
            if (gui.ItemButton(entry.getValue(), 16.0f, isSelected)) {
                selectedBlockId = entry.getValue();
                selectedBlockName = entry.getKey();
                selectedBlockColor = getBlockColor(selectedBlockId);
            }

            gui.Tooltip(entry.getKey());
            count++;
        }

        gui.endChild();
    }

    private static void requestDestinations() {
        // Nothing is sent while method_1562() returns null, and the flag then stays false.
        if (class_310.method_1551().method_1562() != null) {
            ClientPlayNetworking.send(new ModPackets.RequestDestinationsPayload());
            destinationsRequested = true;
        }
    }

    private static void scanPlayerInventory() {
        // Saved before clear(), because the selection is restored or replaced only after the
        // rebuild.
        String previousSelectedId = selectedBlockId;
        inventoryBlocks.clear();

        class_310 client = class_310.method_1551();
        // With no player the map stays empty, but the previous selection is kept unchanged.
        if (client.field_1724 == null) return;

        for (int i = 0; i < client.field_1724.method_31548().method_5439(); i++) {
            class_1799 stack = client.field_1724.method_31548().method_5438(i);
            if (!stack.method_7960() && stack.method_7909() instanceof class_1747) {
                String blockId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                String displayName = stack.method_7964().getString();
                // The stack count is part of the key, so the same block can get a different key
                // after the inventory changes.
                String uniqueKey = displayName + " (" + stack.method_7947() + ")##" + blockId;
                // Deduplicates by block id: only the first slot holding a block is listed, with
                // that slot's count.
                if (!inventoryBlocks.containsValue(blockId)) {
                    inventoryBlocks.put(uniqueKey, blockId);
                }
            }
        }

        // The name is looked up again because the key may have changed with the count, while the
        // id stays the same.
        if (!previousSelectedId.isEmpty() && inventoryBlocks.containsValue(previousSelectedId)) {
            selectedBlockId = previousSelectedId;
            for (Map.Entry<String, String> entry : inventoryBlocks.entrySet()) {
                if (entry.getValue().equals(selectedBlockId)) {
                    selectedBlockName = entry.getKey();
                    break;
                }
            }
            return;
        }

        // The previous block is no longer held: select the first one, if any
        selectedBlockId = "";
        selectedBlockName = "";
        if (!inventoryBlocks.isEmpty()) {
            Map.Entry<String, String> first = inventoryBlocks.entrySet().iterator().next();
            selectedBlockId = first.getValue();
            selectedBlockName = first.getKey();
            selectedBlockColor = getBlockColor(selectedBlockId);
        }
    }

    /**
     * Returns the same gray for every id.
     */
    private static int getBlockColor(String blockId) {
        return 0xFF606060;
    }

    /**
     * The checks run in order (client state, name, frame block, then PIN), and each failure
     * returns with the screen still open.
     */
    private void createPortal() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.method_1562() == null) return;

        String name = portalName.value.trim();
        if (name.isEmpty()) {
            client.field_1724.method_7353(class_2561.method_43470("§cPlease enter a portal name!"), false);
            return;
        }
        if (selectedBlockId.isEmpty()) {
            client.field_1724.method_7353(class_2561.method_43470("§cPlease select a frame block!"), false);
            return;
        }

        String destination = "";
        List<ClientPortalDataManager.ClientDestination> destObjs = getFilteredDestinations(portalType.value);

        if (!destObjs.isEmpty() && destinationIndex.value < destObjs.size()) {
            var selected = destObjs.get(destinationIndex.value);
            if (selected != null) {
                // The key is preferred, and the name is used when the key is null or empty;
                // destination stays "" for the placeholder entry, an empty list or an index out of
                // range.
                destination = (selected.key != null && !selected.key.isEmpty()) ? selected.key : selected.name;
            }
        }

        // Channels are truncated, not rounded: {0.2, 0.6, 1.0} gives 51, 153 and 255, so colorHex
        // is "#3399FF".
        int r = (int)(portalColor.value[0] * 255);
        int g = (int)(portalColor.value[1] * 255);
        int b = (int)(portalColor.value[2] * 255);
        String colorHex = String.format("#%02X%02X%02X", r, g, b);
        String typeStr = (portalType.value == 0) ? "Oneway" : "Link";

        // Stays field_8037 when no slot still holds the selected id, for example after the block
        // was moved out since the scan; the first matching slot wins.
        class_1799 blockStack = class_1799.field_8037;
        for (int i = 0; i < client.field_1724.method_31548().method_5439(); i++) {
            class_1799 stack = client.field_1724.method_31548().method_5438(i);
            if (!stack.method_7960() && class_7923.field_41178.method_10221(stack.method_7909()).toString().equals(selectedBlockId)) {
                blockStack = stack;
                break;
            }
        }

        boolean isPrivate = portalPrivate.value;
        // The PIN is read only for private portals; the security panel also blanks it while a
        // linked portal already has one.
        String pin = isPrivate ? portalPin.value.trim() : "";

        if (isPrivate && pin.isEmpty()) {
            client.field_1724.method_7353(class_2561.method_43470("§cPrivate portals require a PIN!"), false);
            return;
        }

        // The screen closes before placement starts, so the placement step runs with this screen
        // closed.
        this.method_25419();

        PortalPlacementHandler.startPlacement(
                name,
                destination,
                colorHex,
                grid,
                blockStack,
                selectedBlockId,
                typeStr,
                isPrivate,
                pin,
                portalCooldown.value,
                allowNonPlayers.value
        );

        client.field_1724.method_7353(class_2561.method_43470("§aLook where you want the portal and §eright-click§a to place. §cLeft-click§a to cancel."), false);
    }

    /**
     * Returns a new list on each call, and several calls happen every frame. Type 1 gives a null
     * placeholder followed by LINK entries that are not yet linked; any other type gives ONEWAY
     * entries. Both type tests ignore case.
     */
    private static List<ClientPortalDataManager.ClientDestination> getFilteredDestinations(int type) {
        var all = ClientPortalDataManager.getDestinations();
        List<ClientPortalDataManager.ClientDestination> filtered = new ArrayList<>();

        if (type == 1) {
            filtered.add(null);
            for (var d : all) {
                if ("LINK".equalsIgnoreCase(d.type) && !d.isLinked) {
                    filtered.add(d);
                }
            }
        } else {
            for (var d : all) {
                if ("ONEWAY".equalsIgnoreCase(d.type)) {
                    filtered.add(d);
                }
            }
        }
        return filtered;
    }

    // --- INPUT FORWARDING ---

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The helper sees the event first, and the base class still handles it afterwards.
        gui.onMouseClicked(mouseX, mouseY, button);
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        gui.onMouseReleased(mouseX, mouseY, button);
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        gui.onCharTyped(chr, modifiers);
        return super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes the screen and consumes the key, so the helper never receives it.
        if (keyCode == 256) { // ESC
            this.method_25419();
            return true;
        }

        gui.onKeyPressed(keyCode, scanCode, modifiers);
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
