/*
 * Checks the rules under the jobs directly, without starting the game: when a Pulse accepts hits
 * and how long it lasts, how VariantSelector picks, how the config is loaded and clamped, and
 * which texture files count as variants. load stands in for the game's start by setting the
 * loader's game folder itself. The variant test builds a resource manager over the temporary
 * folder and calls the reload listener by hand before selecting.
 */
package dev.veldalio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;

import dev.veldalio.effect.EffectKind;
import dev.veldalio.effect.Pulse;
import dev.veldalio.effect.VariantSelector;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_3300;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the jobs rest on. */
class RulesTest {
	@TempDir
	Path dir;

	@Test
	void pulseDropsCloseHitsAndExtendsUpToItsCap() {
		Pulse pulse = new Pulse();
		assertTrue(pulse.trigger(1000, 300));
		// Before its start time the pulse is invisible.
		assertEquals(0, pulse.alpha(999));
		// A hit 99 ms after the last accepted one is dropped; the next line shows that 100 ms is
		// far enough.
		assertFalse(pulse.trigger(1099, 300));
		// An extension to 1250 would shorten the pulse, which ends at 1300.
		assertTrue(pulse.trigger(1100, 300));
		// The pulse keeps its 1300 end, so the hit at 1100 did not cut it short.
		assertTrue(pulse.alpha(1299) > 0);
		assertEquals(0, pulse.alpha(1300));
		assertTrue(pulse.trigger(1290, 300));
		// The hit at 1290 carries the pulse past 1439, beyond the old end of 1300.
		assertTrue(pulse.alpha(1439) > 0);
		// The cap is at 1450.
		assertTrue(pulse.trigger(1400, 300));
		assertTrue(pulse.alpha(1449) > 0);
		assertEquals(0, pulse.alpha(1450));
	}

	@Test
	void selectorNeverRepeatsAtRandomAndTakesTheFirstOtherwise() {
		VariantSelector<String> selector = new VariantSelector<>();
		Random random = new Random(1);
		String previous = null;
		// Java evaluates the first argument before the assignment, so each pick is compared with
		// the one before it; the first is compared with null.
		for (int i = 0; i < 20; i++) assertNotEquals(previous, previous = selector.choose(List.of("a", "b", "a"), true, random));
		// With random off, the first entry is taken even though another one is listed too.
		assertEquals("b", selector.choose(List.of("b", "a", "b"), false, random));
		assertNull(selector.choose(List.of(), true, random));
	}

	VeldaLioConfig load(String json) throws Exception {
		// No Main runs here, so the loader's game folder is set by hand; the config is read from
		// its config folder.
		FabricLoader.gameDir = dir;
		Files.createDirectories(dir.resolve("config"));
		Files.writeString(dir.resolve("config/veldalio.json"), json);
		return VeldaLioConfig.load();
	}

	@Test
	void configClampsInMemoryAndKeepsACompleteFile() throws Exception {
		VeldaLioConfig written = new VeldaLioConfig();
		// 5 is out of range; the loaded value is clamped to 1 while the file keeps 5.
		written.intensity = 5;
		String json = new GsonBuilder().create().toJson(written);
		VeldaLioConfig config = load(json);
		assertEquals(1, config.intensity);
		// 0 is the marker for the global duration.
		assertEquals(0, config.feedback.durationMs);
		assertEquals(json, Files.readString(dir.resolve("config/veldalio.json")));
		// A file that needs no migration gets no backup.
		assertFalse(Files.exists(dir.resolve("config/veldalio.json.bak")));
	}

	@Test
	void configThatIsNoObjectDisablesTheEffects() throws Exception {
		// A truncated object and the literal null both turn the effects off, and the file is left
		// as it was.
		for (String json : List.of("{\"intensity\":", "null")) {
			assertFalse(load(json).enabled);
			assertEquals(json, Files.readString(dir.resolve("config/veldalio.json")));
		}
	}

	@Test
	void variantsMatchTheStemAndTheConfiguredNames() throws Exception {
		for (String file : List.of("veldalio/textures/gui/zombie_damage.png", "veldalio/textures/gui/zombie_damage2.png", "veldalio/textures/gui/zombie_damage_3.png",
				"veldalio/textures/gui/zombie_damage_x.png", "veldalio/textures/gui/zombie_damages.png", "other/textures/gui/zombie_damage4.png")) {
			Files.createDirectories(dir.resolve("assets/" + file).getParent());
			// The file contents don't matter; only the names are matched.
			Files.createFile(dir.resolve("assets/" + file));
		}
		// The reload listener is called with the temporary folder as the only resource root.
		VariantTextures.INSTANCE.method_14491(new class_3300(List.of(dir)));
		VeldaLioConfig.EffectSettings settings = new VeldaLioConfig.EffectSettings();
		// With random off, select takes the single configured name, so each loop pass tests
		// exactly one file.
		settings.randomVariants = false;
		List<String> matching = List.of("zombie_damage.png", "zombie_damage2.png", "zombie_damage_3.png");
		for (String name : List.of("zombie_damage.png", "zombie_damage2.png", "zombie_damage_3.png", "zombie_damage_x.png", "zombie_damages.png", "zombie_damage4.png")) {
			settings.variants = List.of(name);
			VariantTextures.INSTANCE.select(EffectKind.DAMAGE, settings);
			// Only the bare stem, stem plus 2 and stem plus _3 match; _x and an s suffix do not,
			// and zombie_damage4 exists only in another namespace.
			assertEquals(matching.contains(name) ? class_2960.method_60655("veldalio", "textures/gui/" + name) : null, VariantTextures.INSTANCE.selected(EffectKind.DAMAGE));
		}
	}
}
