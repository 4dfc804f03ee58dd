// Stand-in for Mojang's PoseStack: a stack of JOML pose and normal matrices that drawing goes through.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void m_85836_() {
        Pose last = this.m_85850_();
        this.poses.push(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    public void m_85849_() {
        this.poses.pop();
    }

    public Pose m_85850_() {
        return this.poses.peek();
    }

    public void m_85837_(double x, double y, double z) {
        this.m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        this.m_85850_().pose.translate(x, y, z);
    }

    /**
     * Normals are scaled by 1/x, 1/y, 1/z and skipped if any factor is zero; Minecraft instead
     * leaves them unchanged for a uniform positive scale and renormalises otherwise.
     */
    public void m_85841_(float x, float y, float z) {
        Pose last = this.m_85850_();
        last.pose.scale(x, y, z);
        if (x != 0.0F && y != 0.0F && z != 0.0F) {
            last.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }

    public void m_252781_(Quaternionf rotation) {
        Pose last = this.m_85850_();
        last.pose.rotate(rotation);
        last.normal.rotate(rotation);
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() {
            return this.pose;
        }

        public Matrix3f m_252943_() {
            return this.normal;
        }
    }
}
