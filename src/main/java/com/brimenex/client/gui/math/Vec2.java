package com.brimenex.client.gui.math;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A 2D integer vector used for GUI positions and sizes.
 */
@Environment(EnvType.CLIENT)
public class Vec2 {
    public int x;
    public int y;

    public Vec2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
