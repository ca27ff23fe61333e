// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): 36 slots.
package net.minecraft;

public class class_1661 {
    private final class_1799[] slots = new class_1799[36];

    public class_1661() {
        java.util.Arrays.fill(slots, class_1799.field_8037);
    }

    public int method_5439() {
        return slots.length;
    }

    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    public void method_5447(int slot, class_1799 stack) {
        slots[slot] = stack;
    }

    /** Fills stacks of the same item up to 64, then empty slots; false when some did not fit. */
    public boolean method_7394(class_1799 stack) {
        // The given stack keeps its count, and every item caps at 64. Minecraft shrinks the given
        // stack as it inserts and uses each item's own max stack size.
        int left = stack.method_7947();
        for (int i = 0; i < slots.length && left > 0; i++) {
            if (!slots[i].method_7960() && slots[i].method_7909() == stack.method_7909()) {
                int moved = Math.min(left, 64 - slots[i].method_7947());
                slots[i].method_7933(moved);
                left -= moved;
            }
        }
        for (int i = 0; i < slots.length && left > 0; i++) {
            if (slots[i].method_7960()) {
                int moved = Math.min(left, 64);
                slots[i] = new class_1799(stack.method_7909(), moved);
                left -= moved;
            }
        }
        return left == 0;
    }
}
