/*
 * Registers Jade providers that suppress Jade's built-in storage views for this mod's blocks.
 * Energy storage for module and monitor block entities goes to Jade's HideThingsExtensionProvider.
 * Item storage for module block entities goes to HideItemStorageProvider. Each storage kind is
 * registered on both the common and client side, so server data and client rendering agree.
 */
package io.github.ralnovex.ae2modularcells.integration.jade;

import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;
import io.github.ralnovex.ae2modularcells.common.block.entity.MonitorBlockEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.view.HideThingsExtensionProvider;
import snownee.jade.api.view.IClientExtensionProvider;
import snownee.jade.api.view.IServerExtensionProvider;

/** Jade integration. */
@SuppressWarnings("unused")
@WailaPlugin
public final class ModularCellsJadePlugin implements IWailaPlugin {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void register(IWailaCommonRegistration registration) {
        // The raw cast lets the one generic instance be passed where a typed energy provider is
        // expected; the unchecked warning is suppressed for that.
        IServerExtensionProvider hideThings =
                (IServerExtensionProvider) HideThingsExtensionProvider.instance();
        registration.registerEnergyStorage(hideThings, EnergyCellModuleBlockEntity.class);
        registration.registerEnergyStorage(hideThings, MonitorBlockEntity.class);
        // Item storage is hidden only for modules, not monitors, because only modules are
        // registered here.
        registration.registerItemStorage(
                HideItemStorageProvider.instance(), EnergyCellModuleBlockEntity.class);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void registerClient(IWailaClientRegistration registration) {
        // The client side gets the same hiding instance, matching the server registrations above.
        registration.registerEnergyStorageClient(
                (IClientExtensionProvider) HideThingsExtensionProvider.instance());
        registration.registerItemStorageClient(HideItemStorageProvider.instance());
    }
}
