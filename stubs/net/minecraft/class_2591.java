// Stand-in for Minecraft's BlockEntityType (intermediary class_2591), its Builder (class_2592) and Factory (class_5559);
// the blocks create their block entities themselves here, so the type is only a registered key.
package net.minecraft;

public final class class_2591<T extends class_2586> {
    private class_2591() {
    }

    public static final class class_2592<T extends class_2586> {
        public static <T extends class_2586> class_2592<T> method_20528(class_5559<? extends T> factory, class_2248... blocks) {
            return new class_2592<>();
        }

        /** The data fixer type is not used here. */
        public class_2591<T> method_11034(Object type) {
            return new class_2591<>();
        }
    }

    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }
}
