// Stand-in for Jade's IWailaCommonRegistration: server-side storage providers by target class.
package snownee.jade.api;

import net.minecraft.world.item.ItemStack;

import snownee.jade.api.view.EnergyView;
import snownee.jade.api.view.IServerExtensionProvider;

public interface IWailaCommonRegistration {
    void registerEnergyStorage(IServerExtensionProvider<EnergyView> provider, Class<?> target);

    void registerItemStorage(IServerExtensionProvider<ItemStack> provider, Class<?> target);
}
