// Stand-in for Minecraft's Sprite (intermediary class_1058): an empty token.
package net.minecraft;

public class class_1058 {
}
