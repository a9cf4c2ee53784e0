// Stand-in for AE2's GuiSync: marks a menu field the server copies to the client menu on broadcastChanges.
package appeng.menu.guisync;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GuiSync {
    /** Sync id, unique within a menu class hierarchy. */
    int value();
}
