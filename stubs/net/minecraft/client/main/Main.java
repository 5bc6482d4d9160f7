// Stand-in for the Minecraft client's start, not the game: loads the mod as Fabric Loader would (its
// fabric.mod.json, `client` entrypoints and mixin configs), then plays the game's part from commands on
// standard input. README.md lists the commands.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_8143;
import net.minecraft.class_9779;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Main {
	private static final Map<String, List<Consumer<Object[]>>> TAILS = new HashMap<>();
	private final Path gameDir;
	private final List<Path> modRoots = new ArrayList<>();
	private final class_310 client = new class_310();
	private final class_634 network = new class_634();
	private class_3300 resources;

	public static void main(String[] args) throws Throwable {
		// Only a --gameDir given as the first argument is read; the real client accepts it
		// anywhere among its options.
		Path gameDir = Path.of(args.length > 1 && args[0].equals("--gameDir") ? args[1] : "");
		new Main(gameDir).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
	}

	/** Called by a mixin target at the end of its body: runs the TAIL handlers joined to it. */
	public static void tail(Class<?> owner, String method, Object... args) {
		TAILS.getOrDefault(owner.getName() + "." + method, List.of()).forEach(handler -> handler.accept(args));
	}

	/** Starts the mod; a start in a JVM that started before drops what the earlier start registered. */
	public Main(Path gameDir) throws Throwable {
		this.gameDir = gameDir;
		FabricLoader.gameDir = gameDir;
		ClientTickEvents.END_CLIENT_TICK.listeners.clear();
		HudElementRegistry.ELEMENTS.clear();
		ResourceManagerHelper.get(class_3264.field_14188).listeners.clear();
		TAILS.clear();
		ClassLoader loader = Main.class.getClassLoader();
		for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
			modRoots.add(Path.of(url.toURI()).getParent());
			JsonObject mod = json(url);
			for (JsonElement config : mod.getAsJsonArray("mixins")) applyMixins(loader, json(loader.getResource(config.getAsString())));
			for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
				((ClientModInitializer)Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
			}
		}
		respawn();
		reload();
		// The game has ticked once in the world before the player can act.
		tick(1);
	}

	private static JsonObject json(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Joins each @Inject(at = @At("TAIL")) handler to its @Mixin targets' methods; no bytecode is woven. */
	private static void applyMixins(ClassLoader loader, JsonObject config) throws Throwable {
		for (String side : List.of("mixins", "client")) {
			if (!config.has(side)) continue;
			for (JsonElement name : config.getAsJsonArray(side)) {
				Class<?> mixin = Class.forName(config.get("package").getAsString() + "." + name.getAsString());
				Object instance = instantiate(mixin);
				for (Class<?> target : targets(loader, mixin)) {
					for (Method handler : mixin.getDeclaredMethods()) {
						Inject inject = handler.getAnnotation(Inject.class);
						// Only TAIL injections are joined; any other injection point that Mixin
						// would apply is ignored here.
						if (inject == null || !inject.at()[0].value().equals("TAIL")) continue;
						Class<?>[] parameters = handler.getParameterTypes();
						handler.setAccessible(true);
						for (String method : inject.method()) {
							// A missing target method fails the start, as it does under Mixin.
							target.getDeclaredMethod(method, Arrays.copyOf(parameters, parameters.length - 1));
							TAILS.computeIfAbsent(target.getName() + "." + method, key -> new ArrayList<>()).add(args -> {
								Object[] withInfo = Arrays.copyOf(args, args.length + 1);
								withInfo[args.length] = new CallbackInfo(method, false);
								try {
									handler.invoke(instance, withInfo);
								} catch (ReflectiveOperationException e) {
									throw new IllegalStateException(e);
								}
							});
						}
					}
				}
			}
		}
	}

	/** @Mixin has class retention, so its targets are read from the class bytes. */
	private static List<Class<?>> targets(ClassLoader loader, Class<?> mixin) throws Exception {
		List<String> names = new ArrayList<>();
		try (InputStream in = loader.getResourceAsStream(Type.getInternalName(mixin) + ".class")) {
			new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
				@Override
				public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
					return !descriptor.equals(Type.getDescriptor(Mixin.class)) ? null : new AnnotationVisitor(Opcodes.ASM9) {
						@Override
						public AnnotationVisitor visitArray(String name) {
							return name.equals("value") ? this : null;
						}

						@Override
						public void visit(String name, Object value) {
							names.add(((Type)value).getClassName());
						}
					};
				}
			}, ClassReader.SKIP_CODE);
		}
		List<Class<?>> targets = new ArrayList<>();
		for (String name : names) targets.add(Class.forName(name));
		return targets;
	}

	/** A mixin class is abstract: its handlers run on an instance of an empty subclass defined here. */
	private static Object instantiate(Class<?> mixin) throws Throwable {
		String parent = Type.getInternalName(mixin);
		ClassWriter writer = new ClassWriter(0);
		writer.visit(Opcodes.V21, Opcodes.ACC_FINAL, parent + "$Applied", null, parent, null);
		MethodVisitor constructor = writer.visitMethod(0, "<init>", "()V", null, null);
		constructor.visitVarInsn(Opcodes.ALOAD, 0);
		constructor.visitMethodInsn(Opcodes.INVOKESPECIAL, parent, "<init>", "()V", false);
		constructor.visitInsn(Opcodes.RETURN);
		constructor.visitMaxs(1, 1);
		writer.visitEnd();
		MethodHandles.Lookup subclass = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineHiddenClass(writer.toByteArray(), true);
		return subclass.findConstructor(subclass.lookupClass(), MethodType.methodType(void.class)).invoke();
	}

	private void respawn() {
		client.field_1724 = new class_746();
		client.field_1687 = new class_638();
	}

	/** Reloads the mod's own resources, then the folders in resourcepacks in name order. */
	private void reload() throws IOException {
		List<Path> roots = new ArrayList<>(modRoots);
		Path packs = gameDir.resolve("resourcepacks");
		if (Files.isDirectory(packs)) {
			try (Stream<Path> folders = Files.list(packs)) {
				folders.filter(Files::isDirectory).sorted().forEach(roots::add);
			}
		}
		resources = new class_3300(roots);
		ResourceManagerHelper.get(class_3264.field_14188).listeners.forEach(listener -> listener.method_14491(resources));
	}

	private void tick(int count) {
		// A tick only runs the end-of-tick listeners; none of the game's own tick work happens.
		for (int i = 0; i < count; i++) ClientTickEvents.END_CLIENT_TICK.listeners.forEach(listener -> listener.onEndTick(client));
	}

	public void run(BufferedReader in, PrintStream out) throws Exception {
		for (String line; (line = in.readLine()) != null; ) {
			String[] words = line.trim().split("\\s+");
			try {
				switch (words[0]) {
					case "health" -> {
						client.field_1724.health = Float.parseFloat(words[1]);
						client.field_1724.absorption = Float.parseFloat(words[2]);
					}
					case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
					case "damage" -> network.method_49034(new class_8143(words.length > 1 ? Integer.parseInt(words[1]) : client.field_1724.method_5628()));
					case "wait" -> Thread.sleep(Long.parseLong(words[1]));
					case "frame" -> {
						// Frames are always 480×270, whatever size a real window would have.
						class_332 context = new class_332(480, 270, resources);
						HudElementRegistry.ELEMENTS.forEach(element -> element.render(context, new class_9779()));
						ImageIO.write(context.image, "png", Path.of(words[1]).toFile());
						out.println("frame " + words[1] + ": " + context.fills + " fills, textures " + context.textures);
					}
					case "reload" -> reload();
					case "respawn" -> respawn();
					case "spectator" -> client.field_1724.spectator = on(words[1]);
					case "hud" -> client.field_1690.field_1842 = !on(words[1]);
					case "pause" -> client.paused = on(words[1]);
					case "" -> { }
					default -> throw new IllegalArgumentException("unknown command");
				}
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				out.println("error: " + line + " (" + e.getMessage() + ")");
			}
		}
	}

	private static boolean on(String word) {
		if (!word.equals("on") && !word.equals("off")) throw new IllegalArgumentException("on or off");
		return word.equals("on");
	}
}
