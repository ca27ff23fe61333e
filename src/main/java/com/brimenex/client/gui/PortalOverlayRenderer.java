package com.brimenex.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * Renders a fullscreen animated portal swirl overlay.
 */
@Environment(EnvType.CLIENT)
public class PortalOverlayRenderer {

    /**
     * Zero until startAnimation() runs. Rendering before that measures time from the epoch, so
     * every phase starts at an arbitrary point.
     */
    private static long startTimeMs = 0;

    /**
     * Call once at the start of the transition to reset the animation clock.
     */
    public static void startAnimation() {
        startTimeMs = System.currentTimeMillis();
    }

    /**
     * Renders the animated portal swirl overlay.
     *
     * @param context      draw context
     * @param screenWidth  screen width
     * @param screenHeight screen height
     * @param portalColor  RGB color of the portal
     */
    public static void render(class_332 context, int screenWidth, int screenHeight, int portalColor) {
        float time = (System.currentTimeMillis() - startTimeMs) / 1000.0f;

        // Extract RGB from portal color for tinting
        float r = ((portalColor >> 16) & 0xFF) / 255.0f;
        float g = ((portalColor >> 8) & 0xFF) / 255.0f;
        float b = (portalColor & 0xFF) / 255.0f;

        float cx = screenWidth / 2.0f;
        float cy = screenHeight / 2.0f;
        // E.g. 1920x1080 gives 1080 * 0.42 = 453.6. The layer 1 fill below forces full alpha, so
        // it hides whatever was drawn beneath.
        float maxRadius = Math.min(screenWidth, screenHeight) * 0.42f;

        // ---- Layer 1: Dark background fill ----
        context.method_25294(0, 0, screenWidth, screenHeight, 0xFF000000 | darken(portalColor, 0.08f));

        // ---- Layer 2: Center glow ----
        drawRadialGlow(context, cx, cy, maxRadius * 1.5f, r, g, b, 0.35f);

        // ---- Layer 3: Concentric swirl rings ----
        int ringCount = 6;
        for (int i = 0; i < ringCount; i++) {
            // For i = 0..5 the radius runs from 0.2 to about 0.87 of maxRadius, alpha from 0.6 to
            // about 0.31, and spin speed from 1.5 down to about 0.83, so inner rings turn faster.
            // Segments grow from 48 to 88 so larger rings stay dense.
            float ringFrac = (float) i / ringCount;
            float ringRadius = maxRadius * (0.2f + ringFrac * 0.8f);
            float ringAlpha = 0.6f - ringFrac * 0.35f;
            float rotationOffset = time * (1.5f - ringFrac * 0.8f) + i * 1.047f; // ~60° offset per ring
            float pulse = 1.0f + 0.06f * (float) Math.sin(time * 3.0 + i * 0.9);

            drawSwirlRing(context, cx, cy, ringRadius * pulse, ringAlpha, r, g, b, rotationOffset, 48 + i * 8);
        }

        // ---- Layer 4: Bright inner glow ----
        drawRadialGlow(context, cx, cy, maxRadius * 0.35f,
                Math.min(1.0f, r + 0.4f), Math.min(1.0f, g + 0.4f), Math.min(1.0f, b + 0.4f),
                0.5f + 0.15f * (float) Math.sin(time * 2.5));

        // ---- Layer 5: Orbiting particles ----
        drawOrbitingParticles(context, cx, cy, maxRadius, r, g, b, time);

        // ---- Layer 6: Central bright core ----
        float coreAlpha = 0.7f + 0.2f * (float) Math.sin(time * 4.0);
        drawRadialGlow(context, cx, cy, maxRadius * 0.12f, 1.0f, 1.0f, 1.0f, coreAlpha * 0.6f);
    }

    /**
     * Draws a radial glow effect using concentric fills.
     */
    private static void drawRadialGlow(class_332 context, float cx, float cy, float radius,
            float r, float g, float b, float maxAlpha) {
        int steps = 30;
        // Squares are drawn from largest to smallest, each translucent one stacking on the last,
        // so brightness builds toward the center. At the edge frac = 1 gives alpha 0, and frac =
        // 0.5 gives a quarter of maxAlpha.
        for (int i = steps; i >= 0; i--) {
            float frac = (float) i / steps;
            float size = radius * frac;
            float alpha = maxAlpha * (1.0f - frac) * (1.0f - frac); // quadratic falloff

            // Clamping keeps each channel within one byte so it cannot spill into its neighbour
            // when packed.
            int a = clampByte((int) (alpha * 255));
            int ri = clampByte((int) (r * 255));
            int gi = clampByte((int) (g * 255));
            int bi = clampByte((int) (b * 255));
            int color = (a << 24) | (ri << 16) | (gi << 8) | bi;

            int x1 = (int) (cx - size);
            int y1 = (int) (cy - size);
            int x2 = (int) (cx + size);
            int y2 = (int) (cy + size);

            context.method_25294(x1, y1, x2, y2, color);
        }
    }

