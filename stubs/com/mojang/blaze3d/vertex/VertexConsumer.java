// Stand-in for Mojang's VertexConsumer: takes each vertex (position, colour, uv, overlay, light, normal) and counts them.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class VertexConsumer {
    private int vertices;

    /**
     * Ignores the position here, unlike Minecraft's consumers, which write it to a buffer.
     */
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        return this;
    }

    public VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return this;
    }

    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    public VertexConsumer m_86008_(int overlay) {
        return this;
    }

    public VertexConsumer m_85969_(int light) {
        return this;
    }

    public VertexConsumer m_252939_(Matrix3f normalMatrix, float x, float y, float z) {
        return this;
    }

    public void m_5752_() {
        this.vertices++;
    }

    public int vertices() {
        return this.vertices;
    }
}
