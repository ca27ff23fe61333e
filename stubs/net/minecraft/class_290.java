// Stand-in for Minecraft's VertexFormats (intermediary class_290): only the position-colour format.
package net.minecraft;

public class class_290 {
    public static final class_293 field_1576 = new class_293();
}
