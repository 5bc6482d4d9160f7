// Stand-in for Minecraft's render tick counter; the HUD element is handed one and reads nothing of it.
package net.minecraft;

public final class class_9779 {
}
