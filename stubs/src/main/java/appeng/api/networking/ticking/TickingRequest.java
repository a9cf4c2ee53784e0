// Stand-in for AE2's TickingRequest: tick interval bounds of a grid tickable and whether it starts asleep.
package appeng.api.networking.ticking;

public record TickingRequest(int minTickRate, int maxTickRate, boolean isSleeping) {
}
