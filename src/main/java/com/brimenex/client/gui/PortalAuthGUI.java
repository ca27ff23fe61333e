/*
 * Shows a centred PIN prompt for one portal and tells the server how it ended. UNLOCK with a
 * non-blank PIN sends an AuthPortalPayload carrying the full portal name and the trimmed PIN. Any
 * other way of closing sends an AuthCancelPayload. Each method_25394 call rebuilds the whole
 * window through the GUI helper, so button presses are read while drawing. The submitted flag
 * links submit and method_25419, so a submitted PIN is not followed by a cancel payload.
 */
package com.brimenex.client.gui;

import com.brimenex.client.gui.math.Vec2;
import com.brimenex.networking.ModPackets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class PortalAuthGUI extends class_437 {

    private final GUI gui = new GUI();
    /**
     * Full portal name as given; it is sent unchanged in the auth payload, while only its part
     * after the first colon is displayed.
     */
    private final String currentPortalName;

    /**
     * Holds the text field's contents; gui.TextField writes typed characters into it and submit
     * reads it.
     */
    private GUI.Ref<String> pinInput = GUI.Ref.of("");
    private String errorMessage = "";

    public PortalAuthGUI(String portalName) {
        super(class_2561.method_43470("Security Gate"));
        this.currentPortalName = portalName;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        gui.init(context);

        int w = this.field_22789;
        int h = this.field_22790;

        this.method_25420(context, mouseX, mouseY, delta);

        int winW = 300;
        int winH = 200;

        // Centres the fixed 300x200 window; an 854x480 screen gives an origin of (277, 140).
        gui.begin(new Vec2((w - winW) / 2, (h - winH) / 2), new Vec2(winW, winH), "Security Gate", mouseX, mouseY);

        // Alert Color
        gui.pushStyleColor(1.0f, 0.8f, 0.2f, 1.0f);
        gui.Text("LOCKED PORTAL", GUI.Alignment.CENTER);
        gui.popStyleColor();
        gui.Separator();

        gui.Text("This portal is private. Please enter the PIN to proceed.", GUI.Alignment.LEFT);

        // Extract simple name
        String destName = currentPortalName.contains(":") ? currentPortalName.substring(currentPortalName.indexOf(':') + 1)
                : currentPortalName;

        gui.Text("Portal: " + destName, GUI.Alignment.LEFT);

        gui.Text("PIN Code:", GUI.Alignment.LEFT);

        // Input Field (No Label)
        gui.TextField("##pin", pinInput);

        if (!errorMessage.isEmpty()) {
            gui.pushStyleColor(1.0f, 0.2f, 0.2f, 1.0f);
            gui.Text(errorMessage, GUI.Alignment.LEFT);
            gui.popStyleColor();
        }

        gui.Separator();

        if (gui.Button("UNLOCK", 130, 40)) {
            submit();
        }
        gui.SameLine();
        if (gui.Button("CANCEL", 130, 40)) {
            this.method_25419();
        }

        gui.end();
    }

    private boolean submitted = false;

    private void submit() {
        // A blank or whitespace-only PIN only sets the error shown under the field; nothing is
        // sent and the screen stays open.
        String pin = pinInput.value.trim();
        if (pin.isEmpty()) {
            errorMessage = "Please enter a PIN.";
            return;
        }

        // Must be set before method_25419 runs below, or that override would also send a cancel
        // payload right after the auth request.
        submitted = true;

        // Send Auth Request to Server
        ClientPlayNetworking.send(new ModPackets.AuthPortalPayload(currentPortalName, pin));

        // Close GUI immediately without waiting for a response
        this.method_25419();
    }

    @Override
    public void method_25419() {
        // Reached from CANCEL, key code 256 and any other close that did not come through a
        // successful submit.
        if (!submitted) {
            // User cancelled without submitting
            ClientPlayNetworking.send(new ModPackets.AuthCancelPayload());
        }
        super.method_25419();
    }

    public static void open(String portalName) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Each input override forwards the event to the GUI helper first, which is what lets its
        // button and text field react, then still passes it to the superclass.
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
        // Key code 256 closes the screen and is consumed here, so it never reaches the GUI helper
        // or the superclass.
        if (keyCode == 256) {
            this.method_25419();
            return true;
        }
        gui.onKeyPressed(keyCode, scanCode, modifiers);
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
