package io.github.ralnovex.ae2modularcells;

import io.github.ralnovex.ae2modularcells.api.ModularCellsApi;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;
import io.github.ralnovex.ae2modularcells.common.config.ModularCellConfig;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * NeoForge entry point: sets up the config, server listeners and the
 * {@link AEModularCellsRegistries} registrations.
 */
@Mod(AE2ModularCells.MOD_ID)
public final class AE2ModularCells {
    /**
     * Namespace for every id this mod registers; the registries and the creative tabs also use it
     * to tell this mod's module sets apart from addon ones.
     */
    public static final String MOD_ID = "ae2modularcells";

    /**
     * Constructs the ModID-namespaced identifier.
     *
     * @param path Resource path.
     * @return A combined ResourceLocation with the mod's own ModID.
     */
    public static ResourceLocation makeId(final String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    public AE2ModularCells(final IEventBus modBus, final ModContainer container) {
        // Config is initialised before any listener or registration below is set up.
        ModularCellConfig.init();
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class,
                event -> ModularCellConfig.onServerStarted());
        // Runs once per server tick, after the tick's own work.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class,
                EnergyCellModuleBlockEntity::onServerTick);

        // Register the per-tier blocks/items/block-entities, the Blank Energy Unit and the monitors.
        AEModularCellsRegistries.register(modBus);

        // Attached after the registries, so this listener is added to the mod bus after the
        // registration listeners.
        modBus.addListener(ModularCellsApi::registerLateTiers);
    }
}
