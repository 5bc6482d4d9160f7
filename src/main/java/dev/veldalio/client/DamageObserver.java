/*
 * Watches the local values stored as health and absorption and fires a DAMAGE pulse through
 * VeldaLioClient.trigger when they fall. packet arms a short window when the packet's comp_1267
 * equals client.field_1724's method_5628. tick then compares fresh readings with the stored ones.
 * Inside the window a fall in either value triggers; outside it only a health fall does. Both
 * entry points call syncIdentity first, so a new field_1724 or field_1687 resets the baselines and
 * clears every pulse before any comparison.
 */
package dev.veldalio.client;

import dev.veldalio.effect.EffectKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_8143;

@Environment(EnvType.CLIENT)
public final class DamageObserver {
	private Object player;
	private Object world;
	private float health;
	private float absorption;
	private boolean pending;
	private int remainingTicks;

	public void packet(class_310 client, class_8143 packet) {
		syncIdentity(client);
		if (client.field_1724 == null || client.field_1687 == null || packet.comp_1267() != client.field_1724.method_5628()) return;
		// A damage event for the local player arms detection for the next couple of ticks.
		pending = true;
		remainingTicks = 2;
	}

	public void tick(class_310 client) {
		syncIdentity(client);
		if (client.field_1724 == null) return;

		float nextHealth = client.field_1724.method_6032();
		float nextAbsorption = client.field_1724.method_6067();
		if (pending && (nextHealth < health || nextAbsorption < absorption)) {
			VeldaLioClient.trigger(EffectKind.DAMAGE);
			pending = false;
		} else if (nextHealth < health) {
			// A health drop without a matching damage packet still triggers feedback.
			VeldaLioClient.trigger(EffectKind.DAMAGE);
		}

		// The window lasts two ticks: the first tick after arming brings remainingTicks from 2 to
		// 1 and stays armed, and the second brings it to 0 and disarms. Until then an
		// absorption-only drop can still count.
		if (pending && --remainingTicks <= 0) pending = false;
		health = nextHealth;
		absorption = nextAbsorption;
	}

	private void syncIdentity(class_310 client) {
		if (player == client.field_1724 && world == client.field_1687) return;
		player = client.field_1724;
		world = client.field_1687;
		pending = false;
		// Baselines come from the current readings, so the first tick after a switch sees no drop.
		health = client.field_1724 == null ? 0 : client.field_1724.method_6032();
		absorption = client.field_1724 == null ? 0 : client.field_1724.method_6067();
		VeldaLioClient.clear();
	}
}
