// Stand-in for Minecraft's RenderTickCounter (intermediary class_9779): an empty marker.
package net.minecraft;

public interface class_9779 {
}
