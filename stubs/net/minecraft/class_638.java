// Stand-in for Minecraft's client world: the mod only compares its identity.
package net.minecraft;

public final class class_638 {
}
