// Stand-in for AE2's PowerMultiplier: scales AE amounts on extraction (no AE2 config here, so it is 1).
package appeng.api.config;

public enum PowerMultiplier {
    ONE(1.0);

    public final double multiplier;

    PowerMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public double multiply(double amount) {
        return amount * this.multiplier;
    }

    public double divide(double amount) {
        return amount / this.multiplier;
    }
}
