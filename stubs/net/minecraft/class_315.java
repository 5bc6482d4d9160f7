// Stand-in for Minecraft's game options: whether the HUD is hidden.
package net.minecraft;

public final class class_315 {
	public boolean field_1842;
}
