// Stand-in for AE2's IGrid: the grid a node belongs to; receives grid events.
package appeng.api.networking;

import appeng.api.networking.events.GridEvent;

public interface IGrid {
    <T extends GridEvent> T postEvent(T event);
}
