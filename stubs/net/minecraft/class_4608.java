// Stand-in for Minecraft's OverlayTexture (intermediary class_4608): only the default overlay value.
package net.minecraft;

public class class_4608 {
    /**
     * Fixed at 0 here, unlike Minecraft's packed default overlay value.
     */
    public static final int field_21444 = 0;
}
