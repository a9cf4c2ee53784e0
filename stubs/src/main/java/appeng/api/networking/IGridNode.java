// Stand-in for AE2's IGridNode: a node on a grid, owned by a host, carrying services.
package appeng.api.networking;

public interface IGridNode {
}
