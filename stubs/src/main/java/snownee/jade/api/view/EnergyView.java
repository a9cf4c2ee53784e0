// Stand-in for Jade's EnergyView: stored and maximum FE as shown in an energy storage group.
package snownee.jade.api.view;

public class EnergyView {
    public final long current;
    public final long max;

    public EnergyView(long current, long max) {
        this.current = current;
        this.max = max;
    }

    @Override
    public String toString() {
        return current + " / " + max + " FE";
    }
}
