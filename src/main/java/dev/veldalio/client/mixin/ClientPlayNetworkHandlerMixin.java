package dev.veldalio.client.mixin;

import dev.veldalio.client.VeldaLioClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8143;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerMixin {
	/**
	 * Runs at the tail, so the handler has already applied the packet before the damage observer
	 * sees it.
	 */
	@Inject(method = "method_49034", at = @At("TAIL"))
	private void veldalio$observeDamage(class_8143 packet, CallbackInfo ci) {
		// Passes the current client instance alongside the packet; what the observer does with it
		// lives in DamageObserver.
		VeldaLioClient.DAMAGE.packet(class_310.method_1551(), packet);
	}
}
