package com.brimenex.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Colour conversions for the GUI. All components are floats in 0..1.
 */
@Environment(EnvType.CLIENT)
public class ColorUtils {

    /**
     * Convert RGB to HSV. Returns {h, s, v}, each in 0..1.
     */
    public static float[] RGBtoHSV(float r, float g, float b) {
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;

        float h = 0.0f;
        if (delta > 0.0f) {
            if (max == r) {
                h = ((g - b) / delta) / 6.0f;
            } else if (max == g) {
                h = ((b - r) / delta + 2.0f) / 6.0f;
            } else {
                h = ((r - g) / delta + 4.0f) / 6.0f;
            }
            if (h < 0.0f) h += 1.0f;
        }
        float s = (max > 0.0f) ? delta / max : 0.0f;
        return new float[] { h, s, max };
    }

    /**
     * Convert HSV (each in 0..1) to RGB. Returns {r, g, b}, each in 0..1.
     */
    public static float[] HSVtoRGB(float h, float s, float v) {
        float h6 = (h - (float) Math.floor(h)) * 6.0f; // hue 1.0 wraps to red
        int sector = (int) h6;
        float f = h6 - sector;
        float p = v * (1.0f - s);
        float q = v * (1.0f - s * f);
        float t = v * (1.0f - s * (1.0f - f));

        switch (sector) {
            case 0: return new float[] { v, t, p };
            case 1: return new float[] { q, v, p };
            case 2: return new float[] { p, v, t };
            case 3: return new float[] { p, q, v };
            case 4: return new float[] { t, p, v };
            default: return new float[] { v, p, q };
        }
    }

    /**
     * Pack RGBA components into an ARGB int.
     */
    public static int toColor(float r, float g, float b, float a) {
        return (toByte(a) << 24) | (toByte(r) << 16) | (toByte(g) << 8) | toByte(b);
    }

    /**
     * Format RGBA components as "#RRGGBBAA".
     */
    public static String toHex(float r, float g, float b, float a) {
        return String.format("#%02X%02X%02X%02X", toByte(r), toByte(g), toByte(b), toByte(a));
    }

    private static int toByte(float v) {
        return (int) (Math.max(0.0f, Math.min(1.0f, v)) * 255);
    }
}
