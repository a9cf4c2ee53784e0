// Stand-in for NeoForge's RegisterColorHandlersEvent: client mod-bus events for tint colour handlers.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.color.block.BlockColor;
import net.neoforged.bus.api.Event;

public abstract class RegisterColorHandlersEvent extends Event {
    protected RegisterColorHandlersEvent() {
    }

    /** Registers block colour handlers; they are kept in a static map the host reads. */
    public static class Block extends RegisterColorHandlersEvent {
        private static final Map<net.minecraft.world.level.block.Block, BlockColor> COLORS = new LinkedHashMap<>();

        public Block() {
        }

        public void register(final BlockColor color, final net.minecraft.world.level.block.Block... blocks) {
            for (final net.minecraft.world.level.block.Block block : blocks) {
                COLORS.put(block, color);
            }
        }

        /** Every colour handler registered so far, by block. */
        public static Map<net.minecraft.world.level.block.Block, BlockColor> colors() {
            return Collections.unmodifiableMap(COLORS);
        }
    }
}
