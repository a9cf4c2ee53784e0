/*
 * Collects this mod's deferred registers for blocks, items, block entities, menus and creative
 * tabs, and fills them during class initialization: built-in tier module sets go through
 * ModularCellsApi, and the two monitors and the blank unit are declared here directly. The static
 * fields and the static block run in text order, so the registers exist before anything is queued
 * on them. register(IEventBus) then attaches every register to the mod bus and adds listeners for
 * the optional Extensions tab and for capabilities. The per-tier lookups scan
 * ModularCellsApi.allModuleBlockSets() on each call, so tiers added by addons resolve the same way
 * as built-in ones.
 */
package io.github.ralnovex.ae2modularcells;

import appeng.api.AECapabilities;
import appeng.blockentity.AEBaseBlockEntity;

import io.github.ralnovex.ae2modularcells.api.ModularCellsApi;
import io.github.ralnovex.ae2modularcells.api.ModuleBlockSet;
import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.ModularCellTiers;
import io.github.ralnovex.ae2modularcells.common.block.BlankEnergyUnitBlock;
import io.github.ralnovex.ae2modularcells.common.block.EnergyCellModuleBlock;
import io.github.ralnovex.ae2modularcells.common.block.MonitorBlock;
import io.github.ralnovex.ae2modularcells.common.block.entity.BlankEnergyUnitBlockEntity;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;
import io.github.ralnovex.ae2modularcells.common.block.entity.MonitorBlockEntity;
import io.github.ralnovex.ae2modularcells.common.menu.EnergyModuleTerminalMenu;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static state and cannot be instantiated; its static initializer runs the first time
 * the class is touched, such as when the mod constructor calls register.
 */
public final class AEModularCellsRegistries {

    /**
     * Each register here only queues entries; nothing reaches the game registries until
     * register(IEventBus) attaches these registers to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(AE2ModularCells.MOD_ID);
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(AE2ModularCells.MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, AE2ModularCells.MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, AE2ModularCells.MOD_ID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, AE2ModularCells.MOD_ID);

    /** The built-in energy-cell tiers, keyed by tier id. */
    private static final Map<String, EnergyCellTier> BUILT_IN_TIERS =
            ModularCellTiers.builtIn();

    /**
     * The supplier runs only when the menu registry is populated, so EnergyModuleTerminalMenu.TYPE
     * is read at that point, not during class initialization.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<EnergyModuleTerminalMenu>> MENU_ENERGY_MODULE_TERMINAL =
            MENUS.register("energy_module_terminal", () -> EnergyModuleTerminalMenu.TYPE);

    /**
     * Main tab listing this mod's own tier module items, sourced from
     * {@link ModularCellsApi#allModuleBlockSets()}, plus the blank unit and both monitors.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB =
            CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.ae2modularcells"))
                    .icon(() -> new ItemStack(moduleItem(ModularCellTiers.BASIC.get())))
                    .displayItems((params, output) -> {
                        // Only sets whose id namespace is this mod's id are listed here; sets from
                        // other namespaces go to the Extensions tab.
                        for (final ModuleBlockSet set : ModularCellsApi.allModuleBlockSets()) {
                            if (AE2ModularCells.MOD_ID.equals(set.id().getNamespace())) {
                                output.accept(set.item());
                            }
                        }
                        // The qualified names allow these fields to be referenced before their
                        // declarations; the lambda runs only when the tab is displayed, after
                        // class initialization has set them.
                        output.accept(AEModularCellsRegistries.BLANK_ENERGY_UNIT_ITEM.get());
                        output.accept(AEModularCellsRegistries.ENERGY_MONITOR_ITEM.get());
                        output.accept(AEModularCellsRegistries.FLOW_MONITOR_ITEM.get());
                    })
                    .build());

    /**
     * Hardness 2.5 and blast resistance 6.0; without the correct tool the block drops nothing. The
     * monitors use the same values through monitorProperties().
     */
    public static final DeferredBlock<BlankEnergyUnitBlock> BLANK_ENERGY_UNIT =
            BLOCKS.register("blank_energy_unit", () -> new BlankEnergyUnitBlock(BlockBehaviour.Properties.of()
                    .strength(2.5f, 6.0f)
                    .requiresCorrectToolForDrops()));
    /**
     * The item shares the block's registry name, so both are "blank_energy_unit".
     */
    public static final DeferredItem<BlockItem> BLANK_ENERGY_UNIT_ITEM =
            ITEMS.registerSimpleBlockItem("blank_energy_unit", BLANK_ENERGY_UNIT);

    /**
     * Extensions tab listing any external (addon) tier module items. Registered only when at least
     * one external tier is present - see {@link #register(IEventBus)}.
     */
    private static final CreativeModeTab EXTENSIONS_TAB = CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.ae2modularcells.extensions"))
            .icon(() -> new ItemStack(externalSets().stream()
                    .findFirst()
                    .map(ModuleBlockSet::item)
                    .orElse(BLANK_ENERGY_UNIT_ITEM.get())))
            .displayItems((params, output) -> {
                // The external list is rebuilt on every display, as it is for the icon above,
                // which falls back to the blank unit item when no external set exists.
                for (final ModuleBlockSet set : externalSets()) {
                    output.accept(set.item());
                }
            })
            .build();

