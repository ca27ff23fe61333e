// Stand-in for Minecraft's SoundEvent (intermediary class_3414): sounds are not played here.
package net.minecraft;

public final class class_3414 {
}
