// Stand-in for AE2's Text: a text a style draws on a screen, and where.
package appeng.client.gui.style;

import net.minecraft.network.chat.Component;

public class Text {
    private final Component text;
    private final Position position;

    public Text(Component text, Position position) {
        this.text = text;
        this.position = position;
    }

    public Component getText() {
        return text;
    }

    public Position getPosition() {
        return position;
    }
}
