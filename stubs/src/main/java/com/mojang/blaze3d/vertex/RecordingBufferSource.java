// Stand-in for Minecraft's buffer source (MultiBufferSource.BufferSource): keeps one recording buffer per
// render type, each keeping the transformed position of every vertex added, so a run can see what was drawn.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class RecordingBufferSource implements MultiBufferSource {
    private final Map<RenderType, Buffer> buffers = new LinkedHashMap<>();

    @Override
    public Buffer getBuffer(RenderType type) {
        return buffers.computeIfAbsent(type, t -> new Buffer());
    }

    /** Vertices added for {@code type} (0 if it was never asked for). */
    public int vertexCount(RenderType type) {
        Buffer buffer = buffers.get(type);
        return buffer == null ? 0 : buffer.vertices.size();
    }

    /** A vertex consumer that keeps each vertex's position after the pose transform. */
    public static final class Buffer implements VertexConsumer {
        private final List<Vector3f> vertices = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
            vertices.add(pose.transformPosition(new Vector3f(x, y, z)));
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int packedLight) {
            return this;
        }
    }
}
