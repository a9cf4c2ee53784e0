// Stand-in for the config library's ConfigListOrdering: whether a list's entry order matters.
package net.mezzdev.config.api.value.serializer;

public enum ConfigListOrdering {
    ORDERED
}
