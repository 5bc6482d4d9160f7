// Stand-in for Minecraft's damage event packet: the id of the damaged entity.
package net.minecraft;

public record class_8143(int comp_1267) {
}
