/*
 * Checks that the client renderer for monitor block entities draws text only for monitors that
 * belong to a formed energy structure. The energy monitor shows a stored percentage, the flow
 * monitor shows a throughput with its unit and an icon, and a lone monitor draws nothing. The test
 * builds the world through TestGame and charges the structure through its FE capability. It then
 * draws each monitor with the renderer the client registered for that block entity type, reading
 * back the strings the font captured and the vertices recorded in one shared buffer source.
 */
package io.github.ralnovex.ae2modularcells.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.RecordingBufferSource;

import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.client.gui.NumberDisplayMode;
import io.github.ralnovex.ae2modularcells.common.block.entity.MonitorBlockEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.junit.jupiter.api.Test;

class MonitorRendererTest {
    private final TestGame game = TestGame.get();
    /**
     * One buffer source serves every draw in the test, so the icon vertex counts asserted below
     * are running totals: the count stays at 4 after the lone monitor is drawn.
     */
    private final RecordingBufferSource buffers = new RecordingBufferSource();

    @Test
    void formedMonitorsDrawTheirReadoutAndUnformedOnesNothing() {
        BlockPos origin = new BlockPos(0, 64, 0);
        BlockPos energy = new BlockPos(1, 65, 0);
        BlockPos flow = new BlockPos(1, 64, 0);
        BlockPos lone = new BlockPos(10, 64, 10);
        // Both monitors face the placing player, on the north side of a 3x3x3 structure.
        game.cube("basic_energy_cell_module", origin, 3, energy, flow);
        game.place("energy_monitor", energy);
        game.place("flow_monitor", flow);
        game.place("energy_monitor", lone);
        // The ticks let the structure form before energy is offered at its origin.
        game.tick(2);
        var input = game.level.getCapability(Capabilities.EnergyStorage.BLOCK, origin, Direction.UP);
        // The capability returns how much it accepted in FE, which its input budget bounds well
        // below Integer.MAX_VALUE.
        int stored = input.receiveEnergy(Integer.MAX_VALUE, false);
        assertTrue(stored > 0);
        // Gives the monitors time to take up the new stored amount and throughput before anything
        // is drawn.
        game.tick(40);

        // Rounds FE stored over FE capacity as a percentage: 500,000 of 10,000,000 gives 100f ×
        // 0.05 = 5.0, so the text would be "5%".
        assertEquals(List.of(Math.round(100f * stored / input.getMaxEnergyStored()) + "%"), draw(energy));
        // The energy monitor draws no icon, so nothing is recorded under the atlas text render
        // type.
        assertEquals(0, iconVertices());

        long rate = ((MonitorBlockEntity) game.level.getBlockEntity(flow)).throughput();
        assertTrue(rate > 0);
        // The number goes through the current NumberDisplayMode, so the test holds whichever mode
        // is active.
        assertEquals(List.of(NumberDisplayMode.current().format(rate) + " AE/t"), draw(flow));
        // The flow monitor's icon is a single quad of 4 vertices.
        assertEquals(4, iconVertices());

        assertEquals(List.of(), draw(lone));
        assertEquals(4, iconVertices(), "only the flow monitor's icon");
    }

    private int iconVertices() {
        return buffers.vertexCount(RenderType.text(InventoryMenu.BLOCK_ATLAS));
    }

    /** What the renderer the client registered for the monitor's type draws for it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<String> draw(BlockPos pos) {
        var monitor = game.level.getBlockEntity(pos);
        // A fresh renderer is created from the registered provider on each call. The raw type lets
        // it take the block entity without naming its generic parameter.
        BlockEntityRenderer renderer = EntityRenderersEvent.RegisterRenderers.providers().get(monitor.getType())
                .create(new BlockEntityRendererProvider.Context());
        var font = Minecraft.getInstance().font;
        // Clearing first means drawnText holds only the strings from this one render.
        font.clearDrawn();
        renderer.render(monitor, 0f, new PoseStack(), buffers, 0, 0);
        // The copy keeps the returned list unchanged by the next clear.
        return List.copyOf(font.drawnText());
    }
}
