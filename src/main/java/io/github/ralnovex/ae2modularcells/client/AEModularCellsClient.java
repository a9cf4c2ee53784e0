/*
 * Client-only mod entry point whose constructor just subscribes four listeners on the mod event
 * bus. Each listener runs when its NeoForge client event fires: one registers the energy module
 * terminal screen, one swaps in connected baked models, one binds block entity renderers for the
 * energy and flow monitors, and one sets the tint colors for those two monitor blocks.
 */
package io.github.ralnovex.ae2modularcells.client;

import appeng.api.util.AEColor;
import appeng.client.gui.style.StyleManager;

import io.github.ralnovex.ae2modularcells.AE2ModularCells;
import io.github.ralnovex.ae2modularcells.AEModularCellsRegistries;
import io.github.ralnovex.ae2modularcells.client.gui.EnergyModuleTerminalScreen;
import io.github.ralnovex.ae2modularcells.client.render.ConnectedModuleBakedModel;
import io.github.ralnovex.ae2modularcells.client.render.MonitorRenderer;
import io.github.ralnovex.ae2modularcells.common.menu.EnergyModuleTerminalMenu;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@Mod(value = AE2ModularCells.MOD_ID, dist = Dist.CLIENT)
public final class AEModularCellsClient {

    /**
     * Classpath path of the style document that every terminal screen is built with.
     */
    private static final String STYLE_DOC = "/screens/ae2modularcells/energy_module_terminal.json";

    public AEModularCellsClient(IEventBus modBus, ModContainer modContainer) {
        modBus.addListener(this::registerScreens);
        modBus.addListener(this::installConnectedModels);
        modBus.addListener(this::registerRenderers);
        modBus.addListener(this::registerBlockColors);
    }

    /** Tint indices 1 to 3 take the transparent color's variants; every other index stays untinted. */
    private void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // The color is fixed to TRANSPARENT and the lambda ignores state, level and pos, so both
        // monitor blocks get the same tint at every position.
        AEColor color = AEColor.TRANSPARENT;
        event.register(
                (state, level, pos, tintIndex) -> switch (tintIndex) {
                    case 1 -> color.blackVariant;
                    case 2 -> color.mediumVariant;
                    case 3 -> color.whiteVariant;
                    default -> -1;
                },
                AEModularCellsRegistries.ENERGY_MONITOR.get(),
                AEModularCellsRegistries.FLOW_MONITOR.get());
    }

    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Both monitor block entity types use the same MonitorRenderer class; monitorBlockEntity
        // looks up each type from its monitor block holder.
        event.registerBlockEntityRenderer(
                AEModularCellsRegistries.monitorBlockEntity(AEModularCellsRegistries.ENERGY_MONITOR),
                MonitorRenderer::new);
        event.registerBlockEntityRenderer(
                AEModularCellsRegistries.monitorBlockEntity(AEModularCellsRegistries.FLOW_MONITOR),
                MonitorRenderer::new);
    }

    private void registerScreens(RegisterMenuScreensEvent event) {
        event.register(
                AEModularCellsRegistries.MENU_ENERGY_MODULE_TERMINAL.get(),
                new MenuScreens.ScreenConstructor<EnergyModuleTerminalMenu, EnergyModuleTerminalScreen>() {
                    @Override
                    public EnergyModuleTerminalScreen create(
                            EnergyModuleTerminalMenu menu,
                            Inventory playerInventory,
                            Component title) {
                        // The style is loaded inside create, so this runs each time a terminal
                        // screen is opened, not once when the screen is registered.
                        var style = StyleManager.loadStyleDoc(STYLE_DOC);
                        return new EnergyModuleTerminalScreen(menu, playerInventory, title, style);
                    }
                });
    }

    private void installConnectedModels(ModelEvent.ModifyBakingResult event) {
        // ModifyBakingResult fires after models are baked, so install gets the finished baking
        // result to change.
        ConnectedModuleBakedModel.install(event);
    }
}
