/*
 * Resource reload listener that keeps, for each EffectKind, a sorted list of overlay textures in
 * the veldalio namespace and picks one each time a pulse starts. method_14491 rebuilds the lists
 * on every reload. select filters a list by the effect settings and lets that kind's
 * VariantSelector choose. selected is what the HUD passes to FeedbackRenderer.draw. The stem is
 * fixed, so every kind gets the same list.
 */
package dev.veldalio.client;

import dev.veldalio.effect.EffectKind;
import dev.veldalio.effect.VariantSelector;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3300;

@Environment(EnvType.CLIENT)
final class VariantTextures implements SimpleSynchronousResourceReloadListener {
	static final VariantTextures INSTANCE = new VariantTextures();
	private final EnumMap<EffectKind, List<class_2960>> available = new EnumMap<>(EffectKind.class);
	private final EnumMap<EffectKind, VariantSelector<class_2960>> selectors = new EnumMap<>(EffectKind.class);
	private final EnumMap<EffectKind, class_2960> selected = new EnumMap<>(EffectKind.class);
	private final Random random = new Random();

	private VariantTextures() {
		for (EffectKind kind : EffectKind.values()) {
			available.put(kind, List.of());
			selectors.put(kind, new VariantSelector<>());
		}
	}

	@Override
	public class_2960 getFabricId() {
		return class_2960.method_60655("veldalio", "variants");
	}

	@Override
	public void method_14491(class_3300 manager) {
		for (EffectKind kind : EffectKind.values()) {
			String stem = "zombie_damage";
			// Matches names such as zombie_damage.png, zombie_damage_2.png or zombie_damage3.png
			// directly under textures/gui, and nothing nested deeper.
			Pattern pattern = Pattern.compile("textures/gui/" + stem + "(?:_?[0-9]+)?\\.png");
			// Sorting by the full id string gives a stable but lexical order, so zombie_damage_10
			// comes before zombie_damage_2.
			List<class_2960> found = manager.method_14488("textures/gui", id -> id.method_12836().equals("veldalio") && pattern.matcher(id.method_12832()).matches()).keySet().stream().sorted(Comparator.comparing(class_2960::toString)).toList();
			available.put(kind, found);
		}
		// Selections from before the reload may name textures that are gone, so they are dropped
		// and running pulses are cleared with them.
		selected.clear();
		VeldaLioClient.clear();
	}

	void select(EffectKind kind, VeldaLioConfig.EffectSettings settings) {
		// Restrict to the configured variant file names before choosing.
		List<class_2960> options = settings.texturesEnabled
			? available.get(kind).stream().filter(id -> settings.variants.isEmpty() || settings.variants.contains(id.method_12832().substring("textures/gui/".length()))).toList()
			: List.of();
		class_2960 next = selectors.get(kind).choose(options, settings.randomVariants, random);
		// With no texture chosen the entry is removed, so draw receives null and paints the red
		// border vignette instead.
		if (next == null) selected.remove(kind);
		else selected.put(kind, next);
	}

	class_2960 selected(EffectKind kind) {
		return selected.get(kind);
	}
}
