// Stand-in for Minecraft's DrawContext (intermediary class_332): records the text a frame drew; other drawing is a no-op.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class class_332 {
    public record DrawnText(String text, int x, int y) {
    }

    public final List<DrawnText> texts = new ArrayList<>();
    private final int width;
    private final int height;
    private final class_4587 matrices = new class_4587();

    public class_332(class_310 client) {
        class_1041 window = client.method_22683();
        this.width = window.method_4486();
        this.height = window.method_4502();
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    /**
     * Colour and shadow are ignored and only text and position are recorded, while Minecraft draws
     * with them.
     */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        Vector3f pos = matrices.method_23760().method_23761().transformPosition(x, y, 0, new Vector3f());
        texts.add(new DrawnText(text, Math.round(pos.x), Math.round(pos.y)));
        return x + textRenderer.method_1727(text);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
    }

    public void method_25298(int x, int y, int z, int width, int height, class_1058 sprite) {
    }

    /**
     * Scissor is ignored here, so text outside the area is still recorded, while Minecraft clips
     * it.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    public void method_44380() {
    }

    public void method_49601(int x, int y, int width, int height, int color) {
    }

    public void method_51427(class_1799 stack, int x, int y) {
    }
}
