// Stand-in for AE2's Grid: a plain grid that keeps every event posted to it.
package appeng.me;

import java.util.ArrayList;
import java.util.List;

import appeng.api.networking.IGrid;
import appeng.api.networking.events.GridEvent;

public final class Grid implements IGrid {
    private final List<GridEvent> events = new ArrayList<>();

    @Override
    public <T extends GridEvent> T postEvent(T event) {
        this.events.add(event);
        return event;
    }
}
