/*
 * Bit flags for GUI options, where NO_SCROLL occupies the lowest bit.
 */
package com.brimenex.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class GuiFlags {
    public static final int NONE = 0;
    public static final int NO_SCROLL = 1 << 0;
}
