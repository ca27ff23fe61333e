// Stand-in for Minecraft's BlockRenderManager (intermediary class_776): drawing is a no-op and every model is artless.
package net.minecraft;

public class class_776 {
    private static final class_1087 MODEL = () -> null;

    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
    }

    public class_1087 method_3349(class_2680 state) {
        return MODEL;
    }
}
