package unnamed;

import java.awt.Point;

/**
 * Window placement of the main window, stored in config/MM3-WebAssistant.gui by GuiConfig: the
 * main window position and the bounds of the surf-set editor and of the options dialog.
 */
public final class Placement {

    public static final Placement INSTANCE = new Placement();

    /** Main window position. */
    public int posX, posY;

    /** Bounds of the surf-set editor (key "surfSet"). */
    public final WindowBounds widthSpec = new WindowBounds();

    /** Bounds of the options dialog (key "option"). */
    public final WindowBounds heightSpec = new WindowBounds();

    private Placement() {
    }

    /** Keeps the main window position. */
    public final void setPosition(Point location) {
        posX = location.x;
        posY = location.y;
    }
}
