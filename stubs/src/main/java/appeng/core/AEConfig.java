// Stand-in for AE2's client config: terminal style and screen margin, kept in memory.
package appeng.core;

import appeng.api.config.TerminalStyle;

public final class AEConfig {
    private static final AEConfig INSTANCE = new AEConfig();

    private TerminalStyle terminalStyle = TerminalStyle.TALL;
    private int terminalMargin = 25;

    private AEConfig() {
    }

    public static AEConfig instance() {
        return INSTANCE;
    }

    public TerminalStyle getTerminalStyle() {
        return terminalStyle;
    }

    public void setTerminalStyle(TerminalStyle style) {
        this.terminalStyle = style;
    }

    /** Space kept free above and below a terminal screen, in GUI pixels. */
    public int getTerminalMargin() {
        return terminalMargin;
    }
}
