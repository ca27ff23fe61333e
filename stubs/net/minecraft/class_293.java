// Stand-in for Minecraft's VertexFormat (intermediary class_293): an empty token with its draw-mode enum.
package net.minecraft;

public class class_293 {
    public enum class_5596 {
        field_27382
    }
}
