/*
 * Lists the kinds of effect; DAMAGE is the only constant here.
 */
package dev.veldalio.effect;

public enum EffectKind {
	DAMAGE
}
