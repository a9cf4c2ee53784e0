// Stand-in for AE2's TerminalStyle: how tall a terminal screen is (exactly these four).
package appeng.api.config;

public enum TerminalStyle {
    SMALL,
    MEDIUM,
    TALL,
    FULL
}
