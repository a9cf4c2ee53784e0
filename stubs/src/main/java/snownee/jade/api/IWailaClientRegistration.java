// Stand-in for Jade's IWailaClientRegistration: client-side storage views, paired with server providers by uid.
package snownee.jade.api;

import net.minecraft.world.item.ItemStack;

import snownee.jade.api.view.EnergyView;
import snownee.jade.api.view.IClientExtensionProvider;
import snownee.jade.api.view.ItemView;

public interface IWailaClientRegistration {
    void registerEnergyStorageClient(IClientExtensionProvider<EnergyView, EnergyView> provider);

    void registerItemStorageClient(IClientExtensionProvider<ItemStack, ItemView> provider);
}
