// Stand-in for Minecraft's GameRenderer (intermediary class_757): there are no shaders here, so the shader lookup gives null.
package net.minecraft;

public class class_757 {
    public static Object method_34540() {
        return null;
    }
}
