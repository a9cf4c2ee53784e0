package io.github.ralnovex.ae2modularcells.common.block.entity;

import java.util.EnumSet;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * Model data shared by modules and monitors: the faces whose neighbour is a structure part.
 */
public final class EnergyCellModuleModelData {

    public static final ModelProperty<EnumSet<Direction>> CONNECTIONS = new ModelProperty<>();

    private EnergyCellModuleModelData() {
    }

    static ModelData create(EnumSet<Direction> connections) {
        return ModelData.builder().with(CONNECTIONS, connections).build();
    }
}
