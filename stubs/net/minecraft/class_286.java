// Stand-in for Minecraft's BufferRenderer (intermediary class_286): lists the buffers drawn; the game clears the list each frame.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_286 {
    public static final List<class_287> drawn = new ArrayList<>();

    public static void method_43433(class_287 built) {
        drawn.add(built);
    }
}
