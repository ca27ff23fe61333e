// Stand-in for Minecraft's Direction (intermediary class_2350) and its nested Axis (class_2351).
package net.minecraft;

public enum class_2350 {
    field_11033(0, -1, 0, class_2351.field_11052),
    field_11036(0, 1, 0, class_2351.field_11052),
    field_11043(0, 0, -1, class_2351.field_11051),
    field_11035(0, 0, 1, class_2351.field_11051),
    field_11039(-1, 0, 0, class_2351.field_11048),
    field_11034(1, 0, 0, class_2351.field_11048);

    final int offsetX;
    final int offsetY;
    final int offsetZ;
    private final class_2351 axis;

    class_2350(int offsetX, int offsetY, int offsetZ, class_2351 axis) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.axis = axis;
    }

    /** By id: 0 down, 1 up, 2 north, 3 south, 4 west, 5 east. */
    public static class_2350 method_10143(int id) {
        return values()[Math.floorMod(id, 6)];
    }

    /** The horizontal direction a yaw looks toward (0 south, 90 west, 180 north, 270 east). */
    public static class_2350 method_10150(double yaw) {
        class_2350[] horizontal = {field_11035, field_11039, field_11043, field_11034};
        return horizontal[(int) Math.floor(yaw / 90.0 + 0.5) & 3];
    }

    public int method_10146() {
        return ordinal();
    }

    public class_2351 method_10166() {
        return axis;
    }

    public class_2350 method_10153() {
        return values()[ordinal() ^ 1];
    }

    /** Clockwise seen from above: north, east, south, west. Up and down stay. */
    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            // Up and down come back unchanged here; Minecraft throws IllegalStateException for
            // them.
            default -> this;
        };
    }

    public enum class_2351 {
        field_11048("x"),
        field_11052("y"),
        field_11051("z");

        private final String name;

        class_2351(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
