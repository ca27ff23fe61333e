/*
 * After class_329's method_1753 finishes, tints the whole screen with the overlay colour at the
 * overlay's current alpha, so the tint covers the HUD drawn before it.
 */
package com.brimenex.mixin.client;

import com.brimenex.client.gui.PortalOverlayState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class InGameHudMixin {

	@Inject(at = @At("TAIL"), method = "method_1753")
	private void renderPortalOverlay(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
		if (!PortalOverlayState.isActive()) {
			return;
		}

		float alpha = PortalOverlayState.getAlpha();
		// A zero or negative alpha would draw nothing visible, so the fill is skipped.
		if (alpha <= 0.0f) return;

		// Extract RGB from the int color (0xRRGGBB)
		int rgb = PortalOverlayState.getColor();
		int r = (rgb >> 16) & 0xFF;
		int g = (rgb >> 8) & 0xFF;
		int b = rgb & 0xFF;
		// The cast truncates, so alpha 0.5 gives 127.
		int a = (int)(alpha * 255);

		// Packs as 0xAARRGGBB, e.g. cyan 0x00FFFF at a = 127 gives 0x7F00FFFF.
		int colorWithAlpha = (a << 24) | (r << 16) | (g << 8) | b;

		int width = context.method_51421();
		int height = context.method_51443();

		// Fill the entire screen with the tinted overlay
		context.method_25294(0, 0, width, height, colorWithAlpha);
	}
}
