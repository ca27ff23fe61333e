// Stand-in for Minecraft's TextRenderer (intermediary class_327): a fixed-width font, 6 px per character and 9 px high.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    public class_327() {
    }

    // Width in pixels; a "§x" formatting code takes no room.
    public int method_1727(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') {
                i++;
            } else {
                width += 6;
            }
        }
        return width;
    }

    // The longest start of the text whose width is at most maxWidth.
    public String method_27523(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') {
                i++;
            } else if (width + 6 > maxWidth) {
                return text.substring(0, i);
            } else {
                width += 6;
            }
        }
        return text;
    }
}
