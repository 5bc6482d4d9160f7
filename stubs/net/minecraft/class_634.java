// Stand-in for Minecraft's client network handler. The mixin TAIL handlers that the stand-in client joins run after the body.
package net.minecraft;

import net.minecraft.client.main.Main;

public final class class_634 {
	public void method_49034(class_8143 packet) {
		Main.tail(class_634.class, "method_49034", packet);
	}
}
