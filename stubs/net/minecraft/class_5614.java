// Stand-in for Minecraft's BlockEntityRendererFactory (intermediary class_5614): makes a renderer from an (empty) context.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 context);

    class class_5615 {
        public class_5615() {
        }
    }
}
