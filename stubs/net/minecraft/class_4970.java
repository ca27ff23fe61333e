// Stand-in for Minecraft's AbstractBlock (intermediary class_4970) and its Settings (class_2251); the settings are accepted and not used.
package net.minecraft;

import java.util.function.ToIntFunction;

/**
 * Settings methods ignore their arguments and return this, unlike Minecraft's, which record them.
 */
public abstract class class_4970 {
    public static class class_2251 {
        public static class_2251 method_9637() { return new class_2251(); }
        public class_2251 method_31710(class_3620 mapColor) { return this; }
        public class_2251 method_9629(float hardness, float resistance) { return this; }
        public class_2251 method_42327() { return this; }
        public class_2251 method_9634() { return this; }
        public class_2251 method_9631(ToIntFunction<class_2680> luminance) { return this; }
        public class_2251 method_22488() { return this; }
        public class_2251 method_9626(class_2498 soundGroup) { return this; }
        public class_2251 method_50012(class_3619 pistonBehavior) { return this; }
    }
}
