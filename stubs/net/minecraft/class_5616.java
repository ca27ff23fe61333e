// Stand-in for Minecraft's BlockEntityRendererFactories (intermediary class_5616): keeps the factories and makes each renderer once.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * get builds each renderer once from an empty context and caches it; re-registering drops that
 * cache.
 */
public class class_5616 {
    private static final Map<class_2591<?>, class_5614<?>> FACTORIES = new HashMap<>();
    private static final Map<class_2591<?>, class_827<?>> RENDERERS = new HashMap<>();

    public static <E extends class_2586> void method_32144(class_2591<? extends E> type, class_5614<E> factory) {
        FACTORIES.put(type, factory);
        RENDERERS.remove(type);
    }

    @SuppressWarnings("unchecked")
    public static <E extends class_2586> class_827<E> get(class_2591<E> type) {
        class_827<?> renderer = RENDERERS.get(type);
        if (renderer == null) {
            class_5614<?> factory = FACTORIES.get(type);
            if (factory == null) {
                return null;
            }
            renderer = factory.create(new class_5614.class_5615());
            RENDERERS.put(type, renderer);
        }
        return (class_827<E>) renderer;
    }
}
