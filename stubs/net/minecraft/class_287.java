// Stand-in for Minecraft's BufferBuilder (intermediary class_287): records the colour of each vertex; positions are dropped.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class class_287 {
    public final List<Integer> colors = new ArrayList<>();

    public class_287 method_22918(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    public class_287 method_22915(float r, float g, float b, float a) {
        colors.add(channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b));
        return this;
    }

    public class_287 method_60800() {
        return this;
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, (int) (value * 255.0f)));
    }
}
