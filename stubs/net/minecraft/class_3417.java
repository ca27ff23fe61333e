// Stand-in for Minecraft's SoundEvents (intermediary class_3417).
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14802 = new class_3414();
    public static final class_3414 field_14879 = new class_3414();
}
