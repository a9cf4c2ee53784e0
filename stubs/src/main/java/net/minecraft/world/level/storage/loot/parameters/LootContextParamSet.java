// Stand-in for Minecraft's LootContextParamSet: names the kind of loot being computed (not validated here).
package net.minecraft.world.level.storage.loot.parameters;

public final class LootContextParamSet {
    private final String name;

    public LootContextParamSet(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
