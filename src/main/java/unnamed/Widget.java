package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p>A component painted over the screen.</p>
 *
 */
public abstract class Widget {

    /**
     * Draws the widget on the <code>Graphics context</code>.
     *
     * @param gr The <code>graphics context</code> used to draw the widget.
     */
    public abstract void paint(Graphics gr);
}
