/*
 * Checks the client-side visuals: the fade overlay started by PortalOverlayPayload, the gateway
 * block's rendering, tint, particles and sounds, its resource files, and the block entity's saved
 * and synced data. Drawing is observed through a context whose fill calls land in the fills list.
 * Mixin handlers are called by name through reflection, and a world and a random source are
 * replaced by anonymous subclasses that record particles and sounds or return a fixed roll.
 */
package com.brimenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimenex.block.ModBlocks;
import com.brimenex.block.PortalGatewayBlockEntity;
import com.brimenex.client.gui.PortalOverlayState;
import com.brimenex.mixin.client.DownloadingTerrainScreenMixin;
import com.brimenex.mixin.client.InGameHudMixin;
import com.brimenex.networking.ModPackets;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_286;
import net.minecraft.class_322;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_9779;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Jobs 16-18: the teleport overlay, the gateway block's visuals and its block entity data. */
class ClientVisualsTest {
    /**
     * Each recorded fill as {x1, y1, x2, y2, color}. Every context made by context() adds to this
     * one list, so the checks clear it between draws.
     */
    private final List<int[]> fills = new ArrayList<>();

    @BeforeEach
    void open() throws Exception {
        Game.open();
    }

    @AfterEach
    void close() {
        Game.close();
    }

    private class_332 context() {
        return new class_332(Game.client()) {
            // Overrides method_25294 so that fills are recorded instead of drawn.
            @Override
            public void method_25294(int x1, int y1, int x2, int y2, int color) {
                fills.add(new int[] {x1, y1, x2, y2, color});
            }
        };
    }

