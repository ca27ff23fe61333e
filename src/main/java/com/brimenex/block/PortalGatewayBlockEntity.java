/*
 * Stores a portal's name, gradient index and packed RGB color per block, saves and loads them
 * under matching NBT keys, and supplies what sends them to clients.
 */
package com.brimenex.block;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

public class PortalGatewayBlockEntity extends class_2586 {
	private String portalName = "";
	private int gradientIndex = 0;
	private int color = 0xFFFFFF; // Default white

	public PortalGatewayBlockEntity(class_2338 pos, class_2680 state) {
		super(ModBlockEntities.PORTAL_GATEWAY, pos, state);
	}

	/**
	 * Marks the entity changed; only on the server side of an attached world does it call
	 * method_8413 with the unchanged state and flag 3.
	 */
	public void setColor(int color) {
		this.color = color;
		method_5431();
		if (this.field_11863 != null && !this.field_11863.field_9236) {
			this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
		}
	}

	public int getColor() {
		return color;
	}

	public void setPortalName(String portalName) {
		// Unlike setColor, this and setGradientIndex only mark the entity changed and make no
		// update call.
		this.portalName = portalName;
		method_5431();
	}

	public void setGradientIndex(int gradientIndex) {
		this.gradientIndex = gradientIndex;
		method_5431();
	}

	@Override
	protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) {
		super.method_11007(nbt, registryLookup);
		nbt.method_10582("portalName", portalName);
		nbt.method_10569("gradientIndex", gradientIndex);
		nbt.method_10569("color", color);
	}

	@Override
	protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) {
		// Keys must match those written in method_11007; on the client the read is followed by a
		// flag 2 update call.
		super.method_11014(nbt, registryLookup);
		this.portalName = nbt.method_10558("portalName");
		this.gradientIndex = nbt.method_10550("gradientIndex");
		this.color = nbt.method_10550("color");
		if (this.field_11863 != null && this.field_11863.field_9236) {
			this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 2);
		}
	}

	@Override
	public class_2487 method_16887(class_7225.class_7874 registryLookup) {
		// Returns the same data method_11007 writes, so all three fields reach clients.
		return method_38244(registryLookup);
	}

	@Override
	public class_2596<class_2602> method_38235() {
		return class_2622.method_38585(this);
	}
}
