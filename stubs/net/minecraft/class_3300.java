// Stand-in for Minecraft's resource manager: reads assets/<namespace>/... from folders, the mod's own first,
// then each resource pack; a later folder's file wins.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public final class class_3300 {
	private final List<Path> roots;

	public class_3300(List<Path> roots) {
		this.roots = roots;
	}

	/**
	 * Maps each id to its file Path, where Minecraft's findResources maps to a Resource.
	 */
	public Map<class_2960, Path> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
		Map<class_2960, Path> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
		for (Path root : roots) {
			try (Stream<Path> namespaces = Files.isDirectory(root.resolve("assets")) ? Files.list(root.resolve("assets")) : Stream.empty()) {
				for (Path namespace : namespaces.toList()) {
					Path start = namespace.resolve(startingPath);
					if (!Files.exists(start)) continue;
					try (Stream<Path> files = Files.walk(start)) {
						files.filter(Files::isRegularFile).forEach(file -> {
							class_2960 id = class_2960.method_60655(namespace.getFileName().toString(), namespace.relativize(file).toString().replace('\\', '/'));
							if (allowedPathPredicate.test(id)) found.put(id, file);
						});
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return found;
	}
}
