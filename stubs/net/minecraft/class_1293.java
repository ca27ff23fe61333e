// Stand-in for Minecraft's StatusEffectInstance (intermediary class_1293): an effect kept on an entity.
package net.minecraft;

public record class_1293(class_1291 effect, int duration, int amplifier, boolean ambient, boolean visible) {
    @Override
    public String toString() {
        return effect.name() + " " + (amplifier + 1) + " for " + duration + " ticks";
    }
}
