// Stand-in for Mojang's RenderSystem: every render-state call is a no-op, as nothing is drawn here.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

public class RenderSystem {
    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableCull() {
    }

    public static void enableCull() {
    }

    public static void disableBlend() {
    }

    public static void setShader(Supplier<?> shader) {
    }
}
