// Stand-in for Minecraft's MultiBufferSource: hands out one counting VertexConsumer per RenderType and keeps them.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Minecraft's is an interface; this stub keeps one counting consumer per render type.
 */
public class MultiBufferSource {
    private final Map<RenderType, VertexConsumer> buffers = new LinkedHashMap<>();

    public VertexConsumer m_6299_(RenderType type) {
        return this.buffers.computeIfAbsent(type, key -> new VertexConsumer());
    }

    public int vertices() {
        return this.buffers.values().stream().mapToInt(VertexConsumer::vertices).sum();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder().append(this.vertices()).append(" vertices");
        this.buffers.forEach((type, buffer) -> out.append(" [").append(type).append(": ").append(buffer.vertices()).append(']'));
        return out.toString();
    }
}
