// Stand-in for AE2's Actionable: whether an operation really happens (MODULATE) or is only tried (SIMULATE).
package appeng.api.config;

public enum Actionable {
    MODULATE,
    SIMULATE
}
