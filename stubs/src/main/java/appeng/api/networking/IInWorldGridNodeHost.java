// Stand-in for AE2's IInWorldGridNodeHost: a block entity that offers grid nodes on its sides.
package appeng.api.networking;

public interface IInWorldGridNodeHost {
}
