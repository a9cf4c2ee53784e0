package io.github.ralnovex.ae2modularcells.common.menu;

import appeng.api.inventories.InternalInventory;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantic;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.slot.AppEngSlot;

import io.github.ralnovex.ae2modularcells.AE2ModularCells;
import io.github.ralnovex.ae2modularcells.AEModularCellsRegistries;
import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.ModularCellTiers;
import io.github.ralnovex.ae2modularcells.common.StorageComponents;
import io.github.ralnovex.ae2modularcells.common.block.EnergyCellModuleBlock;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;
import io.github.ralnovex.ae2modularcells.common.logic.StructureStats;
import io.github.ralnovex.ae2modularcells.common.logic.TerminalRows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Menu for the energy module terminal.
 *
 * <p>The component panel is tier-banded: it shows {@link #visibleRows} bands of the structure's
 * terminal rows starting at {@link #rowOffset}. A {@code TITLE} row shows its tier's module block
 * icon in the title column, the following rows show that tier's installed component kinds, one
 * slot per kind.
 *
 * <p>Changing the row offset, the panel height and the selected group are sent from the client as
 * client actions ({@link #ACTION_SET_ROW_OFFSET}, {@link #ACTION_SET_VISIBLE_ROWS},
 * {@link #ACTION_SELECT_GROUP}) and resolved on the server.
 *
 * <p>Writes to a panel slot are translated into installs and removals on the tier's modules via
 * {@link #installInto} and {@link #uninstallFrom}.
 */
public class EnergyModuleTerminalMenu extends AEBaseMenu {

    public static final MenuType<EnergyModuleTerminalMenu> TYPE = MenuTypeBuilder
            .create(EnergyModuleTerminalMenu::new, EnergyCellModuleBlockEntity.class)
            .buildUnregistered(AE2ModularCells.makeId("energy_module_terminal"));

    /** Component-panel dimensions. */
    private static final int SLOTS_PER_ROW = 12;
    private static final int MAX_ROWS = 12;
    /**
     * 12 × 12 = 144 component slots.
     */
    private static final int MAX_SLOT_COUNT = SLOTS_PER_ROW * MAX_ROWS;
    /** Largest count a panel slot reports; larger totals are capped for display. */
    private static final int MAX_REPORTED_COUNT = 64;

    // ===== Client actions =====
    private static final String ACTION_SET_ROW_OFFSET = "setRowOffset";
    private static final String ACTION_SET_VISIBLE_ROWS = "setVisibleRows";
    private static final String ACTION_SELECT_GROUP = "selectGroup";

    /**
     * One component kind of a tier and how many are installed.
     *
     * @param stack component prototype (count 1)
     * @param count total count across the tier's modules
     */
    private record ComponentKind(ItemStack stack, int count) {}

    private final EnergyCellModuleBlockEntity host;
    /** Row shown in each band for the current {@link #rowOffset}. */
    private final TerminalRows.Row[] bandRows = new TerminalRows.Row[MAX_ROWS];
    /** Component kinds per tier id, ordered by magnitude. */
    private final Map<String, List<ComponentKind>> kindsByTier = new HashMap<>();

    private final ModuleComponentInventory moduleComponents = new ModuleComponentInventory();
    private final ModuleTitleInventory moduleTitles = new ModuleTitleInventory();

    /** Offset the window was last filled for (server only). */
    private int lastRefreshedOffset = Integer.MIN_VALUE;

    /** Stats the window was last filled from (server only); {@code null} forces a refill. */
    @Nullable
    private StructureStats lastRefreshedStats;

    // ===== Synced fields =====

    /** Tier id of the structure. */
    @GuiSync(60)
    public String tierId = "";
    /** Number of component kinds per tier, comma-separated in {@link ModularCellTiers#all()} order. */
    @GuiSync(75)
    public String kindSnapshot = "";

    /** Component count of every panel slot, comma-separated. */
    @GuiSync(77)
    public String slotCountSnapshot = "";

    /** Installed component total per tier, comma-separated in {@link ModularCellTiers#all()} order. */
    @GuiSync(76)
    public String assemblySnapshot = "";
    /** Structure side length. */
    @GuiSync(61)
    public int structureSide = 1;
    /** Module count. */
    @GuiSync(62)
    public int totalModules = 1;
    /** Aggregated energy capacity. */
    @GuiSync(63)
    public long totalCapacity;
    /** Aggregated transfer rate. */
    @GuiSync(64)
    public long totalTransferRate;
    /** Aggregated input rate. */
    @GuiSync(65)
    public long totalInputRate;
    /** Currently stored energy. */
    @GuiSync(66)
    public long currentEnergy;
    /** Average input rate of the host. */
    @GuiSync(67)
    public long currentInputRate;
    /** Row shown in band 0; band {@code b} shows row {@code rowOffset + b}. */
    @GuiSync(68)
    public int rowOffset;
    /** Total row count (at least 1). */
    @GuiSync(69)
    public int totalRows = 1;
    /** Bitmask of the tiers present in the structure (see {@link StructureStats#tierBit}). */
    @GuiSync(71)
    public int tierMask;
    /** Number of visible bands, clamped to {@code [4, MAX_ROWS]}. */
    @GuiSync(72)
    public int visibleRows = EnergyModuleSlotSemantics.MIN_ROWS;
    /**
     * The selected group's tier id ({@code ""} = no selection). While set, quick-move only
     * deposits into that group's bands.
     */
    @GuiSync(73)
    public String selectedTier = "";
    /** Module tiers in structure order, one char per module ('a' + tier index, '?' if unknown). */
    @GuiSync(74)
    public String structureSnapshot = "";

    /** Source slot of the running quick-move; it is never its own destination. */
    @Nullable
    private Slot quickMoveSource;

    public EnergyModuleTerminalMenu(int id, Inventory playerInventory, EnergyCellModuleBlockEntity host) {
        // Slot order is component panel (indices 0–143), then title column (144–155), then player
        // inventory. Quick-move indices follow this order.
        super(TYPE, id, playerInventory, host);
        this.host = host;

        // Component panel first, then the title column, then the player inventory.

        for (int band = 0; band < MAX_ROWS; band++) {
            for (int column = 0; column < SLOTS_PER_ROW; column++) {
                addSlot(componentSlot(band, column), EnergyModuleSlotSemantics.componentSemantic(band));
            }
        }
        for (int band = 0; band < MAX_ROWS; band++) {
            addSlot(new AppEngSlot(moduleTitles, band), EnergyModuleSlotSemantics.TITLE_ICON[band]);
        }

        createPlayerInventorySlots(playerInventory);

        registerClientAction(ACTION_SET_ROW_OFFSET, Integer.class, this::setRowOffset);
        registerClientAction(ACTION_SET_VISIBLE_ROWS, Integer.class, this::setVisibleRows);
        registerClientAction(ACTION_SELECT_GROUP, String.class, this::selectGroup);

        if (isServerSide()) {
            // Only the server fills the fields, and the client receives them through the GuiSync
            // fields.
            syncFromHost();
        }
    }

    private AppEngSlot componentSlot(int band, int column) {
        // Bucket index is band * 12 + column, so band 2, column 5 gives bucket 29.
        return new ComponentBucketSlot(band * SLOTS_PER_ROW + column);
    }

    /**
     * Panel slot backed by one component bucket. Stack writes are turned into count deltas that
     * install or remove components on the tier's modules.
     */
    private final class ComponentBucketSlot extends AppEngSlot {
        private final int bucketIndex;

        private ComponentBucketSlot(int bucketIndex) {
            super(moduleComponents, bucketIndex);
            this.bucketIndex = bucketIndex;
            setHideAmount(true); // reported counts are capped at MAX_REPORTED_COUNT
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            if (!super.mayPlace(stack)) return false;
            // A deposit must match the bucket's kind.
            ItemStack current = getItem();
            // An empty bucket accepts any kind that super.mayPlace allows.
            return current.isEmpty() || StorageComponents.isSameKind(current, stack);
        }

        @Override
        public ItemStack safeInsert(ItemStack insert) {
            return safeInsert(insert, insert.getCount());
        }

        /** Installs up to {@code amount} of {@code insert} into the bucket and returns the rest. */
        @Override
        public ItemStack safeInsert(ItemStack insert, int amount) {
            // An empty stack or a non-positive amount returns the input unchanged.
            if (insert.isEmpty() || amount <= 0) return insert;
            // Never more than the stack holds.
            ItemStack toInsert = insert.copyWithCount(Math.min(amount, insert.getCount()));
            ItemStack leftOver = moduleComponents.insertItem(bucketIndex, toInsert, false);
            int moved = toInsert.getCount() - leftOver.getCount();
            // When nothing moved, the same instance is returned.
            if (moved <= 0) return insert;
            setChanged();
            // The remainder is the stack minus what was installed.
            return insert.copyWithCount(insert.getCount() - moved);
        }

        @Override
        public void set(ItemStack stack) {
            if (getMenu().getPlayer().level().isClientSide()) {
                // Client: mirror only, the server drives the real contents.
                moduleComponents.setItemDirect(bucketIndex, stack);
                setChanged();
                return;
            }
            // Server: apply the difference against the bucket's current (capped) count; a stack of
            // another kind is rejected.
            ComponentKind current = moduleComponents.kindAt(bucketIndex);
            // The delta is taken against the capped count the slot shows, not the real total. With
            // 100 installed the slot shows 64, so setting it to 60 removes 4 and leaves 96.
            // Setting it to an empty stack removes only 64.
            int currentCount = current == null ? 0 : Math.min(current.count(), MAX_REPORTED_COUNT);
            int desired = stack.isEmpty() ? 0 : stack.getCount();
            // A stack of a different kind installs and removes nothing.
            if (!stack.isEmpty() && current != null && !StorageComponents.isSameKind(current.stack(), stack)) {
                setChanged();
                return;
            }
            int delta = desired - currentCount;
            if (delta < 0) {
                // Removal goes through uninstallFrom, exact kind first.
                moduleComponents.removeKind(bucketIndex, -delta);
            } else if (delta > 0) {
                ItemStack leftOver = moduleComponents.insertItem(bucketIndex, stack.copyWithCount(delta), false);
                Player player = getMenu().getPlayer();
                // Components that could not be installed go back to the player.
                if (!leftOver.isEmpty() && !player.level().isClientSide() && !player.getInventory().add(leftOver)) {
                    // Whatever does not fit in the player's inventory is dropped at the player.
                    player.drop(leftOver, false);
                }
            }
            setChanged();
        }
    }

    // ===== Accessors =====

    public EnergyCellModuleBlockEntity host() {
        return host;
    }

    public InternalInventory moduleComponents() {
        return moduleComponents;
    }

    public InternalInventory moduleTitles() {
        return moduleTitles;
    }

    public void setRowOffset(int rowOffset) {
        if (!isServerSide()) {
            sendClientAction(ACTION_SET_ROW_OFFSET, rowOffset);
            return;
        }
        // Clamps to [0, totalRows - 1]. With 5 rows, 9 becomes 4 and -3 becomes 0.
        int clamped = Math.max(0, Math.min(rowOffset, Math.max(0, totalRows - 1)));
        if (clamped == this.rowOffset) {
            return;
        }
        this.rowOffset = clamped;
        // The offset is kept, and the refill happens on the next syncFromHost once the core chunk
        // is loaded.
        if (!host.isCoreChunkLoaded()) return; // nothing loaded to resolve the window against
        syncFromHost();
    }

    /**
     * Sets the number of visible bands, clamped to {@code [4, MAX_ROWS]}, and re-clamps the row
     * offset.
     */
    public void setVisibleRows(int visibleRows) {
        if (!isServerSide()) {
            sendClientAction(ACTION_SET_VISIBLE_ROWS, visibleRows);
            return;
        }
        // Clamps to [4, 12], so 2 becomes 4 and 20 becomes 12.
        int clamped = Math.max(EnergyModuleSlotSemantics.MIN_ROWS, Math.min(visibleRows, MAX_ROWS));
        if (clamped == this.visibleRows) {
            return;
        }
        this.visibleRows = clamped;
        // The offset is re-clamped to [0, totalRows - 1] before the refill.
        rowOffset = Math.max(0, Math.min(rowOffset, Math.max(0, totalRows - 1)));
        // Force a refill so the bands match the new height.
        lastRefreshedStats = null;
        // The forced refill waits for a later syncFromHost when the core chunk is not loaded.
        if (!host.isCoreChunkLoaded()) return;
        syncFromHost();
    }

    /**
     * Selects a group, or clears the selection when the same group is selected again. Ids of
     * unknown tiers or tiers not present in the structure are ignored.
     */
    public void selectGroup(String tierId) {
        if (!isServerSide()) {
            sendClientAction(ACTION_SELECT_GROUP, tierId == null ? "" : tierId);
            return;
        }
        String id = tierId == null ? "" : tierId;
        if (!id.isEmpty()) {
            EnergyCellTier tier = ModularCellTiers.byId(id);
            // Unknown tiers, and tiers whose bit is absent from tierMask, leave the selection
            // unchanged.
            if (tier == null || (tierMask & StructureStats.tierBit(tier)) == 0) {
                return;
            }
        }
        selectedTier = selectedTier.equals(id) ? "" : id; // re-select == clear
    }

    // ===== Quick move =====

    @Override
    public ItemStack quickMoveStack(Player player, int idx) {
        // The previous source is saved and restored in finally, so a nested or failing quick-move
        // leaves the outer value intact.
        Slot prev = quickMoveSource;
        // An out-of-range index leaves no source, so no slot is excluded.
        quickMoveSource = idx >= 0 && idx < slots.size() ? slots.get(idx) : null;
        try {
            return super.quickMoveStack(player, idx);
        } finally {
            quickMoveSource = prev;
        }
    }

    @Override
    protected boolean isValidQuickMoveDestination(Slot candidateSlot, ItemStack stackToMove, boolean fromPlayerSide) {
        // The source slot is excluded so a stack never lands back in the slot it came from.
        if (candidateSlot == quickMoveSource) return false;
        if (!super.isValidQuickMoveDestination(candidateSlot, stackToMove, fromPlayerSide)) return false;
        // With a group selected, quick-move only deposits into that group's bands.
        if (selectedTier.isEmpty()) return true;
        SlotSemantic semantic = getSlotSemantic(candidateSlot);
        // Slots without a semantic, or outside the component bands, are not filtered by the
        // selected group.
        if (semantic == null) return true;
        int band = bandOfSemantic(semantic);
        if (band < 0) return true;
        EnergyCellTier bandTier = bandTierAt(band);
        // While a group is selected, blank bands and other tiers' bands are rejected.
        return bandTier != null && bandTier.id().equals(selectedTier);
    }

    /** Inverse of {@link EnergyModuleSlotSemantics#componentSemantic}; {@code -1} for any slot
     *  that is not a band-component slot. */
    private static int bandOfSemantic(SlotSemantic semantic) {
        for (int band = 0; band < MAX_ROWS; band++) {
            if (semantic == EnergyModuleSlotSemantics.componentSemantic(band)) {
                return band;
            }
        }
        return -1;
    }

    // ===== Broadcast =====

    @Override
    public void broadcastChanges() {
        if (isServerSide()) {
            if (!host.isCoreChunkLoaded()) {
                // Core chunk not loaded: keep the last synced state.
                super.broadcastChanges();
                return;
            }
            if (!host.isFormed()) {
                // Structure no longer formed: close the menu.
                if (getPlayer().containerMenu == this) {
                    getPlayer().closeContainer();
                }
                // Returns without broadcasting, since the menu is being closed.
                return;
            }
            syncFromHost();
        }
        super.broadcastChanges();
    }

    /**
     * Recomputes the synced fields from the host (server only). The window is refilled only when
     * the row offset or the structure stats changed.
     */
    private void syncFromHost() {
        StructureStats stats = host.stats();
        tierId = stats.tier().id();
        tierMask = stats.tierMask();
        structureSide = stats.side();
        totalModules = stats.moduleCount();
        totalCapacity = stats.totalCapacity();
        totalTransferRate = stats.totalTransferRate();
        totalInputRate = stats.totalInputRate();
        currentEnergy = host.storedEnergy();
        currentInputRate = host.averageInputRate();

        // Re-clamp the offset so a shrinking structure never leaves the window past the end.
        List<TerminalRows.Row> rows = host.rows();
        // An empty row list still counts as one row, so the offset clamps to 0.
        totalRows = Math.max(1, rows.size());
        rowOffset = Math.max(0, Math.min(rowOffset, Math.max(0, totalRows - 1)));

        // The window is refilled only when the offset or the stats differ. A null
        // lastRefreshedStats never equals the current stats, which is how setVisibleRows forces a
        // refill.
        if (rowOffset != lastRefreshedOffset || !stats.equals(lastRefreshedStats)) {
            fillWindow(rows);
            lastRefreshedOffset = rowOffset;
            lastRefreshedStats = stats;
        }
    }

    /**
     * Fills the bands: band {@code b} shows row {@code rowOffset + b}, blank past the end or
     * beyond {@link #visibleRows}. Component kinds are aggregated once per tier that has
     * non-title rows, then the snapshots are rebuilt.
     */
    private void fillWindow(List<TerminalRows.Row> rows) {
        for (int band = 0; band < MAX_ROWS; band++) {
            int rowIndex = rowOffset + band;
            TerminalRows.Row row = rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
            // Bands at or beyond visibleRows stay blank even when a row exists for them.
            bandRows[band] = band < visibleRows ? row : null;

            TerminalRows.Row visible = bandRows[band];
        }
        kindsByTier.clear();
        for (TerminalRows.Row row : rows) {
            if (row.title()) continue;
            // computeIfAbsent aggregates each tier once, however many non-title rows it has.
            kindsByTier.computeIfAbsent(row.tier().id(), id -> aggregateKinds(row.tier()));
        }
        // The titles are refreshed after bandRows is filled, because they read the new band rows.
        moduleTitles.refresh(bandRows);
        structureSnapshot = buildStructureSnapshot();
        kindSnapshot = buildKindSnapshot();
        assemblySnapshot = buildAssemblySnapshot();
        // The slot counts are built last, from the freshly filled bandRows and kindsByTier.
        slotCountSnapshot = buildSlotCountSnapshot();
    }

    /**
     * Counts the tier's installed components by kind, ordered by magnitude, then by item name.
     */
    private List<ComponentKind> aggregateKinds(EnergyCellTier tier) {
        LinkedHashMap<Item, List<Integer>> kindIndicesByItem = new LinkedHashMap<>();
        ArrayList<ItemStack> kindStacks = new ArrayList<>();
        ArrayList<Integer> kindCounts = new ArrayList<>();
        for (EnergyCellModuleBlockEntity module : host.structureModules()) {
            if (module.tier() != tier) continue;
            InternalInventory inv = module.getInternalInventory();
            for (int i = 0; i < inv.size(); i++) {
                ItemStack stack = inv.getStackInSlot(i);
                if (stack.isEmpty()) continue;
                // Kinds are first grouped by item, then scanned with isSameKind within that item's
                // indices. The indices point into the parallel lists kindStacks and kindCounts.
                List<Integer> kindIndicesOfItem = kindIndicesByItem.computeIfAbsent(stack.getItem(), item -> new ArrayList<>());
                int existing = -1;
                for (int index : kindIndicesOfItem) {
                    if (StorageComponents.isSameKind(kindStacks.get(index), stack)) {
                        existing = index;
                        break;
                    }
                }
                if (existing < 0) {
                    kindIndicesOfItem.add(kindStacks.size());
                    kindStacks.add(stack.copyWithCount(1));
                    // Each non-empty module slot counts as one component, whatever its stack size.
                    kindCounts.add(1);
                } else {
                    kindCounts.set(existing, kindCounts.get(existing) + 1);
                }
            }
        }
        ArrayList<ComponentKind> result = new ArrayList<>(kindStacks.size());
        for (int i = 0; i < kindStacks.size(); i++) {
            result.add(new ComponentKind(kindStacks.get(i), kindCounts.get(i)));
        }
        // Kinds are sorted by ascending magnitude and then by item name. The kind index used by
        // the panel columns and TerminalRows.Row#firstKind refers to this order.
        result.sort(Comparator.comparingLong((ComponentKind kind) -> StorageComponents.magnitudeOf(kind.stack()))
                .thenComparing(kind -> kind.stack().getItem().toString()));
        return result;
    }

    private String buildKindSnapshot() {
        // All tiers, fixed order.
        List<EnergyCellTier> all = ModularCellTiers.all();
        StringBuilder kindSnapshot = new StringBuilder();
        for (int tierIndex = 0; tierIndex < all.size(); tierIndex++) {
            if (tierIndex > 0) kindSnapshot.append(',');
            List<ComponentKind> kinds = kindsByTier.get(all.get(tierIndex).id());
            // One entry per tier in ModularCellTiers.all() order, 0 for tiers without kinds, e.g.
            // "3,0,2".
            kindSnapshot.append(kinds == null ? 0 : kinds.size());
        }
        return kindSnapshot.toString();
    }

    private String buildSlotCountSnapshot() {
        StringBuilder slotCountSnapshot = new StringBuilder();
        for (int band = 0; band < MAX_ROWS; band++) {
            TerminalRows.Row row = bandRows[band];
            // Title and blank bands report 0 for all 12 columns.
            List<ComponentKind> kinds = row == null || row.title() ? null : kindsByTier.get(row.tier().id());
            for (int column = 0; column < SLOTS_PER_ROW; column++) {
                // This yields 144 entries in band-major order, so entry b * 12 + c belongs to band
                // b, column c.
                if (band > 0 || column > 0) slotCountSnapshot.append(',');
                int count = 0;
                if (kinds != null) {
                    int kind = row.firstKind() + column;
                    // This reports the real total, uncapped, unlike getStackInSlot.
                    if (kind >= 0 && kind < kinds.size()) count = kinds.get(kind).count();
                }
                slotCountSnapshot.append(count);
            }
        }
        return slotCountSnapshot.toString();
    }

    private String buildAssemblySnapshot() {
        List<EnergyCellTier> all = ModularCellTiers.all();
        StringBuilder assemblySnapshot = new StringBuilder();
        for (int tierIndex = 0; tierIndex < all.size(); tierIndex++) {
            if (tierIndex > 0) assemblySnapshot.append(',');
            List<ComponentKind> kinds = kindsByTier.get(all.get(tierIndex).id());
            if (kinds == null) {
                assemblySnapshot.append(0);
                continue;
            }
            int used = 0;
            // This is the sum of the tier's kind counts, i.e. its non-empty component slots.
            for (ComponentKind kind : kinds) used += kind.count();
            assemblySnapshot.append(used);
        }
        return assemblySnapshot.toString();
    }

    // ===== Install / uninstall =====

    /** Tier of the row in visual band {@code band}, or null for blank bands. */
    @Nullable
    private EnergyCellTier bandTierAt(int band) {
        TerminalRows.Row row = band < 0 || band >= MAX_ROWS ? null : bandRows[band];
        return row == null ? null : row.tier();
    }

    /** {@code [capacity, used]} component slots across the tier's modules. */
    private int[] tierUsage(EnergyCellTier tier) {
        int modules = 0;
        int used = 0;
        for (EnergyCellModuleBlockEntity module : host.structureModules()) {
            if (module.tier() != tier) continue;
            modules++;
            InternalInventory inv = module.getInternalInventory();
            for (int i = 0; i < inv.size(); i++) {
                if (!inv.getStackInSlot(i).isEmpty()) used++;
            }
        }
        // Capacity counts every module of the tier. For example, 3 modules with 4 component slots
        // each give 12, and used counts their non-empty slots.
        return new int[] { modules * tier.componentSlots(), used };
    }

    /** Spread {@code count} copies of {@code one} over the tier's modules, each copy into the
     *  module with the fewest components that still has a free slot. Stops when no slot is free. */
    private void installInto(EnergyCellTier tier, ItemStack one, int count) {
        // Only modules of this tier receive copies.
        ArrayList<EnergyCellModuleBlockEntity> modules = new ArrayList<>();
        for (EnergyCellModuleBlockEntity module : host.structureModules()) {
            if (module.tier() == tier) modules.add(module);
        }
        for (int i = 0; i < count; i++) {
            EnergyCellModuleBlockEntity best = null;
            int bestUsed = Integer.MAX_VALUE;
            for (EnergyCellModuleBlockEntity module : modules) {
                InternalInventory inv = module.getInternalInventory();
                int used = 0;
                boolean hasFree = false;
                for (int s = 0; s < inv.size(); s++) {
                    if (inv.getStackInSlot(s).isEmpty()) hasFree = true;
                    else used++;
                }
                // The comparison is strict, so a tie goes to the earliest module in structure
                // order. With used counts 2, 1, 1 the second module wins. Modules are rescanned
                // for every copy, so copies spread evenly.
                if (hasFree && used < bestUsed) {
                    bestUsed = used;
                    best = module;
                }
            }
            // Stops once no module of the tier has a free slot.
            if (best == null) return;
            InternalInventory inv = best.getInternalInventory();
            for (int s = 0; s < inv.size(); s++) {
                if (inv.getStackInSlot(s).isEmpty()) {
                    // The stack is copied for each slot, so no two slots share one instance.
                    inv.setItemDirect(s, one.copy());
                    break;
                }
            }
        }
    }

    /**
     * Remove up to {@code count} components of {@code prototype}'s kind from the tier's modules:
     * exact kind first, then any component of the same item.
     */
    private void uninstallFrom(EnergyCellTier tier, ItemStack prototype, int count) {
        int removed = uninstallMatching(tier, prototype, count, true);
        // The fallback matches on the item alone, so it may remove components of the same item
        // whose kind differs from the prototype.
        if (removed < count) uninstallMatching(tier, prototype, count - removed, false);
    }

    private int uninstallMatching(EnergyCellTier tier, ItemStack prototype, int count, boolean exactKind) {
        int removed = 0;
        for (EnergyCellModuleBlockEntity module : host.structureModules()) {
            // Modules are emptied in structure order, earliest slots first.
            if (removed >= count) break;
            if (module.tier() != tier) continue;
            InternalInventory inv = module.getInternalInventory();
            for (int s = 0; s < inv.size() && removed < count; s++) {
                ItemStack stack = inv.getStackInSlot(s);
                if (!stack.isEmpty()
                        && (exactKind ? StorageComponents.isSameKind(stack, prototype)
                                : stack.getItem() == prototype.getItem())) {
                    // Each matching slot is cleared whole, as one component.
                    inv.setItemDirect(s, ItemStack.EMPTY);
                    removed++;
                }
            }
        }
        return removed;
    }

    // ===== Panel inventories =====

    /** Component panel: 12 slots per band, one per component kind of the band's row. Deposits and
     *  removals route through {@link #installInto}/{@link #uninstallFrom}. */
    private final class ModuleComponentInventory implements InternalInventory {
        /** Client-side contents as synced by the menu; the server derives contents from the structure. */
        private final ItemStack[] clientMirror = new ItemStack[MAX_SLOT_COUNT];

        private ModuleComponentInventory() {
            Arrays.fill(clientMirror, ItemStack.EMPTY);
        }

        @Override
        public int size() {
            return MAX_SLOT_COUNT;
        }

        /**
         * Does nothing for blank or title bands, or for columns past the tier's kinds.
         */
        private void removeKind(int bucketIndex, int count) {
            ComponentKind kind = kindAt(bucketIndex);
            TerminalRows.Row row = rowAt(bucketIndex);
            if (kind == null || row == null) return;
            uninstallFrom(row.tier(), kind.stack(), count);
        }

        @Nullable private ComponentKind kindAt(int bucketIndex) {
            TerminalRows.Row row = rowAt(bucketIndex);
            if (row == null || row.title()) return null;
            List<ComponentKind> kinds = kindsByTier.get(row.tier().id());
            if (kinds == null) return null;
            // The kind index is the row's first kind plus the column. Out-of-range indices give no
            // kind.
            int kind = row.firstKind() + columnAt(bucketIndex);
            return kind < 0 || kind >= kinds.size() ? null : kinds.get(kind);
        }

        @Override
        public ItemStack getStackInSlot(int index) {
            if (index < 0 || index >= MAX_SLOT_COUNT) return ItemStack.EMPTY;
            // The client shows only the mirror, which setItemDirect fills from the server sync.
            if (!isServerSide()) {
                // Client: show what the server synced.
                return clientMirror[index];
            }
            ComponentKind kind = kindAt(index);
            // The count is capped at 64 for display, and bucket writes use this capped count as
            // the baseline.
            return kind == null
                    ? ItemStack.EMPTY
                    : kind.stack().copyWithCount(Math.min(kind.count(), MAX_REPORTED_COUNT));
        }

        @Override
        public void setItemDirect(int index, ItemStack stack) {
            // Only the client mirror is writable.
            if (!isServerSide() && index >= 0 && index < MAX_SLOT_COUNT) {
                // On the server this is a no-op, since contents are derived from the modules.
                clientMirror[index] = stack;
            }
        }

        @Override
        public boolean isItemValid(int index, ItemStack stack) {
            // Components only, and only while the band's tier has a free component slot.
            if (!StorageComponents.isComponent(stack)) return false;
            // The band is index / 12, and blank bands accept nothing.
            EnergyCellTier tier = bandTierAt(index / SLOTS_PER_ROW);
            if (tier == null) return false;
            int[] usage = tierUsage(tier);
            // The stack is valid only while used < capacity for the band's tier.
            return usage[1] < usage[0];
        }

        @Override
        public int getSlotLimit(int index) {
            // There is no per-slot limit. The tier's free component slots limit the amount in
            // insertItem instead.
            return Integer.MAX_VALUE;
        }

        @Override
        public ItemStack insertItem(int index, ItemStack stack, boolean simulate) {
            if (stack.isEmpty() || !StorageComponents.isComponent(stack)) return stack;
            TerminalRows.Row row = rowAt(index);
            if (row == null || row.title()) return stack;
            EnergyCellTier tier = row.tier();
            int[] usage = tierUsage(tier);
            // The free space caps the install. With capacity 12, 10 used and a stack of 5, it
            // installs 2 and returns a stack of 3. Because installInto receives at most the free
            // count, every copy finds a slot.
            int space = usage[0] - usage[1];
            if (space <= 0) return stack;
            int amount = Math.min(stack.getCount(), space);
            // A simulated insert reports the same remainder without touching the modules.
            if (!simulate) installInto(tier, stack.copyWithCount(1), amount);
            return amount >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - amount);
        }

        @Override
        public ItemStack extractItem(int index, int amount, boolean simulate) {
            ComponentKind kind = kindAt(index);
            if (kind == null || amount <= 0) return ItemStack.EMPTY;
            // The amount is limited by the real, uncapped kind total.
            int removed = Math.min(amount, kind.count());
            if (removed <= 0) return ItemStack.EMPTY;
            // rowAt is non-null here, because kindAt already resolved a row.
            if (!simulate) uninstallFrom(rowAt(index).tier(), kind.stack(), removed);
            return kind.stack().copyWithCount(removed);
        }

        @Nullable
        private TerminalRows.Row rowAt(int index) {
            if (index < 0 || index >= MAX_SLOT_COUNT) return null;
            // The band is index / 12, so bucket 29 lies in band 2.
            return bandRows[index / SLOTS_PER_ROW];
        }

        private int columnAt(int index) {
            return index % SLOTS_PER_ROW;
        }
    }

    /** Read-only title column: the module block icon of each band's title row, empty otherwise. */
    private final class ModuleTitleInventory implements InternalInventory {
        private final EnergyCellTier[] tiers = new EnergyCellTier[MAX_ROWS];
        /** Client-side titles as synced by the menu; real titles are derived only on the server. */
        private final ItemStack[] clientMirror = new ItemStack[MAX_ROWS];

        private ModuleTitleInventory() {
            Arrays.fill(clientMirror, ItemStack.EMPTY);
        }

        /**
         * Only title rows keep a tier, and every other band shows no icon.
         */
        private void refresh(TerminalRows.Row[] rows) {
            for (int b = 0; b < MAX_ROWS; b++) {
                TerminalRows.Row r = rows[b];
                tiers[b] = r != null && r.title() ? r.tier() : null;
            }
        }

        @Override
        public int size() {
            return MAX_ROWS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            if (slot < 0 || slot >= MAX_ROWS) return ItemStack.EMPTY;
            if (!isServerSide()) return clientMirror[slot];
            EnergyCellTier tier = tiers[slot];
            if (tier == null) return ItemStack.EMPTY;
            // A tier without a registered module block shows an empty slot.
            EnergyCellModuleBlock block = AEModularCellsRegistries.moduleBlock(tier);
            return block == null ? ItemStack.EMPTY : new ItemStack(block.asItem());
        }

        @Override
        public void setItemDirect(int slot, ItemStack stack) {
            if (!isServerSide() && slot >= 0 && slot < MAX_ROWS) clientMirror[slot] = stack;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // The title column never accepts items.
            return false;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY; // display-only
        }
    }
    /**
     * Module tiers in structure order, one char per module: {@code 'a'} plus the tier's index in
     * {@link ModularCellTiers}, {@code '?'} for a module without tier.
     */
    private String buildStructureSnapshot() {
        EnergyCellTier[] tiers = host.moduleTiersInOrder();
        StringBuilder sb = new StringBuilder(tiers.length);
        // A tier at index 2 gives 'c', and a module without tier gives '?'.
        for (EnergyCellTier t : tiers) sb.append(t == null ? '?' : (char) ('a' + ModularCellTiers.indexOf(t)));
        return sb.toString();
    }
}
