// Stand-in for Minecraft's NbtElement (intermediary class_2520): a compound or a list; other values are kept inside compounds.
package net.minecraft;

public interface class_2520 {
}