    /** Module block sets registered outside this mod's namespace. */
    private static List<ModuleBlockSet> externalSets() {
        // A set counts as external when its id namespace differs from the mod id; for example, an
        // id in namespace "otheraddon" passes the filter, while one in "ae2modularcells" does not.
        return ModularCellsApi.allModuleBlockSets().stream()
                .filter(set -> !AE2ModularCells.MOD_ID.equals(set.id().getNamespace()))
                .toList();
    }

    /**
     * The supplier runs at block-entity registration, after blocks are registered, so
     * BLANK_ENERGY_UNIT.get() inside it already resolves.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BlankEnergyUnitBlockEntity>> BLANK_ENERGY_UNIT_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("blank_energy_unit", () -> createBlankEnergyUnitBlockEntityType(BLANK_ENERGY_UNIT));

    /**
     * Both monitors share one block class; the Kind argument is the only difference between them.
     */
    public static final DeferredBlock<MonitorBlock> ENERGY_MONITOR =
            BLOCKS.register("energy_monitor", () -> new MonitorBlock(MonitorBlock.Kind.ENERGY, monitorProperties()));
    public static final DeferredBlock<MonitorBlock> FLOW_MONITOR =
            BLOCKS.register("flow_monitor", () -> new MonitorBlock(MonitorBlock.Kind.FLOW, monitorProperties()));
    public static final DeferredItem<BlockItem> ENERGY_MONITOR_ITEM =
            ITEMS.registerSimpleBlockItem("energy_monitor", ENERGY_MONITOR);
    public static final DeferredItem<BlockItem> FLOW_MONITOR_ITEM =
            ITEMS.registerSimpleBlockItem("flow_monitor", FLOW_MONITOR);

    /**
     * Keys are compared by identity, so lookups must pass the same ENERGY_MONITOR or FLOW_MONITOR
     * constant, not another holder that refers to the same block.
     */
    private static final Map<DeferredBlock<MonitorBlock>, DeferredHolder<BlockEntityType<?>, BlockEntityType<MonitorBlockEntity>>> MONITOR_BLOCK_ENTITIES = new IdentityHashMap<>();

    static {
        // Register the module block set of each built-in tier under its block name.
        for (final Map.Entry<String, EnergyCellTier> entry : BUILT_IN_TIERS.entrySet()) {
            // Passing this mod's registers places every built-in module block, item and block
            // entity in this mod's namespace, named from the tier id through blockName.
            ModularCellsApi.registerEnergyCellModule(BLOCKS, ITEMS, BLOCK_ENTITIES,
                    entry.getValue(), ModularCellsApi.blockName(entry.getKey()));
        }

        // Each monitor's block entity type is registered under the block's own path, for example
        // "energy_monitor".
        for (final DeferredBlock<MonitorBlock> monitor : List.of(ENERGY_MONITOR, FLOW_MONITOR)) {
            MONITOR_BLOCK_ENTITIES.put(monitor, BLOCK_ENTITIES.register(monitor.getId().getPath(),
                    () -> createMonitorBlockEntityType(monitor)));
        }
    }

    public static BlockEntityType<MonitorBlockEntity> monitorBlockEntity(
            final DeferredBlock<MonitorBlock> block) {
        // Only the two monitor constants have entries; any other key yields null from the map and
        // this call throws NullPointerException. It also requires block-entity registration to
        // have run.
        return MONITOR_BLOCK_ENTITIES.get(block).get();
    }


    private AEModularCellsRegistries() {
    }

    /**
     * The factory lambda must pass the type to each new entity, but the type does not exist until
     * build returns; the AtomicReference closes that loop. The factory is only called when
     * entities are created, after setPlain has stored the type.
     */
    private static BlockEntityType<BlankEnergyUnitBlockEntity> createBlankEnergyUnitBlockEntityType(final DeferredBlock<BlankEnergyUnitBlock> block) {
        final AtomicReference<BlockEntityType<BlankEnergyUnitBlockEntity>> holder = new AtomicReference<>();
        final BlockEntityType<BlankEnergyUnitBlockEntity> type = BlockEntityType.Builder.of(
                (pos, state) -> new BlankEnergyUnitBlockEntity(holder.get(), pos, state),
                block.get()).build(null);
        holder.setPlain(type);
        // Links the block to this type so the block can create its entity; the two null arguments
        // are passed as given.
        block.get().setBlockEntity(BlankEnergyUnitBlockEntity.class,
                type, null, null);
        return type;
    }

    /** Delegates to {@link ModularCellsApi#blockName(EnergyCellTier)}. */
    public static String blockName(final EnergyCellTier tier) {
        return ModularCellsApi.blockName(tier);
    }

    /**
     * Delegates to ModularCellsApi.blockName(String), the same naming used in the static block
     * above.
     */
    public static String blockName(final String tierId) {
        return ModularCellsApi.blockName(tierId);
    }

