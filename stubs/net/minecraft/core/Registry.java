// Stand-in for Minecraft's Registry: only the type, naming what a registry key points at.
package net.minecraft.core;

public interface Registry<T> {
}
