// Stand-in for Minecraft's InGameHud (intermediary class_329): keeps and prints the overlay message, draws it, then runs the HUD callbacks.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
    private final class_327 textRenderer;
    private class_2561 overlayMessage;

    public class_329(class_327 textRenderer) {
        this.textRenderer = textRenderer;
    }

    public void method_1758(class_2561 message, boolean tinted) {
        String text = message.getString();
        if (overlayMessage == null || !overlayMessage.getString().equals(text)) {
            System.out.println("[hud] " + text);
        }
        // The message stays until another replaces it, while the game clears it after a few
        // seconds.
        overlayMessage = message;
    }

    public void method_1753(class_332 context, class_9779 tickCounter) {
        if (overlayMessage != null) {
            String text = overlayMessage.getString();
            int x = (context.method_51421() - textRenderer.method_1727(text)) / 2;
            int y = context.method_51443() - 68;
            context.method_51433(textRenderer, text, x, y, 0xFFFFFFFF, true);
        }
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
    }
}
