// Stand-in for NeoForge's RegisterCapabilitiesEvent: mod-bus event where block entity capability providers are registered.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    public RegisterCapabilitiesEvent() {
    }

    /** Stores the provider in the capability for that block entity type. */
    public <T, C, BE extends BlockEntity> void registerBlockEntity(final BlockCapability<T, C> capability,
            final BlockEntityType<BE> type, final ICapabilityProvider<? super BE, C, T> provider) {
        capability.addProvider(type, provider);
    }
}
