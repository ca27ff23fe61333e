/*
 * While the portal overlay is active, replaces the client's class_434 screen render with the
 * portal overlay in the current overlay colour plus a centred "Loading terrain..." label;
 * otherwise the original render runs untouched.
 */
package com.brimenex.mixin.client;

import com.brimenex.client.gui.PortalOverlayRenderer;
import com.brimenex.client.gui.PortalOverlayState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_434;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_434.class)
public class DownloadingTerrainScreenMixin {

    @Inject(at = @At("HEAD"), method = "method_25394", cancellable = true)
    private void renderCustomOverlay(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!PortalOverlayState.isActive()) return;

        // Cancelling at HEAD skips the screen's own render, so only what is drawn below appears.
        ci.cancel();

        int width = context.method_51421();
        int height = context.method_51443();

        PortalOverlayRenderer.render(context, width, height, PortalOverlayState.getColor());

        // Render "Loading terrain..." text below the loading circle
        String text = "Loading terrain...";
        int textWidth = class_310.method_1551().field_1772.method_1727(text);
        // Centred horizontally; the label sits 42% of the shorter side below centre plus 20 px,
        // e.g. 854x480 gives 240 + 201 + 20 = 461.
        context.method_51433(
                class_310.method_1551().field_1772,
                text,
                (width - textWidth) / 2,
                height / 2 + (int)(Math.min(width, height) * 0.42f) + 20,
                0xFFFFFFFF,
                true
        );
    }
}
