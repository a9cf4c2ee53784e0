// Stand-in for AE2's IGridMultiblock: node service that lists the nodes of one multiblock.
package appeng.api.networking;

import java.util.Iterator;

@FunctionalInterface
public interface IGridMultiblock {
    Iterator<IGridNode> getMultiblockNodes();
}