    /**
     * Draws a swirl ring as a series of rotated dots.
     */
    private static void drawSwirlRing(class_332 context, float cx, float cy, float radius,
            float alpha, float r, float g, float b,
            float rotationOffset, int segments) {
        int dotSize = 2; // pixel size per segment

        for (int i = 0; i < segments; i++) {
            float angle = (float) (2.0 * Math.PI * i / segments) + rotationOffset;

            // Add swirl distortion — radius oscillates slightly per angle
            float wobble = 1.0f + 0.08f * (float) Math.sin(angle * 3.0 + rotationOffset * 2.0);

            // The wobble scales the radius between 0.92 and 1.08.
            float px = cx + (float) Math.cos(angle) * radius * wobble;
            float py = cy + (float) Math.sin(angle) * radius * wobble;

            // Varying brightness along the ring for a swirl effect
            float brightnessVar = 0.6f + 0.4f * (float) Math.sin(angle * 2.0 + rotationOffset * 3.0);
            // brightnessVar spans 0.2 to 1.0. The color factor below spans 0.9 to 1.3 and is
            // capped at full intensity.
            float dotAlpha = alpha * brightnessVar;

            int a = clampByte((int) (dotAlpha * 255));
            int ri = clampByte((int) (Math.min(1.0f, r * (0.8f + brightnessVar * 0.5f)) * 255));
            int gi = clampByte((int) (Math.min(1.0f, g * (0.8f + brightnessVar * 0.5f)) * 255));
            int bi = clampByte((int) (Math.min(1.0f, b * (0.8f + brightnessVar * 0.5f)) * 255));
            int color = (a << 24) | (ri << 16) | (gi << 8) | bi;

            // Each dot is a 4x4 square centered on (px, py).
            context.method_25294((int) px - dotSize, (int) py - dotSize,
                    (int) px + dotSize, (int) py + dotSize, color);
        }
    }

    /**
     * Draws orbiting bright particles around the portal center.
     */
    private static void drawOrbitingParticles(class_332 context, float cx, float cy,
            float maxRadius, float r, float g, float b,
            float time) {
        int particleCount = 16;
        for (int i = 0; i < particleCount; i++) {
            float baseAngle = (float) (2.0 * Math.PI * i / particleCount);
            // Speeds cycle through 0.8, 1.2 and 1.6 by i % 3.
            float speed = 0.8f + (i % 3) * 0.4f; // varied speeds
            float angle = baseAngle + time * speed;

            // Particles orbit at varying distances from center
            float radiusFrac = 0.3f + 0.6f * (0.5f + 0.5f * (float) Math.sin(time * 1.2 + i * 0.7));
            // radiusFrac spans 0.3 to 0.9 of maxRadius.
            float particleRadius = maxRadius * radiusFrac;

            float px = cx + (float) Math.cos(angle) * particleRadius;
            float py = cy + (float) Math.sin(angle) * particleRadius;

            float brightness = 0.5f + 0.5f * (float) Math.sin(time * 3.0 + i * 1.3);

            // Peak alpha is 200 rather than 255, and the halo below peaks at 60.
            int a = clampByte((int) (brightness * 200));
            int ri = clampByte((int) (Math.min(1.0f, r + 0.3f) * 255));
            int gi = clampByte((int) (Math.min(1.0f, g + 0.3f) * 255));
            int bi = clampByte((int) (Math.min(1.0f, b + 0.3f) * 255));
            int color = (a << 24) | (ri << 16) | (gi << 8) | bi;

            int size = 2 + (i % 2); // vary 2-3 px
            context.method_25294((int) px - size, (int) py - size,
                    (int) px + size, (int) py + size, color);

            // Soft glow around particle
            int glowA = clampByte((int) (brightness * 60));
            int glowColor = (glowA << 24) | (ri << 16) | (gi << 8) | bi;
            // The halo is drawn after the particle, on top of it, and reaches 3 px further on each
            // side.
            int glowSize = size + 3;
            context.method_25294((int) px - glowSize, (int) py - glowSize,
                    (int) px + glowSize, (int) py + glowSize, glowColor);
        }
    }

    /**
     * Returns RGB with a zero alpha byte, e.g. factor 0.08 turns 255 into 20.
     */
    private static int darken(int color, float factor) {
        int r = (int) (((color >> 16) & 0xFF) * factor);
        int g = (int) (((color >> 8) & 0xFF) * factor);
        int b = (int) ((color & 0xFF) * factor);
        return (r << 16) | (g << 8) | b;
    }

    private static int clampByte(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
