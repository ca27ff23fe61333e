// Stand-in for Minecraft's Text (intermediary class_2561): plain literal text.
package net.minecraft;

public class class_2561 {
    private final String content;

    private class_2561(String content) {
        this.content = content;
    }

    public static class_2561 method_43470(String content) {
        return new class_2561(content);
    }

    /**
     * Null stays null here, while Minecraft's Text.of gives empty text.
     */
    public static class_2561 method_30163(String content) {
        return new class_2561(content);
    }

    public String getString() {
        return content;
    }

    @Override
    public String toString() {
        return content;
    }
}
