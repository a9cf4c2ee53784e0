// Stand-in for Jade's IWailaPlugin: a plugin that registers providers on both sides.
package snownee.jade.api;

public interface IWailaPlugin {
    void register(IWailaCommonRegistration registration);

    void registerClient(IWailaClientRegistration registration);
}
