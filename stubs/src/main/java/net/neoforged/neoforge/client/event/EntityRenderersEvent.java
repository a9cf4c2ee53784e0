// Stand-in for NeoForge's EntityRenderersEvent: client mod-bus events for (block) entity renderers.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    protected EntityRenderersEvent() {
    }

    /** Registers block entity renderer providers; they are kept in a static map the host reads. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS =
                new LinkedHashMap<>();

        public RegisterRenderers() {
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(
                final BlockEntityType<? extends T> type, final BlockEntityRendererProvider<T> provider) {
            PROVIDERS.put(type, provider);
        }

        /** Every provider registered so far, by block entity type. */
        public static Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers() {
            return Collections.unmodifiableMap(PROVIDERS);
        }
    }
}
