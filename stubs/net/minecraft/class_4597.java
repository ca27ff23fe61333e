// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): an empty marker.
package net.minecraft;

public interface class_4597 {
}
