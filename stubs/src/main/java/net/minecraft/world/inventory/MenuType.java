// Stand-in for Minecraft's MenuType: the identity of a kind of menu (a registry entry); AE2's MenuTypeBuilder keeps the factory.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public MenuType() {
    }
}
