/*
 * Client-only mixin hooking the end of class_757's method_3192 with an empty handler, so it has no
 * effect; its parameters, a class_9779 and a boolean, follow the target method's signature.
 */
package com.brimenex.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public class GameRendererMixin {
    @Inject(at = @At("TAIL"), method = "method_3192")
    public void render(class_9779 tickCounter, boolean tick, CallbackInfo ci) {
    }
}
