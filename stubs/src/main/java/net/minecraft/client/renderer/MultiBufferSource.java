// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type
// (com.mojang.blaze3d.vertex.RecordingBufferSource is the recording implementation for the host and tests).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);
}
