/*
 * Picks one value from a list, avoiding a repeat of the previous pick when choosing randomly among
 * several distinct values.
 */
package dev.veldalio.effect;

import java.util.List;
import java.util.Objects;
import java.util.random.RandomGenerator;

public final class VariantSelector<T> {
	private T previous;

	public T choose(List<T> values, boolean random, RandomGenerator rng) {
		List<T> unique = values.stream().distinct().toList();
		if (unique.isEmpty()) return null;
		List<T> candidates = random && unique.size() > 1 ? unique.stream().filter(value -> !Objects.equals(value, previous)).toList() : unique;
		// Non-random mode always takes the first distinct value.
		T chosen = candidates.get(random ? rng.nextInt(candidates.size()) : 0);
		previous = chosen;
		return chosen;
	}
}
