package dev.veldalio.client;

import dev.veldalio.effect.EffectKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
final class FeedbackRenderer {
	static void draw(class_332 context, EffectKind kind, double opacity, class_2960 texture) {
		int width = context.method_51421();
		int height = context.method_51443();
		if (texture != null) {
			// Stretch the 1920x1080 artwork over the whole screen.
			context.method_25293(class_10799.field_56883, texture, 0, 0, 0, 0, width, height, 1920, 1080, 1920, 1080, color(0xFFFFFF, opacity * 0.55));
		} else {
			// Without a texture, fall back to the red border vignette.
			redBlur(context, opacity * 0.55, 1.0 / 12);
		}
	}

	static void redBlur(class_332 context, double opacity, double fraction) {
		int width = context.method_51421();
		int height = context.method_51443();
		// Border depth is a fraction of the shorter side, at least 1 pixel; for example 1080 *
		// 0.08 gives 86 rings.
		int depth = Math.max(1, (int)(Math.min(width, height) * fraction));
		for (int i = 0; i < depth; i++) {
			double distance = (double)i / depth;
			// Gaussian falloff fades the vignette smoothly toward the centre.
			double falloff = Math.exp(-4.5 * distance * distance) * (1 - distance);
			int tint = color(0xCC2028, opacity * falloff);
			// Overlap nested border rectangles to blend the configured depth into a continuous vignette.
			context.method_25294(i, i, width - i, i + 1, tint);
			context.method_25294(i, height - i - 1, width - i, height - i, tint);
			context.method_25294(i, i + 1, i + 1, height - i - 1, tint);
			context.method_25294(width - i - 1, i + 1, width - i, height - i - 1, tint);
		}
	}

	/**
	 * Alpha is clamped to 0..1 before scaling to 0..255, so an opacity above 1 from stacked scales
	 * cannot wrap into the rgb bits.
	 */
	private static int color(int rgb, double alpha) {
		return ((int)(255 * Math.clamp(alpha, 0, 1))) << 24 | rgb;
	}
}
