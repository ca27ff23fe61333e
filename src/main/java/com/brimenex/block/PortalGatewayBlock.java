/*
 * Defines a block with one axis state property that owns a PortalGatewayBlockEntity. On each
 * method_9496 call it sometimes plays a sound and spawns four particles, tinted by the 0xRRGGBB
 * color stored in the entity at the same position.
 */
package com.brimenex.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2390;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class PortalGatewayBlock extends class_2237 {
	/**
	 * The only state property; it is added in method_9515 and set to field_11048 in the
	 * constructor's default state.
	 */
	public static final class_2754<class_2350.class_2351> AXIS = class_2741.field_12496;

    public PortalGatewayBlock(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.field_10647.method_11664()
				.method_11657(AXIS, class_2350.class_2351.field_11048));
    }

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(AXIS);
	}
	
	@Override
	public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return class_259.method_1073();
	}
	
	@Override
	public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return class_259.method_1077();
	}

	@Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new PortalGatewayBlockEntity(pos, state);
    }

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return method_54094(PortalGatewayBlock::new);
	}

	@Override
	public class_2464 method_9604(class_2680 state) {
		return class_2464.field_11456;
	}

	@Override
	public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
		// method_43048(100) yields 0 to 99, so the sound plays on about one call in a hundred,
		// centred in the block, with pitch 0.8 plus up to 0.4.
		if (random.method_43048(100) == 0) {
			world.method_8486(pos.method_10263() + 0.5D, pos.method_10264() + 0.5D, pos.method_10260() + 0.5D,
				class_3417.field_14802, class_3419.field_15245, 0.5F,
				random.method_43057() * 0.4F + 0.8F, false);
		}

		for (int i = 0; i < 4; ++i) {
			// Each offset lies in [0, 1), so the particle starts somewhere inside the block's cube
			// and is given zero velocity.
			double x = pos.method_10263() + random.method_43058();
			double y = pos.method_10264() + random.method_43058();
			double z = pos.method_10260() + random.method_43058();
			double velocityX = 0.0D;
			double velocityY = 0.0D;
			double velocityZ = 0.0D;
			
			// Tint the particles with the portal's stored RGB color
			float red = 1.0f, green = 1.0f, blue = 1.0f;
			// Looked up once per particle; if no PortalGatewayBlockEntity is at this position, the
			// particle stays white.
			class_2586 be = world.method_8321(pos);
			if (be instanceof PortalGatewayBlockEntity portalBe) {
				int color = portalBe.getColor();
				// Example: color 0xFF8000 gives red 255/255 = 1.0, green 128/255 ≈ 0.502 and blue
				// 0; bits above the low 24 are masked away.
				red = ((color >> 16) & 0xFF) / 255.0f;
				green = ((color >> 8) & 0xFF) / 255.0f;
				blue = (color & 0xFF) / 255.0f;
			}
			
			world.method_8406(new class_2390(
				new Vector3f(red, green, blue), 1.0f),
				x, y, z, velocityX, velocityY, velocityZ);
		}
	}
}
