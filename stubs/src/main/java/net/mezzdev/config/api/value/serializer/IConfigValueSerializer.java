// Stand-in for the config library's IConfigValueSerializer: text form of one list entry.
package net.mezzdev.config.api.value.serializer;

public interface IConfigValueSerializer<T> {
    String serialize(T value);

    IDeserializeResult<T> deserialize(String serialized);

    boolean isValid(T value);

    String getValidValuesDescription();
}
