// Stand-in for AE2's GridFlags: flags a grid node can carry.
package appeng.api.networking;

public enum GridFlags {
    MULTIBLOCK,
    REQUIRE_CHANNEL
}
