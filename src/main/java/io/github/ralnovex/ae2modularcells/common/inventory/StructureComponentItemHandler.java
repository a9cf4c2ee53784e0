/*
 * Presents the component slots of every module in the host's structure as one flat item handler. A
 * flat slot index is looked up in a cached array of (module, local slot) pairs, built in the order
 * host.structureModules() returns the modules. Reads, inserts and validity checks are then
 * forwarded to that module, extraction yields nothing, and every slot reports a limit of one. The
 * cache is keyed on the identity of the returned list: the same instance reuses the old map even
 * if its contents or slot counts have changed.
 */
package io.github.ralnovex.ae2modularcells.common.inventory;

import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * 把整个多方块结构的所有元件槽拍平成一个只入不出的物品处理器。
 */
public final class StructureComponentItemHandler implements IItemHandler {

    private final EnergyCellModuleBlockEntity host;

    /**
     * The list instance the cached map was built from, compared by reference in flattened().
     */
    @Nullable
    private List<EnergyCellModuleBlockEntity> mappedModules;
    /**
     * Cached table from flat index to module and local slot; null until first use.
     */
    @Nullable
    private Located[] mappedSlots;

    public StructureComponentItemHandler(EnergyCellModuleBlockEntity host) {
        this.host = host;
    }

    private List<EnergyCellModuleBlockEntity> modules() {
        return host.structureModules();
    }

    /**
     * One flat slot resolved to its owning module and that module's own slot index.
     */
    private record Located(EnergyCellModuleBlockEntity module, int localSlot) {
    }

    /** 拍平槽位 → (模块, 模块内槽位)；越界或负 → null。 */
    private Located locate(int flatSlot) {
        // Negative indexes are rejected before the array access, like indexes past the end, so
        // both map to null.
        if (flatSlot < 0) {
            return null;
        }
        Located[] map = flattened();
        return flatSlot < map.length ? map[flatSlot] : null;
    }

    private Located[] flattened() {
        List<EnergyCellModuleBlockEntity> modules = modules();
        if (mappedSlots != null && mappedModules == modules) {
            return mappedSlots;
        }
        // Two passes: first sum the slot counts to size the array exactly, then fill it in module
        // order. For example, modules with 3 and 2 slots give flat 0–2 → first module 0–2 and flat
        // 3–4 → second module 0–1.
        int total = 0;
        for (EnergyCellModuleBlockEntity module : modules) {
            total += module.componentSlotCount();
        }
        Located[] map = new Located[total];
        int index = 0;
        for (EnergyCellModuleBlockEntity module : modules) {
            for (int local = 0; local < module.componentSlotCount(); local++) {
                map[index++] = new Located(module, local);
            }
        }
        this.mappedModules = modules;
        this.mappedSlots = map;
        return map;
    }

    @Override
    public int getSlots() {
        return flattened().length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        Located located = locate(slot);
        return located == null ? ItemStack.EMPTY : located.module().componentStack(located.localSlot());
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // An empty stack returns EMPTY before any slot lookup.
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        Located located = locate(slot);
        if (located == null) {
            // For an unknown slot the whole stack is returned unchanged, meaning nothing was
            // accepted.
            return stack;
        }
        return located.module().insertComponent(located.localSlot(), stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        // 元件槽不允许经由此处理器取出。
        return ItemStack.EMPTY;
    }

    @Override
    public int getSlotLimit(int slot) {
        // The same limit of 1 is reported for every index, whether or not it maps to a module.
        return 1;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        Located located = locate(slot);
        return located != null && located.module().isComponentSlotAcceptable(located.localSlot(), stack);
    }

    /** 调试：拍平槽位 → "模块坐标#模块内槽位" 描述。 */
    public List<String> describeSlots() {
        // Walks the current module list directly instead of the cache, numbering slots in the same
        // order that flattened() uses.
        ArrayList<String> out = new ArrayList<>();
        int index = 0;
        for (EnergyCellModuleBlockEntity module : modules()) {
            for (int local = 0; local < module.componentSlotCount(); local++) {
                out.add(index++ + " -> " + module.getBlockPos().toShortString() + "#" + local);
            }
        }
        return out;
    }
}
