// Stand-in for AE2's TickHandler: on each server tick runs the queued onReady calls, then ticks grid tickables at their rate.
package appeng.hooks.ticking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickingRequest;
import appeng.blockentity.AEBaseBlockEntity;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Starts listening for server ticks on first use; one shared instance holds the onReady queue and
 * the tickables.
 */
public final class TickHandler {
    private static final TickHandler INSTANCE = new TickHandler();

    private boolean registered;
    private long currentTick;
    private List<AEBaseBlockEntity> pendingReady = new ArrayList<>();
    private final Map<IGridNode, Ticked> tickables = new LinkedHashMap<>();

    private static final class Ticked {
        final IGridTickable tickable;
        final TickingRequest request;
        long lastTick;

        Ticked(IGridTickable tickable, TickingRequest request, long lastTick) {
            this.tickable = tickable;
            this.request = request;
            this.lastTick = lastTick;
        }
    }

    private TickHandler() {
    }

    public static TickHandler instance() {
        return INSTANCE;
    }

    /** Queues the block entity's onReady for the next server tick. */
    public void addInit(AEBaseBlockEntity blockEntity) {
        ensureRegistered();
        this.pendingReady.add(blockEntity);
    }

    /** Starts ticking the node's tickable service; asks it for its TickingRequest now. */
    public void addNode(IGridNode node, IGridTickable tickable) {
        ensureRegistered();
        this.tickables.put(node, new Ticked(tickable, tickable.getTickingRequest(node), this.currentTick));
    }

    public void removeNode(IGridNode node) {
        this.tickables.remove(node);
    }

    private void ensureRegistered() {
        if (!this.registered) {
            this.registered = true;
            // AE2 is loaded before its add-ons, so its tick work runs before theirs.
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, ServerTickEvent.Post.class, event -> onServerTick());
        }
    }

    private void onServerTick() {
        this.currentTick++;
        var ready = this.pendingReady;
        this.pendingReady = new ArrayList<>();
        for (var blockEntity : ready) {
            if (!blockEntity.isRemoved()) {
                blockEntity.onReady();
            }
        }
        for (var entry : new ArrayList<>(this.tickables.entrySet())) {
            var ticked = entry.getValue();
            if (ticked.request.isSleeping() || this.tickables.get(entry.getKey()) != ticked) {
                continue;
            }
            var ticksSinceLast = (int) (this.currentTick - ticked.lastTick);
            // Ticks every minTickRate ticks, drops what tickingRequest returns, and keeps skipping
            // a request that was asleep at addNode; in AE2 the grid's tick manager moves the rate
            // by that result and can wake sleeping nodes.
            if (ticksSinceLast >= Math.max(1, ticked.request.minTickRate())) {
                ticked.lastTick = this.currentTick;
                ticked.tickable.tickingRequest(entry.getKey(), ticksSinceLast);
            }
        }
    }
}