    /**
     * Takes the last declared method with the given name, so overloads are not told apart.
     * setAccessible lets non-public handlers be invoked, and anything they throw comes back
     * wrapped by invoke.
     */
    private static void call(Object mixin, String name, Object... args) throws Exception {
        Method handler = null;
        for (Method m : mixin.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) handler = m;
        }
        assertNotNull(handler, name);
        handler.setAccessible(true);
        handler.invoke(mixin, args);
    }

    @Test
    void overlayPayloadRunsTheFadeAndTintsTheHudAndTerrainScreen() throws Exception {
        // The payload's colour is stored as sent, and the overlay is active before any tick.
        ServerPlayNetworking.send(Game.player(), new ModPackets.PortalOverlayPayload(0x00FF00));
        assertTrue(PortalOverlayState.isActive());
        assertEquals(0x00FF00, PortalOverlayState.getColor());
        List<Float> alphas = new ArrayList<>();
        // The alpha is read before each of 23 ticks, so index i holds the value after i ticks.
        for (int i = 0; i < 23; i++) {
            alphas.add(PortalOverlayState.getAlpha());
            if (i == 1) {
                class_332 hud = context();
                call(new InGameHudMixin(), "renderPortalOverlay", hud, (class_9779) null, new CallbackInfo("render", true));
                assertEquals(1, fills.size());
                // At i == 1 the alpha is 1/3. The HUD fill spans the whole 640 by 360 screen, and
                // (int)(1/3 × 255) is 85, so the expected colour is 0x5500FF00.
                assertEquals(List.of(0, 0, 640, 360, (int) (PortalOverlayState.getAlpha() * 255) << 24 | 0x00FF00),
                        List.of(fills.get(0)[0], fills.get(0)[1], fills.get(0)[2], fills.get(0)[3], fills.get(0)[4]));
                fills.clear();
                class_332 screen = context();
                CallbackInfo ci = new CallbackInfo("render", true);
                // The terrain screen handler cancels the normal render and draws its own
                // background, swirl and text instead.
                call(new DownloadingTerrainScreenMixin(), "renderCustomOverlay", screen, 0, 0, 1.0f, ci);
                assertTrue(ci.isCancelled());
                assertEquals(0xFF001400, fills.get(0)[4]); // the dark background in the portal colour
                assertTrue(fills.size() > 100, "swirl fills: " + fills.size());
                assertEquals("Loading terrain...", screen.texts.get(0).text());
                fills.clear();
            }
            Game.run("tick");
        }
        // Fades in over 3 ticks in steps of 1/3, holds at 1 for readings 3 to 18, then drops by
        // 0.2 a tick: 0.8 at reading 19 down to 0.2 at 22, after which the overlay is off.
        assertEquals(List.of(0f, 1f / 3, 2f / 3, 1f), alphas.subList(0, 4));
        assertEquals(Set.of(1f), Set.copyOf(alphas.subList(3, 19)));
        assertEquals(0.8f, alphas.get(19), 1e-5);
        assertEquals(0.2f, alphas.get(22), 1e-5);
        assertFalse(PortalOverlayState.isActive());

        // Once the overlay has ended, both handlers draw nothing and leave the shared callback
        // uncancelled.
        class_332 screen = context();
        CallbackInfo ci = new CallbackInfo("render", true);
        call(new InGameHudMixin(), "renderPortalOverlay", screen, (class_9779) null, ci);
        call(new DownloadingTerrainScreenMixin(), "renderCustomOverlay", screen, 0, 0, 1.0f, ci);
        assertFalse(ci.isCancelled());
        assertTrue(fills.isEmpty());
        assertTrue(screen.texts.isEmpty());
    }

    @Test
    void gatewayBlockIsRenderedTintedAndEmitsParticlesAndSound() throws Exception {
        class_2338 pos = new class_2338(2, 65, 2);
        // Placing the gateway creates its block entity, which the cast relies on; the colour set
        // on it drives the render, tint and particles below.
        Game.player().method_51469().method_8501(pos, ModBlocks.PORTAL_GATEWAY.method_9564());
        ((PortalGatewayBlockEntity) Game.player().method_51469().method_8321(pos)).setColor(0xFF8000);
        class_2680 state = Game.player().method_51469().method_8320(pos);
        Game.run("tick");
        // One tick leaves 9 entries in class_286.drawn, all in one colour. 0xFF × 0.3 is 76.5 and
        // 0x80 × 0.3 is 38.4, truncated to 0x4C and 0x26, and 0.85 × 255 = 216.75 becomes 0xD8.
        assertEquals(9, class_286.drawn.size());
        assertEquals(List.of(0xD84C2600), class_286.drawn.get(0).colors.stream().distinct().toList()); // rgb * 0.3, alpha 0.85

        // The tint is the block entity's colour, and 0xFFFFFF where there is no gateway block
        // entity or no world and position at all.
        class_322 tint = ColorProviderRegistry.BLOCK.get(ModBlocks.PORTAL_GATEWAY);
        assertEquals(0xFF8000, tint.method_1697(state, Game.client().field_1687, pos, 0));
        assertEquals(0xFFFFFF, tint.method_1697(state, Game.client().field_1687, new class_2338(2, 70, 2), 0));
        assertEquals(0xFFFFFF, tint.method_1697(state, null, null, 0));

        List<class_2394> particles = new ArrayList<>();
        List<class_3414> sounds = new ArrayList<>();
        class_638 world = new class_638(Game.player()) {
            @Override
            public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
                particles.add(effect);
            }

            @Override
            public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
                sounds.add(sound);
            }
        };
        // With a roll of 1 the block emits 4 particles and no sound; a roll of 0 adds one sound.
        state.method_26204().method_9496(state, world, pos, random(1));
        assertEquals(4, particles.size());
        assertTrue(sounds.isEmpty());
        for (class_2394 particle : particles) {
            // Each particle, cast to class_2390, carries 0xFF8000 split into 0..1 parts: 255/255,
            // 128/255 and 0.
            assertEquals(new Vector3f(1, 128 / 255f, 0), ((class_2390) particle).color());
        }
        state.method_26204().method_9496(state, world, pos, random(0));
        assertEquals(1, sounds.size());

        // The block layer must be the one method_23583 returns. Each axis variant uses the single
        // gateway model, whose 'all' texture is the gateway texture file.
        assertSame(class_1921.method_23583(), BlockRenderLayerMap.INSTANCE.getBlockLayer(ModBlocks.PORTAL_GATEWAY));
        JsonObject variants = json("blockstates/portal_gateway.json").getAsJsonObject("variants");
        assertEquals(Set.of("axis=x", "axis=y", "axis=z"), variants.keySet());
        variants.keySet().forEach(k -> assertEquals("easyportal:block/portal_gateway",
                variants.getAsJsonObject(k).get("model").getAsString()));
        assertEquals("easyportal:block/portal_gateway",
                json("models/block/portal_gateway.json").getAsJsonObject("textures").get("all").getAsString());
        assertNotNull(getClass().getResource("/assets/easyportal/textures/block/portal_gateway.png"));
    }

    /**
     * Every method_43048 call returns roll whatever the bound, so one value steers each random
     * choice in the call.
     */
    private static class_5819 random(int roll) {
        return new class_5819() {
            @Override
            public int method_43048(int bound) {
                return roll;
            }
        };
    }

    private JsonObject json(String path) throws Exception {
        // Reads a JSON object from the mod's asset folder on the test classpath.
        try (InputStream in = getClass().getResourceAsStream("/assets/easyportal/" + path)) {
            return JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
        }
    }

    @Test
    void blockEntityDataIsSavedReadBackAndSynced() {
        class_2338 pos = new class_2338(3, 70, 3);
        Game.player().method_51469().method_8501(pos, ModBlocks.PORTAL_GATEWAY.method_9564());
        PortalGatewayBlockEntity be = (PortalGatewayBlockEntity) Game.player().method_51469().method_8321(pos);
        be.setPortalName("gate");
        be.setGradientIndex(3);
        be.setColor(0x123456);
        // 1193046 is 0x123456 in decimal; the text must match exactly, key order included.
        String saved = "{portalName:\"gate\",gradientIndex:3,color:1193046}";
        assertEquals(saved, be.method_38244(null).toString());

        Game.reopen();
        // After Game.reopen, the block entity at the same position must report the same colour and
        // the same saved text.
        PortalGatewayBlockEntity read = (PortalGatewayBlockEntity) Game.player().method_51469().method_8321(pos);
        assertEquals(0x123456, read.getColor());
        assertEquals(saved, read.method_38244(null).toString());

        // The object from method_38235, cast to class_2622, and the result of method_16887 must
        // both give the same text as the saved data.
        assertEquals(saved, ((class_2622) be.method_38235()).method_11290().toString());
        assertEquals(saved, be.method_16887(null).toString());
    }
}
