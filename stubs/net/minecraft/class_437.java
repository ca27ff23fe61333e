// Stand-in for Minecraft's Screen (intermediary class_437): keeps title, client and size; input is ignored except Esc, which closes it.
package net.minecraft;

public class class_437 {
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    private final class_2561 title;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 method_25440() {
        return title;
    }

    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Esc closes without asking shouldCloseOnEsc as the game does, and Tab and arrow-key focus
        // moves are not handled.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return false;
    }
}
