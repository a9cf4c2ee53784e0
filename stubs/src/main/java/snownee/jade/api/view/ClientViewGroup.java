// Stand-in for Jade's ClientViewGroup: one group of entries as the client shows them.
package snownee.jade.api.view;

import java.util.List;

public class ClientViewGroup<T> {
    public final List<T> views;

    public ClientViewGroup(List<T> views) {
        this.views = List.copyOf(views);
    }

    @Override
    public String toString() {
        return "ClientViewGroup" + views;
    }
}
