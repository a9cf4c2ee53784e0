// Stand-in for Jade's IJadeProvider: the uid and priority every provider has.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    /** A server provider and a client provider with the same uid work as one pair. */
    ResourceLocation getUid();

    /** Among providers of one class, lower values are asked first. */
    int getDefaultPriority();
}
