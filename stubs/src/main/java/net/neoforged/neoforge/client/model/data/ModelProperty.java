// Stand-in for NeoForge's ModelProperty: an identity key for a value in ModelData.
package net.neoforged.neoforge.client.model.data;

public final class ModelProperty<T> {
    public ModelProperty() {
    }
}
