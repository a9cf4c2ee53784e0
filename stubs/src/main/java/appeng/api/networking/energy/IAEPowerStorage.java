// Stand-in for AE2's IAEPowerStorage: an AE energy buffer the grid can insert into and extract from.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

public interface IAEPowerStorage {
    /** Returns the amount that did not fit. */
    double injectAEPower(double amt, Actionable mode);

    /** Returns the amount extracted. */
    double extractAEPower(double amt, Actionable mode, PowerMultiplier usePowerMultiplier);

    double getAEMaxPower();

    double getAECurrentPower();

    /** Whether the grid may use this storage. */
    boolean isAEPublicPowerStorage();
}
