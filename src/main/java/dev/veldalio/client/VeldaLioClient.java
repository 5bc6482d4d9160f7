/*
 * Client entry point that loads the config, registers the texture reload listener, runs
 * DamageObserver.tick at the end of each client tick and adds a HUD layer after the misc overlays.
 * trigger starts the Pulse for a kind and picks a texture. Each frame the HUD callback reads every
 * pulse's alpha at the current millisecond time, scales it by global and per-effect intensity, and
 * draws the overlay. It also keeps the largest blur value for one extra red border. clear resets
 * all pulses and is called on identity changes and resource reloads.
 */
package dev.veldalio.client;

import dev.veldalio.effect.EffectKind;
import dev.veldalio.effect.Pulse;

import java.util.EnumMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;

@Environment(EnvType.CLIENT)
public final class VeldaLioClient implements ClientModInitializer {
	public static final DamageObserver DAMAGE = new DamageObserver();
	private static final EnumMap<EffectKind, Pulse> PULSES = new EnumMap<>(EffectKind.class);
	private static VeldaLioConfig config;

	static {
		for (EffectKind kind : EffectKind.values()) PULSES.put(kind, new Pulse());
	}

	@Override
	public void onInitializeClient() {
		config = VeldaLioConfig.load();
		ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(VariantTextures.INSTANCE);
		ClientTickEvents.END_CLIENT_TICK.register(DAMAGE::tick);
		HudElementRegistry.attachElementAfter(
			VanillaHudElements.MISC_OVERLAYS,
			class_2960.method_60655("veldalio", "damage_feedback"),
			(context, counter) -> {
				class_310 client = class_310.method_1551();
				// Nothing is drawn while disabled, while either of the two client fields is null,
				// or while any of the other three checks holds.
				if (!config.enabled || client.field_1724 == null || client.field_1687 == null || client.field_1724.method_7325() || client.field_1690.field_1842 || client.method_1493()) return;
				long now = now();
				double blur = 0;
				for (EffectKind kind : EffectKind.values()) {
					VeldaLioConfig.EffectSettings settings = config.effect(kind);
					double alpha = PULSES.get(kind).alpha(now) * config.intensity * settings.intensityScale;
					if (alpha > 0) FeedbackRenderer.draw(context, kind, alpha, VariantTextures.INSTANCE.selected(kind));
					// Taking the maximum instead of a sum keeps overlapping pulses from stacking
					// into a darker border.
					if (settings.redBlurEnabled) blur = Math.max(blur, alpha * settings.redBlurScale);
				}
				// Worked case with defaults and a pulse alpha of 1: alpha is 0.35, so the border
				// opacity is 0.35 × 1 × 0.12 = 0.042. On a 1920x1080 screen the border is 86
				// pixels deep (1080 × 0.08).
				if (config.redBlurEnabled && blur > 0) FeedbackRenderer.redBlur(context, blur * config.redBlurIntensity, config.redBlurWidth);
			}
		);
	}

	public static void trigger(EffectKind kind) {
		// config stays null until onInitializeClient runs, so triggers arriving earlier are
		// ignored.
		if (config == null || !config.enabled || config.intensity <= 0) return;
		VeldaLioConfig.EffectSettings settings = config.effect(kind);
		// The negated comparison rejects zero and also NaN.
		if (!(settings.intensityScale > 0)) return;
		// A per-effect durationMs of 0 means the global duration is used. A new texture is picked
		// only when Pulse.trigger reports true.
		if (PULSES.get(kind).trigger(now(), settings.durationMs == 0 ? config.durationMs : settings.durationMs)) VariantTextures.INSTANCE.select(kind, settings);
	}

	public static void clear() {
		PULSES.values().forEach(Pulse::clear);
	}

	private static long now() {
		// nanoTime is monotonic, so pulse timing is unaffected by wall-clock changes.
		return System.nanoTime() / 1_000_000;
	}
}
