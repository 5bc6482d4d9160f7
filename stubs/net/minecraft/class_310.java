// Stand-in for the Minecraft client: the one instance, its player, world, options and pause state.
package net.minecraft;

public final class class_310 {
	private static class_310 instance;
	public class_746 field_1724;
	public class_638 field_1687;
	public final class_315 field_1690 = new class_315();
	public boolean paused;

	public class_310() {
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	public boolean method_1493() {
		return paused;
	}
}
