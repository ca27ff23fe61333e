// Stand-in for Minecraft's StatusEffects (intermediary class_1294).
package net.minecraft;

public final class class_1294 {
    public static final class_1291 field_5907 = new class_1291("resistance");
}
