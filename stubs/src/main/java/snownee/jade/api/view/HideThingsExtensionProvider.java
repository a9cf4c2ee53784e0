// Stand-in for Jade's HideThingsExtensionProvider: a server+client provider that shows no groups.
package snownee.jade.api.view;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.Accessor;

public final class HideThingsExtensionProvider<IN, OUT>
        implements IServerExtensionProvider<IN>, IClientExtensionProvider<IN, OUT> {
    private static final HideThingsExtensionProvider<?, ?> INSTANCE = new HideThingsExtensionProvider<>();
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("jade", "hide_things");

    private HideThingsExtensionProvider() {
    }

    @SuppressWarnings("unchecked")
    public static <IN, OUT> HideThingsExtensionProvider<IN, OUT> instance() {
        return (HideThingsExtensionProvider<IN, OUT>) INSTANCE;
    }

    @Override
    public List<ViewGroup<IN>> getGroups(Accessor<?> accessor) {
        return List.of();
    }

    @Override
    public List<ClientViewGroup<OUT>> getClientGroups(Accessor<?> accessor, List<ViewGroup<IN>> groups) {
        return List.of();
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    /** Asked before ordinary providers, so hiding wins. */
    @Override
    public int getDefaultPriority() {
        return -10000;
    }
}
