/*
 * Answers Jade's item-storage queries with empty lists on both the server and the client side. The
 * Jade plugin registers it for module block entities in place of a real item view. One shared
 * instance is served to both registrations.
 */
package io.github.ralnovex.ae2modularcells.integration.jade;

import io.github.ralnovex.ae2modularcells.AE2ModularCells;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import snownee.jade.api.Accessor;
import snownee.jade.api.view.ClientViewGroup;
import snownee.jade.api.view.IClientExtensionProvider;
import snownee.jade.api.view.IServerExtensionProvider;
import snownee.jade.api.view.ItemView;
import snownee.jade.api.view.ViewGroup;

/** Hides Jade's item storage group by providing no groups. */
public final class HideItemStorageProvider
        implements IServerExtensionProvider<ItemStack>, IClientExtensionProvider<ItemStack, ItemView> {

    /**
     * This single instance is handed to both the server and client registrations, so both sides
     * use one object.
     */
    private static final HideItemStorageProvider INSTANCE = new HideItemStorageProvider();

    public static HideItemStorageProvider instance() {
        return INSTANCE;
    }

    @Override
    public List<ViewGroup<ItemStack>> getGroups(Accessor<?> accessor) {
        // With no groups returned, the server has no item data to send for the block.
        return List.of();
    }

    @Override
    public List<ClientViewGroup<ItemView>> getClientGroups(Accessor<?> accessor,
            List<ViewGroup<ItemStack>> groups) {
        // The groups passed in are ignored, and every call yields an empty client view.
        return List.of();
    }

    @Override
    public int getDefaultPriority() {
        return 0;
    }

    @Override
    public ResourceLocation getUid() {
        // The uid is built in the mod's namespace, which keeps it apart from Jade's own providers.
        return AE2ModularCells.makeId("hide_item_storage");
    }
}
