// Stand-in for AE2's TooltipProvider: a plugin (found by ServiceLoader) that adds in-world tooltip providers.
package appeng.api.integrations.igtooltip;

public interface TooltipProvider {
    default void registerCommon(CommonRegistration registration) {
    }

    default void registerClient(ClientRegistration registration) {
    }
}
