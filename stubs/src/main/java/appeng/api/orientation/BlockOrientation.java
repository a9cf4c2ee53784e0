// Stand-in for AE2's BlockOrientation: a block's facing and spin; blocks here are not rotatable, so only the default exists.
package appeng.api.orientation;

public enum BlockOrientation {
    NORTH_UP
}
