// Stand-in for AE2's SlotSemantics: the registry of slot semantics and the player-inventory ones.
package appeng.menu;

import java.util.HashMap;
import java.util.Map;

public final class SlotSemantics {
    private static final Map<String, SlotSemantic> REGISTRY = new HashMap<>();

    public static final SlotSemantic PLAYER_INVENTORY = register("PLAYER_INVENTORY", true);
    public static final SlotSemantic PLAYER_HOTBAR = register("PLAYER_HOTBAR", true);

    private SlotSemantics() {
    }

    /** Registers a semantic; an id can be registered once. */
    public static synchronized SlotSemantic register(String id, boolean playerSide) {
        if (REGISTRY.containsKey(id)) {
            throw new IllegalStateException("Slot semantic already registered: " + id);
        }
        SlotSemantic semantic = new SlotSemantic(id, playerSide);
        REGISTRY.put(id, semantic);
        return semantic;
    }
}
