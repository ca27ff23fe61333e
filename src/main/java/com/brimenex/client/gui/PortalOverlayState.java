package com.brimenex.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Tracks the state of the portal swirl overlay animation across ticks.
 */
@Environment(EnvType.CLIENT)
public class PortalOverlayState {
    private static boolean active = false;
    private static int color = 0x00FFFF;
    private static int ticksRemaining = 0;
    private static int totalTicks = 0;

    private static final int FADE_IN_TICKS = 3;
    private static final int HOLD_TICKS = 15;
    private static final int FADE_OUT_TICKS = 5;
    /**
     * 3 + 15 + 5 = 23 client ticks.
     */
    private static final int TOTAL_DURATION = FADE_IN_TICKS + HOLD_TICKS + FADE_OUT_TICKS;

    /**
     * Activates the portal overlay with the given portal color.
     */
    public static void activate(int portalColor) {
        // Restarts from the full duration even if the overlay is already active.
        color = portalColor;
        totalTicks = TOTAL_DURATION;
        ticksRemaining = TOTAL_DURATION;
        active = true;
        PortalOverlayRenderer.startAnimation();
    }

    /**
     * Called each client tick to advance the portal animation.
     */
    public static void tick() {
        if (!active)
            return;
        // The overlay turns off on the 23rd tick after activate().
        ticksRemaining--;
        if (ticksRemaining <= 0) {
            active = false;
            ticksRemaining = 0;
        }
    }

    public static boolean isActive() {
        return active;
    }

    public static int getColor() {
        return color;
    }

    /**
     * Returns the current alpha intensity of the overlay (0.0 to 1.0).
     */
    public static float getAlpha() {
        if (!active)
            return 0f;

        // elapsed runs from 0 to 22 while active. Alpha is 0, 1/3 and 2/3 during fade-in, 1.0 for
        // elapsed 3 to 17, then falls from 1.0 to 0.2 at elapsed 22, never reaching zero before
        // deactivation.
        int elapsed = totalTicks - ticksRemaining;
        if (elapsed < FADE_IN_TICKS) {
            return (float) elapsed / FADE_IN_TICKS;
        } else if (elapsed < FADE_IN_TICKS + HOLD_TICKS) {
            return 1.0f;
        } else {
            int fadeOutElapsed = elapsed - (FADE_IN_TICKS + HOLD_TICKS);
            return 1.0f - (float) fadeOutElapsed / FADE_OUT_TICKS;
        }
    }
}
