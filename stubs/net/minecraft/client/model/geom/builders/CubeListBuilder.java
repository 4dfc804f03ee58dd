// Stand-in for Minecraft's CubeListBuilder: collects a part's boxes with their texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<Box> boxes = new ArrayList<>();
    private int u;
    private int v;

    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    public CubeListBuilder m_171514_(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) {
        return this.m_171488_(x, y, z, width, height, depth, new CubeDeformation(0.0F));
    }

    public CubeListBuilder m_171488_(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) {
        float g = deformation.grow;
        this.boxes.add(new Box(new float[] {x - g, y - g, z - g}, new float[] {x + width + g, y + height + g, z + depth + g}, this.u, this.v));
        return this;
    }

    /**
     * Cubes keep only corners and the offset divided by texture size, where Minecraft bakes each
     * box into six textured faces.
     */
    List<ModelPart.Cube> bake(int textureWidth, int textureHeight) {
        return this.boxes.stream().map(box -> new ModelPart.Cube(box.from, box.to, box.u / (float) textureWidth, box.v / (float) textureHeight)).toList();
    }

    private record Box(float[] from, float[] to, int u, int v) {
    }
}
