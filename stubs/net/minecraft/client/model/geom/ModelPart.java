// Stand-in for Minecraft's ModelPart: a posed, scalable part with cubes and named children; render emits each visible cube's faces.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Quaternionf;

public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = this.children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void m_104315_(ModelPart other) {
        this.f_104200_ = other.f_104200_;
        this.f_104201_ = other.f_104201_;
        this.f_104202_ = other.f_104202_;
        this.f_104203_ = other.f_104203_;
        this.f_104204_ = other.f_104204_;
        this.f_104205_ = other.f_104205_;
        this.f_233553_ = other.f_233553_;
        this.f_233554_ = other.f_233554_;
        this.f_233555_ = other.f_233555_;
    }

    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        if (!this.f_104207_ || this.cubes.isEmpty() && this.children.isEmpty()) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_252880_(this.f_104200_ / 16.0F, this.f_104201_ / 16.0F, this.f_104202_ / 16.0F);
        poseStack.m_252781_(new Quaternionf().rotationZYX(this.f_104205_, this.f_104204_, this.f_104203_));
        poseStack.m_85841_(this.f_233553_, this.f_233554_, this.f_233555_);
        for (Cube cube : this.cubes) {
            cube.emit(poseStack.m_85850_(), consumer, light, overlay, red, green, blue, alpha);
        }
        for (ModelPart child : this.children.values()) {
            child.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    public static final class Cube {
        private final float[] from;
        private final float[] to;
        private final float u;
        private final float v;

        public Cube(float[] from, float[] to, float u, float v) {
            this.from = from;
            this.to = to;
            this.u = u;
            this.v = v;
        }

        // Six faces (-x, +x, -y, +y, -z, +z), four corners each, in block units through the pose.
        void emit(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
            for (int face = 0; face < 6; face++) {
                int axis = face / 2;
                int b = (axis + 1) % 3;
                int c = (axis + 2) % 3;
                float[] normal = new float[3];
                normal[axis] = face % 2 == 0 ? -1.0F : 1.0F;
                for (int corner = 0; corner < 4; corner++) {
                    float[] point = new float[3];
                    point[axis] = face % 2 == 0 ? this.from[axis] : this.to[axis];
                    point[b] = corner == 1 || corner == 2 ? this.to[b] : this.from[b];
                    point[c] = corner >= 2 ? this.to[c] : this.from[c];
                    // Gives all four corners one u and v here, unlike Minecraft's cubes, which map
                    // each face to its own texture rectangle.
                    consumer.m_252986_(pose.m_252922_(), point[0] / 16.0F, point[1] / 16.0F, point[2] / 16.0F)
                            .m_85950_(red, green, blue, alpha)
                            .m_7421_(this.u, this.v)
                            .m_86008_(overlay)
                            .m_85969_(light)
                            .m_252939_(pose.m_252943_(), normal[0], normal[1], normal[2])
                            .m_5752_();
                }
            }
        }
    }
}
