// Stand-in for AE2's mod entry point: registers AE2's own cell component items, which the mod's component catalogue names.
package appeng.core;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod(AppEng.MOD_ID)
public final class AppEng {
    public static final String MOD_ID = "ae2";

    public AppEng(IEventBus modBus, ModContainer container) {
        modBus.addListener((RegisterEvent event) -> {
            for (String size : List.of("1k", "4k", "16k", "64k", "256k")) {
                event.register(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(MOD_ID, "cell_component_" + size),
                        () -> new Item(new Item.Properties()));
            }
        });
    }
}
