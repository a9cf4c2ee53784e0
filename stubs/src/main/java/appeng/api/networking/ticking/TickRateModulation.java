// Stand-in for AE2's TickRateModulation: what a ticked service wants next (only "keep the rate" is used).
package appeng.api.networking.ticking;

public enum TickRateModulation {
    SAME
}
