// Stand-in for Minecraft's ClientWorld (intermediary class_638): sees the blocks of the world the player is in.
package net.minecraft;

import java.util.Collection;

public class class_638 extends class_1937 {
    private final class_3222 player;

    public class_638(class_3222 player) {
        super(true, null);
        this.player = player;
    }

    @Override public class_5321<class_1937> method_27983() { return player.method_37908().method_27983(); }
    @Override public class_2680 method_8320(class_2338 pos) { return player.method_37908().method_8320(pos); }
    @Override public class_2586 method_8321(class_2338 pos) { return player.method_37908().method_8321(pos); }
    @Override public Collection<class_2586> blockEntities() { return player.method_37908().blockEntities(); }
}
