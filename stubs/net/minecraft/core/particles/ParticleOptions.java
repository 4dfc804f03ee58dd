// Stand-in for Minecraft's ParticleOptions: what a particle effect is, with its parameters.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
