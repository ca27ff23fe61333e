// Stand-in for Minecraft's TeleportTarget (intermediary class_5454): where an entity is sent.
package net.minecraft;

public record class_5454(class_3218 world, class_243 pos, class_243 velocity, float yaw, float pitch, class_9823 postDimensionTransition) {
    public static final class_9823 field_52245 = entity -> {};

    /** Run once the entity has arrived. */
    public interface class_9823 {
        void onTransition(class_1297 entity);
    }
}
