// Stand-in for AE2's IGridNode: a node on a grid, owned by a host, carrying services.
package appeng.api.networking;

import org.jetbrains.annotations.Nullable;

public interface IGridNode {
    IGrid getGrid();

    Object getOwner();

    @Nullable
    <T> T getService(Class<T> serviceClass);
}