    /**
     * Same self-reference pattern as the blank unit, but the block receives the type through
     * setBlockEntityType.
     */
    private static BlockEntityType<MonitorBlockEntity> createMonitorBlockEntityType(final DeferredBlock<MonitorBlock> block) {
        final AtomicReference<BlockEntityType<MonitorBlockEntity>> holder = new AtomicReference<>();
        final BlockEntityType<MonitorBlockEntity> type = BlockEntityType.Builder.of(
                (pos, state) -> new MonitorBlockEntity(holder.get(), pos, state),
                block.get()).build(null);
        holder.setPlain(type);
        block.get().setBlockEntityType(type);
        return type;
    }

    /**
     * The registered module block set for {@code tier}, or {@code null} if none is registered.
     *
     * <p>Looked up in {@link ModularCellsApi#allModuleBlockSets()}, so addon tiers resolve here
     * like built-in ones.</p>
     */
    @Nullable
    public static ModuleBlockSet moduleBlockSet(final EnergyCellTier tier) {
        // Tiers are compared by reference, and the scan stops at the first match, so if two sets
        // share one tier the first in iteration order wins. This is a linear scan on every call.
        for (final ModuleBlockSet set : ModularCellsApi.allModuleBlockSets()) {
            if (set.tier() == tier) {
                return set;
            }
        }
        return null;
    }

    // Per-tier block/item/block-entity lookups, routed through {@link #moduleBlockSet}; they
    // return {@code null} when the tier has no registered module set.

    @Nullable
    public static EnergyCellModuleBlock moduleBlock(final EnergyCellTier tier) {
        // Each of these three lookups passes a missing set through as null rather than throwing.
        final ModuleBlockSet set = moduleBlockSet(tier);
        return set == null ? null : set.block();
    }

    @Nullable
    public static BlockItem moduleItem(final EnergyCellTier tier) {
        final ModuleBlockSet set = moduleBlockSet(tier);
        return set == null ? null : set.item();
    }

    @Nullable
    public static BlockEntityType<EnergyCellModuleBlockEntity> moduleBlockEntity(
            final EnergyCellTier tier) {
        final ModuleBlockSet set = moduleBlockSet(tier);
        return set == null ? null : set.blockEntity();
    }

    public static void register(final IEventBus modBus) {
        // Tiers are registered on the bus before the deferred registers are attached.
        ModularCellTiers.register(modBus);

        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        CREATIVE_TABS.register(modBus);

        // Register the Extensions tab ONLY when at least one external (addon) tier is present.
        modBus.addListener((RegisterEvent event) -> {
            if (event.getRegistryKey().equals(Registries.CREATIVE_MODE_TAB)
                    && !externalSets().isEmpty()) {
                event.register(Registries.CREATIVE_MODE_TAB,
                        AE2ModularCells.makeId("extensions"), () -> EXTENSIONS_TAB);
            }
        });
        // Capability registration scans all sets when its event fires, so addon sets registered
        // earlier are covered too.
        modBus.addListener(AEModularCellsRegistries::registerCapabilities);
    }

    private static void registerCapabilities(final RegisterCapabilitiesEvent event) {
        // Every set, built-in or addon, gets three capabilities: per-side FE storage from
        // getFeInput, the component item handler, and an AE2 in-world grid node host that is the
        // block entity itself.
        for (final ModuleBlockSet set : ModularCellsApi.allModuleBlockSets()) {
            final BlockEntityType<EnergyCellModuleBlockEntity> type = set.blockEntity();
            // Pairs the block entity type with its item in AE2's block-entity registry.
            AEBaseBlockEntity.registerBlockEntityItem(type, set.item());
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type,
                    (blockEntity, side) -> blockEntity.getFeInput(side));
            event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, type,
                    (blockEntity, side) -> blockEntity.componentItemHandler());
            event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, type,
                    (blockEntity, context) -> blockEntity);
        }

        // Monitors and the blank unit are paired with their items here; the blank unit gets no
        // capability in this method.
        AEBaseBlockEntity.registerBlockEntityItem(monitorBlockEntity(ENERGY_MONITOR), ENERGY_MONITOR_ITEM.get());
        AEBaseBlockEntity.registerBlockEntityItem(monitorBlockEntity(FLOW_MONITOR), FLOW_MONITOR_ITEM.get());
        AEBaseBlockEntity.registerBlockEntityItem(
                BLANK_ENERGY_UNIT_BLOCK_ENTITY.get(), BLANK_ENERGY_UNIT_ITEM.get());

        // Monitors expose an FE input capability.
        for (final DeferredHolder<BlockEntityType<?>, BlockEntityType<MonitorBlockEntity>> type : MONITOR_BLOCK_ENTITIES.values()) {
            // Monitors expose only FE storage, taken per side from getFeInput.
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type.get(),
                    (blockEntity, side) -> blockEntity.getFeInput(side));
        }
    }

    private static BlockBehaviour.Properties monitorProperties() {
        // Properties.of() creates a new object on each call, so the two monitors never share a
        // mutable Properties instance.
        return BlockBehaviour.Properties.of()
                .strength(2.5f, 6.0f)
                .requiresCorrectToolForDrops();
    }
}
