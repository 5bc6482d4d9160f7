/*
 * Runs the mod end to end: each test may write a config into a temporary game folder, starts Main
 * there, feeds it command lines, and checks the printed frame lines or the files left behind. play
 * turns the commands into one script, points every frame at the same PNG and returns what Main
 * printed. config must run before play, because Main's start reads the file. A frame line ends
 * with the number of fills and the textures drawn, so the tests judge the feedback by those counts
 * alone.
 */
package dev.veldalio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the mod, started through the stand-in client the way the game starts it. */
class JobsTest {
	/**
	 * The tail of a frame line on which nothing at all was drawn.
	 */
	static final String NOTHING = "0 fills, textures []";
	@TempDir
	Path dir;

	/** Starts the game in dir and plays the commands; "frame" writes into dir. Returns the printed lines. */
	List<String> play(String... commands) throws Throwable {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Every "frame" in the joined script gets the path appended, so all frames overwrite f.png
		// and the printed line names that path.
		String script = String.join("\n", commands).replace("frame", "frame " + dir.resolve("f.png"));
		// Constructing Main already loads the mod, reloads resources and ticks once, so play()
		// with no commands still runs the start.
		new Main(dir).run(new BufferedReader(new StringReader(script)), new PrintStream(out, true, StandardCharsets.UTF_8));
		// The PrintStream flushes on each println, so the buffer holds every line once run
		// returns.
		return out.toString(StandardCharsets.UTF_8).lines().toList();
	}

	void config(String json) throws Exception {
		Files.createDirectories(dir.resolve("config"));
		Files.writeString(dir.resolve("config/veldalio.json"), json);
	}

	@Test
	void startWritesDefaultsAndJoinsTheMixin() throws Throwable {
		play();
		// Compared as JSON trees, so the file's layout and key order don't matter, only that it
		// holds exactly the defaults.
		assertEquals(new GsonBuilder().create().toJsonTree(new VeldaLioConfig()), JsonParser.parseString(Files.readString(dir.resolve("config/veldalio.json"))));
		config("{\"durationMs\": 1500}");
		// An absorption-only drop counts only after the damage packet that the mixin hands on.
		assertFalse(play("health 20 4", "tick", "damage", "health 20 0", "tick", "wait 70", "frame").get(0).endsWith(NOTHING));
	}

	@Test
	void legacyConfigIsMigrated() throws Throwable {
		String legacy = "{\"zombie\": {\"texturesEnabled\": false}, \"zombieEnabled\": true, \"intensity\": 0.5}";
		config(legacy);
		play();
		var json = JsonParser.parseString(Files.readString(dir.resolve("config/veldalio.json"))).getAsJsonObject();
		assertFalse(json.has("zombie") || json.has("zombieEnabled"));
		assertFalse(json.getAsJsonObject("feedback").get("texturesEnabled").getAsBoolean());
		assertTrue(json.has("redBlurWidth") && json.getAsJsonObject("feedback").has("redBlurScale"));
		assertEquals(legacy, Files.readString(dir.resolve("config/veldalio.json.bak")));
	}

	@Test
	void healthDropStartsFeedback() throws Throwable {
		// Wait 70 sleeps real time, so the frame is drawn 70 ms after the tick that saw the drop.
		config("{\"durationMs\": 1500}");
		// 84 is the backdrop's 21 rings at 4 fills each; with a texture the vignette's 22 rings
		// are not filled, 172 − 88.
		assertEquals(List.of("frame " + dir.resolve("f.png") + ": 84 fills, textures [veldalio:textures/gui/zombie_damage.png]"), play("health 18 0", "tick", "wait 70", "frame"));
	}

	@Test
	void withoutTextureTheVignetteIsDrawnDuringAPulseOnly() throws Throwable {
		config("{\"durationMs\": 1500, \"feedback\": {\"texturesEnabled\": false}}");
		// The first frame comes before any drop, so nothing is drawn.
		List<String> frames = play("frame", "health 18 0", "tick", "wait 70", "frame");
		assertTrue(frames.get(0).endsWith(NOTHING));
		// The vignette's 22 rings and the backdrop's 21, 4 fills each.
		assertTrue(frames.get(1).endsWith(": 172 fills, textures []"));
	}

	@Test
	void resourcePackVariantIsFoundOnReload() throws Throwable {
		config("{\"durationMs\": 1500, \"feedback\": {\"variants\": [\"zombie_damage2.png\"]}}");
		Path art = dir.resolve("resourcepacks/pack/assets/veldalio/textures/gui/zombie_damage2.png");
		Files.createDirectories(art.getParent());
		// A blank 16×9 image is enough, since the draw context scales texture units to whatever
		// size the file has.
		ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_ARGB), "png", art.toFile());
		// The file exists before the start, so both the start's reload and the reload command can
		// see the pack.
		assertTrue(play("reload", "health 18 0", "tick", "wait 70", "frame").get(0).endsWith("[veldalio:textures/gui/zombie_damage2.png]"));
	}

	@Test
	void hudDrawsNothingWhileSpectatingHiddenOrPaused() throws Throwable {
		config("{\"durationMs\": 1500}");
		List<String> frames = play("health 18 0", "tick", "wait 70", "spectator on", "frame", "spectator off", "hud off", "frame", "hud on", "pause on", "frame", "pause off", "frame");
		// In order: spectating, HUD hidden, paused, and finally all three off, when the pulse is
		// drawn.
		assertEquals(List.of(true, true, true, false), frames.stream().map(frame -> frame.endsWith(NOTHING)).toList());
	}

	@Test
	void onlyCreditedDropsStartAPulse() throws Throwable {
		config("{\"durationMs\": 1500}");
		// Absorption lost without a packet, after a packet for entity 7, and on the third tick after the player's packet.
		List<String> frames = play("health 20 4", "tick", "health 20 3", "tick", "damage 7", "health 20 2", "tick", "damage", "tick", "tick", "health 20 1", "tick", "wait 70", "frame",
			// A respawn clears the running pulse, and the new player's first values are its baseline.
			"health 18 1", "tick", "respawn", "health 10 0", "tick", "wait 70", "frame");
		// Both frames must be empty: no absorption drop in the first run is credited, and after
		// the respawn 10 health is a baseline, not a drop from 18.
		assertEquals(List.of(true, true), frames.stream().map(frame -> frame.endsWith(NOTHING)).toList());
	}
}
