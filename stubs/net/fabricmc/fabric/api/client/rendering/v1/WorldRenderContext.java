// Stand-in for Fabric API's WorldRenderContext: the matrices, consumers and camera of one world frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public final class WorldRenderContext {
    private final class_4587 matrixStack;
    private final class_4597 consumers;
    private final class_4184 camera;

    public WorldRenderContext(class_4587 matrixStack, class_4597 consumers, class_4184 camera) {
        this.matrixStack = matrixStack;
        this.consumers = consumers;
        this.camera = camera;
    }

    public class_4587 matrixStack() {
        return matrixStack;
    }

    public class_4597 consumers() {
        return consumers;
    }

    public class_4184 camera() {
        return camera;
    }
}
