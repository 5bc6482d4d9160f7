// Stand-in for Minecraft's local player: entity id, health, absorption and spectator mode.
package net.minecraft;

public final class class_746 {
	public float health = 20, absorption;
	public boolean spectator;

	/**
	 * Always 1 here; in Minecraft each entity gets its own id.
	 */
	public int method_5628() {
		return 1;
	}

	public float method_6032() {
		return health;
	}

	public float method_6067() {
		return absorption;
	}

	public boolean method_7325() {
		return spectator;
	}
}
