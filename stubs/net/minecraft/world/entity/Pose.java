// Stand-in for Minecraft's Pose: an entity's body pose.
package net.minecraft.world.entity;

/**
 * Only four poses here; Minecraft also has sleeping, fall flying and others.
 */
public enum Pose {
    STANDING,
    SWIMMING,
    CROUCHING,
    DYING
}
