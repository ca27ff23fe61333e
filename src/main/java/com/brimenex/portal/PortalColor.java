/*
 * Fixed palette of portal colours, each with a lowercase name, a 0xRRGGBB value and a texture
 * path. Colours are found by name ignoring case or by nearest RGB value, and getColorList joins
 * the names into one string.
 */
package com.brimenex.portal;

public enum PortalColor {
    CYAN("cyan", 0x00FFFF, "textures/block/portals/cyan.png"),
    PURPLE("purple", 0x9B59B6, "textures/block/portals/purple.png"),
    RED("red", 0xFF0000, "textures/block/portals/red.png"),
    GREEN("green", 0x00FF00, "textures/block/portals/green.png"),
    BLUE("blue", 0x0000FF, "textures/block/portals/blue.png"),
    MAGENTA("magenta", 0xFF00FF, "textures/block/portals/magenta.png"),
    YELLOW("yellow", 0xFFFF00, "textures/block/portals/yellow.png"),
    ORANGE("orange", 0xFFA500, "textures/block/portals/orange.png"),
    PINK("pink", 0xFF69B4, "textures/block/portals/pink.png");

    private final String name;
    private final int rgb;
    private final String texturePath;

    PortalColor(String name, int rgb, String texturePath) {
        this.name = name;
        this.rgb = rgb;
        this.texturePath = texturePath;
    }

    public String getName() {
        return name;
    }

    public int getRgb() {
        return rgb;
    }

    public String getTexturePath() {
        return texturePath;
    }

    /**
     * Picks the entry with the smallest Euclidean RGB distance, ignoring bits above the low 24.
     * For 0xFF8000, ORANGE is 37 away, YELLOW 127 and RED 128, so ORANGE wins; the strict
     * comparison keeps the earlier constant on a tie.
     */
    public static PortalColor findClosestColor(int targetRgb) {
        PortalColor closest = CYAN;
        double minDistance = Double.MAX_VALUE;

        int targetRed = (targetRgb >> 16) & 0xFF;
        int targetGreen = (targetRgb >> 8) & 0xFF;
        int targetBlue = targetRgb & 0xFF;

        for (PortalColor color : PortalColor.values()) {
            int colorRed = (color.rgb >> 16) & 0xFF;
            int colorGreen = (color.rgb >> 8) & 0xFF;
            int colorBlue = color.rgb & 0xFF;

            double distance = Math.sqrt(
                    Math.pow(targetRed - colorRed, 2) +
                            Math.pow(targetGreen - colorGreen, 2) +
                            Math.pow(targetBlue - colorBlue, 2)
            );

            if (distance < minDistance) {
                minDistance = distance;
                closest = color;
            }
        }

        return closest;
    }

    /**
     * Returns null when nothing matches, including for a null name, since equalsIgnoreCase(null)
     * is false.
     */
    public static PortalColor getByName(String name) {
        for (PortalColor color : PortalColor.values()) {
            if (color.name.equalsIgnoreCase(name)) {
                return color;
            }
        }
        return null;
    }

    /**
     * Names in declaration order, comma-separated: "cyan, purple, red" and so on.
     */
    public static String getColorList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < PortalColor.values().length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(PortalColor.values()[i].name);
        }
        return sb.toString();
    }
}
