// Stand-in for Jade's ViewGroup: one group of server-side storage entries.
package snownee.jade.api.view;

import java.util.List;

public class ViewGroup<T> {
    public final List<T> views;

    public ViewGroup(List<T> views) {
        this.views = List.copyOf(views);
    }

    @Override
    public String toString() {
        return "ViewGroup" + views;
    }
}
