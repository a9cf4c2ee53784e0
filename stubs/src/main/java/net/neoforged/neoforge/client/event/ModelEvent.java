// Stand-in for NeoForge's ModelEvent: client mod-bus events around model baking.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;

/**
 * Only ModifyBakingResult is declared here, while NeoForge's ModelEvent also has events such as
 * RegisterAdditional and BakingCompleted.
 */
public abstract class ModelEvent extends Event {
    protected ModelEvent() {
    }

    /** Fired after baking: listeners may replace entries of the (mutable) baked model map. */
    public static class ModifyBakingResult extends ModelEvent {
        private final Map<ModelResourceLocation, BakedModel> models;
        private final Function<Material, TextureAtlasSprite> textureGetter;

        public ModifyBakingResult(final Map<ModelResourceLocation, BakedModel> models,
                final Function<Material, TextureAtlasSprite> textureGetter) {
            this.models = models;
            this.textureGetter = textureGetter;
        }

        public Map<ModelResourceLocation, BakedModel> getModels() {
            return this.models;
        }

        public Function<Material, TextureAtlasSprite> getTextureGetter() {
            return this.textureGetter;
        }
    }
}
