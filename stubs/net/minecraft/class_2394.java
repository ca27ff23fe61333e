// Stand-in for Minecraft's ParticleEffect (intermediary class_2394): particles are not shown here.
package net.minecraft;

public interface class_2394 {
}
