// Stand-in for AE2's SettingsFrom: why a block entity's settings are exported.
package appeng.util;

public enum SettingsFrom {
    DISMANTLE_ITEM
}
