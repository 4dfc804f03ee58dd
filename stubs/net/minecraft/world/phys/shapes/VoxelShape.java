// Stand-in for Minecraft's VoxelShape: a block's shape as boxes in the block's own 0..1 space.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean m_83281_() {
        return this.boxes.isEmpty();
    }

    /**
     * Unmodifiable here; Minecraft returns a new mutable list.
     */
    public List<AABB> m_83299_() {
        return this.boxes;
    }
}
