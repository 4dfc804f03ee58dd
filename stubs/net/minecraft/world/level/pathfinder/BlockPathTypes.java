// Stand-in for Minecraft's BlockPathTypes: the path node kinds a mob can weigh.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    DANGER_FIRE,
    DAMAGE_FIRE
}
