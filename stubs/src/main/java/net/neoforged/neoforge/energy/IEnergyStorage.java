// Stand-in for NeoForge's IEnergyStorage: a Forge Energy (FE) storage.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    /** @return the energy accepted (or that would be accepted when simulating). */
    int receiveEnergy(int toReceive, boolean simulate);

    /** @return the energy extracted (or that would be extracted when simulating). */
    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
