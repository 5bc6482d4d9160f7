/*
 * Tracks a timed pulse: trigger opens or extends its window, and alpha maps time to a smoothed 0–1
 * opacity.
 */
package dev.veldalio.effect;

public final class Pulse {
	private long start, end, cap, lastHit = Long.MIN_VALUE;

	public boolean trigger(long now, int duration) {
		// A trigger within 100 ms of the last accepted one is ignored.
		if (lastHit != Long.MIN_VALUE && now - lastHit < 100) return false;
		lastHit = now;
		if (now >= end) {
			start = now;
			end = now + duration;
			cap = now + duration + Math.min(200, duration / 2);
		} else {
			// An overlapping trigger pushes end later, but never past cap; with duration 400, cap
			// is start+600.
			end = Math.min(cap, Math.max(end, now + duration / 2));
		}
		return true;
	}

	public double alpha(long now) {
		if (now < start || now >= end) return 0;
		// Fade in over 60 ms, fade out over the last 180 ms, smoothstepped
		double attack = Math.min(1.0, (now - start) / 60.0), release = Math.min(1.0, (end - now) / 180.0), t = Math.min(attack, release);
		return t * t * (3 - 2 * t);
	}

	public void clear() { start = end = cap = 0; lastHit = Long.MIN_VALUE; }
}
