// Stand-in for Minecraft's BlockHitResult (intermediary class_3965): the block a ray hit and the side it came through.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 blockPos;
    private final class_2350 side;
    private final boolean missed;

    public class_3965(class_2338 blockPos, class_2350 side, boolean missed) {
        this.blockPos = blockPos;
        this.side = side;
        this.missed = missed;
    }

    @Override
    public class_240 method_17783() {
        return missed ? class_240.field_1333 : class_240.field_1332;
    }

    public class_2338 method_17777() {
        return blockPos;
    }

    public class_2350 method_17780() {
        return side;
    }
}
