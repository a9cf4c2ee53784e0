// Stand-in for AE2's IManagedGridNode: a host's handle on its grid node (services, flags, sides, readiness).
package appeng.api.networking;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public interface IManagedGridNode {
    <T> IManagedGridNode addService(Class<T> serviceClass, T service);

    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setExposedOnSides(Set<Direction> directions);

    /** Runs the action with the node's grid when the node exists; returns whether it ran. */
    boolean ifPresent(Consumer<IGrid> action);

    boolean isReady();

    @Nullable
    IGridNode getNode();
}
