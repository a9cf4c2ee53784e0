// Stand-in for AE2's ManagedGridNode: keeps a host's services, flags and exposed sides; its node (on its own grid) exists once created.
package appeng.me;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.hooks.ticking.TickHandler;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public final class ManagedGridNode implements IManagedGridNode {
    private final Object owner;
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private final EnumSet<GridFlags> flags = EnumSet.noneOf(GridFlags.class);
    private final EnumSet<Direction> exposedSides = EnumSet.allOf(Direction.class);
    @Nullable
    private Node node;

    public ManagedGridNode(Object owner) {
        this.owner = owner;
    }

    @Override
    public <T> IManagedGridNode addService(Class<T> serviceClass, T service) {
        this.services.put(serviceClass, service);
        return this;
    }

    @Override
    public IManagedGridNode setFlags(GridFlags... flags) {
        this.flags.clear();
        Collections.addAll(this.flags, flags);
        return this;
    }

    @Override
    public IManagedGridNode setExposedOnSides(Set<Direction> directions) {
        this.exposedSides.clear();
        this.exposedSides.addAll(directions);
        return this;
    }

    @Override
    public boolean ifPresent(Consumer<IGrid> action) {
        if (this.node == null) {
            return false;
        }
        action.accept(this.node.grid);
        return true;
    }

    @Override
    public boolean isReady() {
        return this.node != null;
    }

    @Override
    @Nullable
    public IGridNode getNode() {
        return this.node;
    }

    /** Makes the node (on a grid of its own); an IGridTickable service starts being ticked. */
    public void create() {
        if (this.node != null) {
            return;
        }
        // Each node gets a new Grid of its own in this stub, so nodes never share a grid or
        // events; in AE2 a node joins the grid of the nodes it connects to.
        this.node = new Node(new Grid());
        var tickable = getService(IGridTickable.class);
        if (tickable != null) {
            TickHandler.instance().addNode(this.node, tickable);
        }
    }

    /** Removes the node (host removed); ticking stops. */
    public void destroy() {
        if (this.node != null) {
            TickHandler.instance().removeNode(this.node);
            this.node = null;
        }
    }

    @Nullable
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(this.services.get(serviceClass));
    }

    private final class Node implements IGridNode {
        private final Grid grid;

        private Node(Grid grid) {
            this.grid = grid;
        }
    }
}
