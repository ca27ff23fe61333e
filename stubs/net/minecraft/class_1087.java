// Stand-in for Minecraft's BakedModel (intermediary class_1087): only the particle sprite.
package net.minecraft;

public interface class_1087 {
    class_1058 method_4711();
}
