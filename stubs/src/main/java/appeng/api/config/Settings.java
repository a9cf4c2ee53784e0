// Stand-in for AE2's Settings: the setting constants the mod uses.
package appeng.api.config;

public final class Settings {
    public static final Setting<TerminalStyle> TERMINAL_STYLE = new Setting<>("terminal_style", TerminalStyle.class);

    private Settings() {
    }
}
