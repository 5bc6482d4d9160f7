/*
 * Holds the mod's Gson-mapped settings: global switches and intensities plus one EffectSettings
 * profile, which effect returns for every kind. load is the only way the HUD and trigger code get
 * an instance. It clamps each numeric field into a fixed range, with a finite fallback where NaN
 * or infinity could appear. sanitize applies the same rules to the profile. mergeMissing writes
 * defaults back into the user's JSON without touching keys the user already set.
 */
package dev.veldalio.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.veldalio.effect.EffectKind;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class VeldaLioConfig {
	public boolean enabled = true;
	public double intensity = 0.35;
	/**
	 * After load this lies in 150–1500 milliseconds.
	 */
	public int durationMs = 450;
	// The backdrop is enabled by default and scales with the integrated feedback intensity.
	public boolean redBlurEnabled = true;
	public double redBlurIntensity = 0.12;
	public double redBlurWidth = 0.08;
	public EffectSettings feedback = new EffectSettings();

	@Environment(EnvType.CLIENT)
	public static final class EffectSettings {
		public boolean texturesEnabled = true;
		public boolean randomVariants = true;
		public List<String> variants = List.of();
		public double intensityScale = 1;
		/**
		 * Zero means the global durationMs applies. Any other value is clamped by sanitize.
		 */
		public int durationMs;
		public boolean redBlurEnabled = true;
		public double redBlurScale = 1;

		void sanitize() {
			if (variants == null) variants = List.of();
			// Drops null entries and duplicates while keeping the first occurrence order.
			variants = variants.stream().filter(Objects::nonNull).distinct().toList();
			intensityScale = finiteClamp(intensityScale, 0, 2, 1);
			redBlurScale = finiteClamp(redBlurScale, 0, 2, 1);
			// For example 100 becomes 150, 5000 becomes 1500 and -5 becomes 150, while 0 stays as
			// the inherit marker.
			if (durationMs != 0) durationMs = Math.clamp(durationMs, 150, 1500);
		}
	}

	public EffectSettings effect(EffectKind kind) {
		// All effect kinds share the single feedback profile.
		return feedback;
	}

	private static double finiteClamp(double value, double min, double max, double fallback) {
		return Double.isFinite(value) ? Math.clamp(value, min, max) : fallback;
	}

	/**
	 * Reads veldalio.json, migrates and clamps it, and writes back only when the merged content
	 * differs, keeping a .bak copy first. Any parse or I/O failure returns a config with effects
	 * disabled, and the file is left untouched.
	 */
	public static VeldaLioConfig load() {
		Path path = FabricLoader.getInstance().getConfigDir().resolve("veldalio.json");
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		try {
			if (Files.exists(path)) {
				// Parse the manually editable source separately before Gson applies field defaults.
				JsonObject original = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
				// Carry settings from the legacy "zombie" table over to "feedback".
				if (!original.has("feedback") && original.has("zombie")) original.add("feedback", original.get("zombie").deepCopy());
				// Drop legacy per-effect tables and their top-level switches.
				for (String obsolete : List.of("zombie", "skeleton", "generic", "zombieEnabled", "skeletonEnabled", "genericEnabled")) original.remove(obsolete);
				// Gson builds the object through the implicit no-arg constructor, so keys missing
				// from the file keep the field initializer defaults.
				VeldaLioConfig config = gson.fromJson(original, VeldaLioConfig.class);
				if (config == null) throw new IllegalArgumentException("Config must be an object");
				// Non-finite values fall back to the default instead of being clamped.
				config.intensity = Double.isFinite(config.intensity) ? Math.clamp(config.intensity, 0, 1) : 0.35;
				// An int cannot be NaN, so a plain clamp is enough here.
				config.durationMs = Math.clamp(config.durationMs, 150, 1500);
				config.redBlurIntensity = finiteClamp(config.redBlurIntensity, 0, 0.5, 0.12);
				config.redBlurWidth = finiteClamp(config.redBlurWidth, 0.01, 0.3, 0.08);
				// An explicit "feedback": null in the file would otherwise leave the field null.
				if (config.feedback == null) config.feedback = new EffectSettings();
				// Every kind maps to the same profile, so the same object is sanitized repeatedly;
				// a second pass changes nothing.
				for (EffectKind kind : EffectKind.values()) config.effect(kind).sanitize();
				// Only absent keys are added, so out-of-range values the user wrote stay in the
				// file while the clamped values are used in memory.
				mergeMissing(original, gson.toJsonTree(config).getAsJsonObject());
				// Comparing parsed trees rather than text means formatting alone never causes a
				// rewrite. A rewrite happens only when migration removed keys or defaults were
				// added.
				if (!original.equals(JsonParser.parseString(Files.readString(path)))) {
					// The backup is taken before the overwrite, so the previous content survives
					// even if the write fails.
					Files.copy(path, path.resolveSibling("veldalio.json.bak"), StandardCopyOption.REPLACE_EXISTING);
					Files.writeString(path, gson.toJson(original), StandardCharsets.UTF_8);
				}
				return config;
			}
			// First run writes a file containing every default.
			VeldaLioConfig config = new VeldaLioConfig();
			Files.createDirectories(path.getParent());
			Files.writeString(path, gson.toJson(config), StandardCharsets.UTF_8);
			return config;
		} catch (Exception e) {
			// Any failure lands here, including malformed JSON or a root that is not an object,
			// which makes getAsJsonObject throw.
			LoggerFactory.getLogger("veldalio").warn("Cannot read/write {}. Effects disabled until restart; fix this file.", path, e);
			VeldaLioConfig disabled = new VeldaLioConfig();
			disabled.enabled = false;
			return disabled;
		}
	}

	private static void mergeMissing(JsonObject target, JsonObject defaults) {
		defaults.entrySet().forEach(entry -> {
			// Existing values are never replaced. Nested objects are merged recursively, so a file
			// holding feedback with only intensityScale gains the other profile keys.
			if (!target.has(entry.getKey())) target.add(entry.getKey(), entry.getValue());
			else if (target.get(entry.getKey()).isJsonObject() && entry.getValue().isJsonObject()) {
				mergeMissing(target.getAsJsonObject(entry.getKey()), entry.getValue().getAsJsonObject());
			}
		});
	}
}
