/*
 * Draws an animated, tinted portal surface for a gateway block entity on the client. The render
 * method takes the RGB tint from the block entity and an animation clock from wall time, then
 * orients a unit plane centred in the block along the block's axis. It builds five layers in order
 * as position-colour quads through the shared tessellator: dark backdrop, radial glow, dot rings,
 * spiral arms and core. Each layer is drawn as soon as it is built. Each later layer sits slightly
 * farther from the plane on both sides, so it covers the earlier ones from either viewing side.
 * Blend and cull state and the matrix transform are changed at the start and undone at the end.
 */
package com.brimenex.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.brimenex.block.PortalGatewayBlock;
import com.brimenex.block.PortalGatewayBlockEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2350;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_757;
import net.minecraft.class_7833;
import net.minecraft.class_827;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public class PortalGatewayBlockEntityRenderer implements class_827<PortalGatewayBlockEntity> {

    /**
     * The context is not kept, so the renderer holds no state between frames.
     */
    public PortalGatewayBlockEntityRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(PortalGatewayBlockEntity entity, float tickDelta, class_4587 matrices,
                       class_4597 vertexConsumers, int light, int overlay) {
        // The tint is read as 0xRRGGBB with any higher bits ignored. For example, 0x8040FF unpacks
        // to r ≈ 0.502, g ≈ 0.251 and b = 1.0.
        int color = entity.getColor();
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;
        // Wall-clock seconds, wrapped to the range 0 to just under 100. Every 100 seconds the
        // phase of every animation jumps back to zero. The clock does not depend on tickDelta or
        // the game tick.
        float time = (System.currentTimeMillis() % 100000) / 1000.0f;

        // The plane is built in local X/Y with Z as its normal. It is rotated 90 degrees for two
        // of the three axis values and left unrotated for the third.
        class_2350.class_2351 axis = entity.method_11010().method_11654(PortalGatewayBlock.AXIS);

        // Orient the portal plane to match the block's axis
        matrices.method_22903();
        // Moving to the block centre first makes the rotation below pivot about the centre, not a
        // block corner.
        matrices.method_22904(0.5, 0.5, 0.5);
        if (axis == class_2350.class_2351.field_11048) {
            matrices.method_22907(class_7833.field_40716.rotationDegrees(90f));
        } else if (axis == class_2350.class_2351.field_11052) {
            matrices.method_22907(class_7833.field_40714.rotationDegrees(90f));
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        // Both faces are emitted with opposite vertex order anyway. Turning culling off keeps
        // either winding visible whatever the final transform does.
        RenderSystem.disableCull();
        RenderSystem.setShader(class_757::method_34540);

        class_289 tessellator = class_289.method_1348();
        Matrix4f matrix = matrices.method_23760().method_23761();

        // Dark background pane, drawn on both faces
        class_287 backgroundBuffer = tessellator.method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        float half = 0.5f;
        // The backdrop is the tint at 30% brightness with alpha 0.85. Each of the eight vertices
        // describes one full-block quad per side, at z = +0.001 and z = -0.001.
        float darkR = r * 0.3f, darkG = g * 0.3f, darkB = b * 0.3f;
        backgroundBuffer.method_22918(matrix, -half, -half, 0.001f).method_22915(darkR, darkG, darkB, 0.85f);
        backgroundBuffer.method_22918(matrix, half, -half, 0.001f).method_22915(darkR, darkG, darkB, 0.85f);
        backgroundBuffer.method_22918(matrix, half, half, 0.001f).method_22915(darkR, darkG, darkB, 0.85f);
        backgroundBuffer.method_22918(matrix, -half, half, 0.001f).method_22915(darkR, darkG, darkB, 0.85f);
        backgroundBuffer.method_22918(matrix, -half, half, -0.001f).method_22915(darkR, darkG, darkB, 0.85f);
        backgroundBuffer.method_22918(matrix, half, half, -0.001f).method_22915(darkR, darkG, darkB, 0.85f);
        backgroundBuffer.method_22918(matrix, half, -half, -0.001f).method_22915(darkR, darkG, darkB, 0.85f);
        backgroundBuffer.method_22918(matrix, -half, -half, -0.001f).method_22915(darkR, darkG, darkB, 0.85f);
        class_286.method_43433(backgroundBuffer.method_60800());

        // Layered quads that grow more opaque towards the center
        class_287 glowBuffer = tessellator.method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        int glowSteps = 12;
        // The loop counts down so the largest, faintest quad is drawn first and smaller, denser
        // ones blend over it. At i = 12 the size is 0.45 and alpha is 0. At i = 6 the size is
        // 0.225 and alpha is 0.4 × 0.25 = 0.1. At i = 0 the quad is zero-sized and carries the
        // peak alpha of 0.4.
        for (int i = glowSteps; i >= 0; i--) {
            float frac = (float) i / glowSteps;
            float size = half * 0.9f * frac;
            float alpha = 0.4f * (1.0f - frac) * (1.0f - frac);
            // Lightening by 0.2 is clamped so a full channel stays at 1.0.
            float glowR = Math.min(1.0f, r + 0.2f);
            float glowG = Math.min(1.0f, g + 0.2f);
            float glowB = Math.min(1.0f, b + 0.2f);
            glowBuffer.method_22918(matrix, -size, -size, -0.002f).method_22915(glowR, glowG, glowB, alpha);
            glowBuffer.method_22918(matrix, size, -size, -0.002f).method_22915(glowR, glowG, glowB, alpha);
            glowBuffer.method_22918(matrix, size, size, -0.002f).method_22915(glowR, glowG, glowB, alpha);
            glowBuffer.method_22918(matrix, -size, size, -0.002f).method_22915(glowR, glowG, glowB, alpha);
            glowBuffer.method_22918(matrix, -size, size, 0.002f).method_22915(glowR, glowG, glowB, alpha);
            glowBuffer.method_22918(matrix, size, size, 0.002f).method_22915(glowR, glowG, glowB, alpha);
            glowBuffer.method_22918(matrix, size, -size, 0.002f).method_22915(glowR, glowG, glowB, alpha);
            glowBuffer.method_22918(matrix, -size, -size, 0.002f).method_22915(glowR, glowG, glowB, alpha);
        }
        class_286.method_43433(glowBuffer.method_60800());

        // Rotating rings of dots, alternating direction
        int rings = 5;
        // Ring values step with the ring index from 0 to 4. Radius goes 0.08 to 0.40, alpha 0.55
        // to 0.23, and dot count 20 to 36. Half-size goes 0.018 to 0.014 and depth offset 0.003 to
        // 0.007. Each ring uses its own buffer and is drawn before the next ring is built.
        for (int ring = 0; ring < rings; ring++) {
            class_287 ringBuffer = tessellator.method_60827(class_293.class_5596.field_27382, class_290.field_1576);
            float ringRadius = 0.08f + ring * 0.08f;
            float ringAlpha = 0.55f - ring * 0.08f;
            // Angular speed drops from 2.0 to 1.0 radians per second across the rings. The sign
            // flips on odd rings, so neighbouring rings turn in opposite directions.
            float rotation = time * (2.0f - ring * 0.25f) * (ring % 2 == 0 ? 1 : -1);
            // The whole ring breathes by ±4%. A 1.2-radian phase per ring keeps the rings out of
            // step.
            float pulse = 1.0f + 0.04f * (float) Math.sin(time * 3.0 + ring * 1.2);
            int segments = 20 + ring * 4;
            float dotSize = 0.018f - ring * 0.001f;
            float zOff = -0.003f - ring * 0.001f;

            for (int i = 0; i < segments; i++) {
                float angle = (float) (2.0 * Math.PI * i / segments) + rotation;
                // The ±5% radial wobble has three lobes around the ring. The outermost dot stays
                // inside the pane: 0.40 × 1.04 × 1.05 + 0.014 ≈ 0.451, below the 0.5 half-size.
                float wobble = 1.0f + 0.05f * (float) Math.sin(angle * 3.0 + rotation * 2.0);
                float px = (float) Math.cos(angle) * ringRadius * pulse * wobble;
                float py = (float) Math.sin(angle) * ringRadius * pulse * wobble;
                // Brightness ranges from 0.2 to 1.0. It scales both dot alpha and a colour factor
                // of 0.9 to 1.3, which is clamped at 1.0 per channel.
                float bright = 0.6f + 0.4f * (float) Math.sin(angle * 2.0 + rotation * 3.0);

                float dr = Math.min(1.0f, r * (0.8f + bright * 0.5f));
                float dg = Math.min(1.0f, g * (0.8f + bright * 0.5f));
                float db = Math.min(1.0f, b * (0.8f + bright * 0.5f));
                float da = ringAlpha * bright;

                ringBuffer.method_22918(matrix, px - dotSize, py - dotSize, zOff).method_22915(dr, dg, db, da);
                ringBuffer.method_22918(matrix, px + dotSize, py - dotSize, zOff).method_22915(dr, dg, db, da);
                ringBuffer.method_22918(matrix, px + dotSize, py + dotSize, zOff).method_22915(dr, dg, db, da);
                ringBuffer.method_22918(matrix, px - dotSize, py + dotSize, zOff).method_22915(dr, dg, db, da);

                ringBuffer.method_22918(matrix, px - dotSize, py + dotSize, -zOff).method_22915(dr, dg, db, da);
                ringBuffer.method_22918(matrix, px + dotSize, py + dotSize, -zOff).method_22915(dr, dg, db, da);
                ringBuffer.method_22918(matrix, px + dotSize, py - dotSize, -zOff).method_22915(dr, dg, db, da);
                ringBuffer.method_22918(matrix, px - dotSize, py - dotSize, -zOff).method_22915(dr, dg, db, da);
            }
            class_286.method_43433(ringBuffer.method_60800());
        }

        // Spiral arms winding outward from the center
        class_287 spiralBuffer = tessellator.method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        int spiralCount = 3;
        for (int s = 0; s < spiralCount; s++) {
            // The three arms start 2π/3 apart and turn together at 1.5 radians per second. Each
            // arm's alpha pulses between 0.25 and 0.55 with its own phase.
            float spiralAngle = time * 1.5f + s * (float)(2.0 * Math.PI / spiralCount);
            float spiralAlpha = 0.4f + 0.15f * (float) Math.sin(time * 2.5 + s);
            int points = 12;
            float streamWidth = 0.022f;
            for (int i = 0; i < points; i++) {
                // Because i stops at 11, frac never reaches 1. The last point lies at radius 0.05
                // + 0.4 × 11/12 ≈ 0.417, after a sweep of about 2.29π.
                float frac = (float) i / points;
                float radius = 0.05f + frac * 0.4f;
                float angle = spiralAngle + frac * (float)(Math.PI * 2.5);
                float px = (float) Math.cos(angle) * radius;
                float py = (float) Math.sin(angle) * radius;
                // Moving outward, each point fades to 40% of the arm alpha and shrinks to half
                // width. Its tint lightening falls from +0.2 to near zero.
                float pointAlpha = spiralAlpha * (1.0f - frac * 0.6f);

                float dr = Math.min(1.0f, r + (1.0f - frac) * 0.2f);
                float dg = Math.min(1.0f, g + (1.0f - frac) * 0.2f);
                float db = Math.min(1.0f, b + (1.0f - frac) * 0.2f);
                float sw = streamWidth * (1.0f - frac * 0.5f);
                // Arm depths are 0.004, 0.005 and 0.006 from the plane, all behind the core's
                // 0.008.
                float zOff = -0.004f - s * 0.001f;

                spiralBuffer.method_22918(matrix, px - sw, py - sw, zOff).method_22915(dr, dg, db, pointAlpha);
                spiralBuffer.method_22918(matrix, px + sw, py - sw, zOff).method_22915(dr, dg, db, pointAlpha);
                spiralBuffer.method_22918(matrix, px + sw, py + sw, zOff).method_22915(dr, dg, db, pointAlpha);
                spiralBuffer.method_22918(matrix, px - sw, py + sw, zOff).method_22915(dr, dg, db, pointAlpha);

                spiralBuffer.method_22918(matrix, px - sw, py + sw, -zOff).method_22915(dr, dg, db, pointAlpha);
                spiralBuffer.method_22918(matrix, px + sw, py + sw, -zOff).method_22915(dr, dg, db, pointAlpha);
                spiralBuffer.method_22918(matrix, px + sw, py - sw, -zOff).method_22915(dr, dg, db, pointAlpha);
                spiralBuffer.method_22918(matrix, px - sw, py - sw, -zOff).method_22915(dr, dg, db, pointAlpha);
            }
        }
        class_286.method_43433(spiralBuffer.method_60800());

        // Pulsing bright core with a white hot center
        class_287 coreBuffer = tessellator.method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        // The core alpha oscillates between 0.3 and 0.7. Its colour is the tint lightened by 0.5
        // and clamped, so most tints come out close to white.
        float coreAlpha = 0.5f + 0.2f * (float) Math.sin(time * 3.5);
        float brightR = Math.min(1.0f, r + 0.5f);
        float brightG = Math.min(1.0f, g + 0.5f);
        float brightB = Math.min(1.0f, b + 0.5f);
        int steps = 8;
        // The layering works like the glow, but within size 0.12. For example, at i = 4 the quad
        // is 0.06 in half-size with half the core alpha, while the outermost quad is fully
        // transparent.
        for (int i = steps; i >= 0; i--) {
            float frac = (float) i / steps;
            float size = 0.12f * frac;
            float alpha = coreAlpha * (1.0f - frac);
            coreBuffer.method_22918(matrix, -size, -size, -0.008f).method_22915(brightR, brightG, brightB, alpha);
            coreBuffer.method_22918(matrix, size, -size, -0.008f).method_22915(brightR, brightG, brightB, alpha);
            coreBuffer.method_22918(matrix, size, size, -0.008f).method_22915(brightR, brightG, brightB, alpha);
            coreBuffer.method_22918(matrix, -size, size, -0.008f).method_22915(brightR, brightG, brightB, alpha);
            coreBuffer.method_22918(matrix, -size, size, 0.008f).method_22915(brightR, brightG, brightB, alpha);
            coreBuffer.method_22918(matrix, size, size, 0.008f).method_22915(brightR, brightG, brightB, alpha);
            coreBuffer.method_22918(matrix, size, -size, 0.008f).method_22915(brightR, brightG, brightB, alpha);
            coreBuffer.method_22918(matrix, -size, -size, 0.008f).method_22915(brightR, brightG, brightB, alpha);
        }
        // The white centre, 0.08 across, flickers faster at 5 radians per second with alpha
        // between 0.35 and 0.85. At z = ±0.009 it is the frontmost geometry on both sides.
        float hotAlpha = 0.6f + 0.25f * (float) Math.sin(time * 5.0);
        float coreSize = 0.04f;
        coreBuffer.method_22918(matrix, -coreSize, -coreSize, -0.009f).method_22915(1.0f, 1.0f, 1.0f, hotAlpha);
        coreBuffer.method_22918(matrix, coreSize, -coreSize, -0.009f).method_22915(1.0f, 1.0f, 1.0f, hotAlpha);
        coreBuffer.method_22918(matrix, coreSize, coreSize, -0.009f).method_22915(1.0f, 1.0f, 1.0f, hotAlpha);
        coreBuffer.method_22918(matrix, -coreSize, coreSize, -0.009f).method_22915(1.0f, 1.0f, 1.0f, hotAlpha);
        coreBuffer.method_22918(matrix, -coreSize, coreSize, 0.009f).method_22915(1.0f, 1.0f, 1.0f, hotAlpha);
        coreBuffer.method_22918(matrix, coreSize, coreSize, 0.009f).method_22915(1.0f, 1.0f, 1.0f, hotAlpha);
        coreBuffer.method_22918(matrix, coreSize, -coreSize, 0.009f).method_22915(1.0f, 1.0f, 1.0f, hotAlpha);
        coreBuffer.method_22918(matrix, -coreSize, -coreSize, 0.009f).method_22915(1.0f, 1.0f, 1.0f, hotAlpha);
        class_286.method_43433(coreBuffer.method_60800());

        // Culling and blending are turned back on and off here to undo the settings made before
        // drawing. The transform applied at the start is then removed, so later renderers see the
        // original matrix.
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        matrices.method_22909();
    }
}
