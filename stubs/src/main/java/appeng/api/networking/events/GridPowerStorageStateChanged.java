// Stand-in for AE2's GridPowerStorageStateChanged: a power storage became able to provide or to take power.
package appeng.api.networking.events;

import appeng.api.networking.energy.IAEPowerStorage;

public class GridPowerStorageStateChanged extends GridEvent {
    public final IAEPowerStorage storage;
    public final PowerEventType type;

    public GridPowerStorageStateChanged(IAEPowerStorage storage, PowerEventType type) {
        this.storage = storage;
        this.type = type;
    }

    public enum PowerEventType {
        /** The buffer crossed empty: it can (again) provide power, or no longer can. */
        PROVIDE_POWER,
        /** The buffer crossed full: it can (again) take power, or no longer can. */
        REQUEST_POWER
    }
}
