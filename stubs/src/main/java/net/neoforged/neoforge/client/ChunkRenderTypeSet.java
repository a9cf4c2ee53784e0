// Stand-in for NeoForge's ChunkRenderTypeSet: the set of chunk render layers a baked model draws in.
package net.neoforged.neoforge.client;

import java.util.Iterator;
import java.util.List;

import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final List<RenderType> types;

    private ChunkRenderTypeSet(final List<RenderType> types) {
        this.types = types;
    }

    public static ChunkRenderTypeSet of(final RenderType... types) {
        return new ChunkRenderTypeSet(List.of(types).stream().distinct().toList());
    }

    @Override
    public Iterator<RenderType> iterator() {
        return this.types.iterator();
    }
}
