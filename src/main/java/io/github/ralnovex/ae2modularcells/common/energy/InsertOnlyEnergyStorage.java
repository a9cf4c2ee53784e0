/*
 * Wraps another FE storage so that energy only flows in. Receives with a positive amount go to the
 * delegate, while extraction and the extract flag are fixed at 0 and false. Capacity and the
 * receive flag are passed through from the delegate.
 */
package io.github.ralnovex.ae2modularcells.common.energy;

import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * 单向 FE 电力容器：只入不出。
 *
 * <p>{@link #extractEnergy} 固定返回 0、{@link #canExtract} 为 false——外部机器从它抽不出电。
 */
public final class InsertOnlyEnergyStorage implements IEnergyStorage {

    private final IEnergyStorage delegate;

    public InsertOnlyEnergyStorage(IEnergyStorage delegate) {
        this.delegate = delegate;
    }

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate) {
        // A zero or negative request returns 0 here, so the delegate is never asked with a
        // non-positive amount.
        if (maxReceive <= 0) return 0;
        return delegate.receiveEnergy(maxReceive, simulate);
    }

    @Override
    public int extractEnergy(int maxExtract, boolean simulate) {
        return 0;
    }

    @Override
    public int getEnergyStored() {
        // 持电固定报告为 0。
        return 0;
    }

    @Override
    public int getMaxEnergyStored() {
        // Capacity still comes from the delegate, so callers see a storage of full size that
        // always reads as empty.
        return delegate.getMaxEnergyStored();
    }

    @Override
    public boolean canExtract() {
        return false;
    }

    @Override
    public boolean canReceive() {
        return delegate.canReceive();
    }
}
