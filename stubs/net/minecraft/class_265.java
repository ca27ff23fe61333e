// Stand-in for Minecraft's VoxelShape (intermediary class_265): a shape is only passed around here.
package net.minecraft;

public class class_265 {
}
