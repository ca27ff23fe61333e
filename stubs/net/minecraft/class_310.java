// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the one client, its player, world, screen, HUD, options and tasks.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

public class class_310 {
    private static class_310 instance;

    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    public final class_329 field_1705 = new class_329(field_1772);
    public final class_315 field_1690 = new class_315();
    private final class_1041 window = new class_1041(640, 360);
    private final class_776 blockRenderManager = new class_776();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private class_634 networkHandler;

    public static class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    /** Opens a screen (null closes it); the screen is initialised at the window's size. */
    public void method_1507(class_437 screen) {
        class_437 previous = field_1755;
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
        if (field_1755 != previous) {
            System.out.println("[screen] " + (field_1755 == null ? "none" : field_1755.method_25440().getString()));
        }
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks handed to execute, as the client thread does each tick. */
    public void runTasks() {
        for (int i = tasks.size(); i > 0; i--) {
            tasks.poll().run();
        }
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public void setNetworkHandler(class_634 networkHandler) {
        this.networkHandler = networkHandler;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_776 method_1541() {
        return blockRenderManager;
    }
}
