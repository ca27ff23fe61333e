// Stand-in for Minecraft's World (intermediary class_1937): a flat world (stone below y = 64, air above) with the blocks and block entities set in it.
package net.minecraft;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class class_1937 implements class_1922 {
    public static final class_5321<class_1937> field_25179 = key("overworld");
    public static final class_5321<class_1937> field_25180 = key("the_nether");
    public static final class_5321<class_1937> field_25181 = key("the_end");

    public final boolean field_9236;
    public final class_5819 field_9229 = new class_5819();
    private final class_5321<class_1937> registryKey;
    final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    protected class_1937(boolean isClient, class_5321<class_1937> registryKey) {
        this.field_9236 = isClient;
        this.registryKey = registryKey;
    }

    private static class_5321<class_1937> key(String path) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", path));
    }

    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    public MinecraftServer method_8503() {
        return null;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        if (state != null) return state;
        return (pos.method_10264() < 64 ? class_7923.field_41175.method_10223(class_2960.method_60655("minecraft", "stone"))
                : class_2246.field_10124).method_9564();
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    public Collection<class_2586> blockEntities() {
        return blockEntities.values();
    }

    /** Sets the state; a new block with an entity gets its block entity. */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        class_2680 old = method_8320(pos);
        blocks.put(pos, state);
        if (old.method_26204() != state.method_26204()) {
            blockEntities.remove(pos);
            if (state.method_26204() instanceof class_2343 provider) {
                class_2586 blockEntity = provider.method_10123(pos, state);
                if (blockEntity != null) {
                    blockEntity.method_31662(this);
                    blockEntities.put(pos, blockEntity);
                }
            }
        }
        // Always true here; Minecraft returns false when the state is unchanged or the position
        // lies outside the world.
        return true;
    }

    public boolean method_8650(class_2338 pos, boolean move) {
        // Always air here, with move ignored; Minecraft leaves any fluid that was there, such as
        // water.
        return method_8501(pos, class_2246.field_10124.method_9564());
    }

    /** Whether the player may change the block there: inside the world border (a singleplayer world has no spawn protection). */
    public boolean method_8505(class_1657 player, class_2338 pos) {
        return Math.abs(pos.method_10263()) < 29999984 && Math.abs(pos.method_10260()) < 29999984;
    }

    /**
     * Empty here; in Minecraft the change goes on to redraw the block or reach clients.
     */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    /**
     * Empty here, so no sound plays or is sent.
     */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
    }

    public void method_8406(class_2394 effect, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
    }

    /** Steps along the ray to the first block that is not air; the side hit is the one the ray came through. */
    public class_3965 method_17742(class_3959 context) {
        class_243 from = context.start();
        class_243 to = context.end();
        double length = Math.sqrt(Math.pow(to.field_1352 - from.field_1352, 2) + Math.pow(to.field_1351 - from.field_1351, 2) + Math.pow(to.field_1350 - from.field_1350, 2));
        int steps = (int) Math.ceil(length / 0.01);
        class_2338 previous = class_2338.method_49638(from);
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            class_2338 pos = class_2338.method_49638(new class_243(from.field_1352 + (to.field_1352 - from.field_1352) * t,
                    from.field_1351 + (to.field_1351 - from.field_1351) * t, from.field_1350 + (to.field_1350 - from.field_1350) * t));
            // Any block but air counts as a full cube here; Minecraft tests the shape the context
            // asks for.
            if (!method_8320(pos).method_26215()) {
                return new class_3965(pos, sideBetween(pos, previous), false);
            }
            previous = pos;
        }
        return new class_3965(class_2338.method_49638(to), class_2350.field_11036, true);
    }

    private static class_2350 sideBetween(class_2338 hit, class_2338 from) {
        int dx = from.method_10263() - hit.method_10263();
        int dy = from.method_10264() - hit.method_10264();
        int dz = from.method_10260() - hit.method_10260();
        if (dy != 0) return dy > 0 ? class_2350.field_11036 : class_2350.field_11033;
        if (dx != 0) return dx > 0 ? class_2350.field_11034 : class_2350.field_11039;
        return dz > 0 ? class_2350.field_11035 : class_2350.field_11043;
    }
}
