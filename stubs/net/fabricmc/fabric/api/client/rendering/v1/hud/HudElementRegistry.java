// Stand-in for Fabric API's HUD element registry: keeps the mod's elements, in order, for the game to draw.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

public final class HudElementRegistry {
	public static final List<HudElement> ELEMENTS = new ArrayList<>();

	/**
	 * Ignores beforeThis and id and appends; Fabric API places the element after the named layer.
	 */
	public static void attachElementAfter(class_2960 beforeThis, class_2960 id, HudElement element) {
		ELEMENTS.add(element);
	}
}
