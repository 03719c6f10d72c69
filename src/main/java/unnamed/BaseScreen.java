package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

import core.CoreCanvas;

/**
 * <p>The base screen contains functionality common to all screens of the
 * application such as painting and handling input.</p>
 *
 */
public abstract class BaseScreen {

    /**
     * This method is called when your screen needs to be drawn on the
     * <code>Graphics context</code>.
     *
     * @param gr The <code>graphics context</code> used to draw the screen.
     */
    public void paint(Graphics gr) {
        // do nothing
    }

    /**
     * Called when a device key has been pressed.
     *
     * @param keyCode The keycode of the pressed key.
     */
    public void onKey(int keyCode) {
        // do nothing
    }

    /**
     * Called when the pointer is pressed inside the screen.
     *
     * @param x Coordinate of the x-axis
     * @param y Coordinate of the y-axis
     */
    public void pointerPressed(int x, int y) {
        // do nothing
    }

    /**
     * Called when the pointer is dragged inside the screen.
     *
     * @param x Coordinate of the x-axis
     * @param y Coordinate of the y-axis
     */
    public void onPointerDragged(int x, int y) {
        // do nothing
    }

    /**
     * This method repaints a specified part inside the screen.
     *
     * @param rx Coordinate of the x-axis of the top left corner of the region
     * @param ry Coordinate of the y-axis of the top left corner of the region
     * @param rw Width of the region
     * @param rh Height of the region
     */
    public static void repaintArea(int rx, int ry, int rw, int rh) {
        // Only the given rectangle is scheduled for repainting.
        CoreCanvas.canvas.repaint(rx, ry, rw, rh);
    }

    /**
     * Called when a global event is delivered to this screen.
     *
     * @param event The event to check
     */
    public void onEvent(Event event) {
        // do nothing
    };

    /**
     * Called before this screen becomes visible.
     */
    public void onShow() {
        // do nothing
    }

    /**
     * Called after this screen is hidden.
     */
    public void onHide() {
        // do nothing
    }

    /**
     * When implemented should change the screen to active or paused state
     */
    public abstract void setActive(boolean active);

    /**
     * Called when the focus of this screen changes.
     *
     * @param gainedFocus whether the screen gained the focus
     */
    public void onFocusChanged(boolean gainedFocus) {

    }

    /**
     * This method paints the region of the screen covered by the components.
     */
    protected static void paintWidgets(Graphics gr) {

        // The widget count is read once, so widgets added during painting are skipped. Removing a
        // widget during painting makes elementAt throw, and that slot is skipped by the silent
        // catch.
        int sz;
        if (null == CoreCanvas.canvas.widgets) {
            return;
        }
        sz = CoreCanvas.canvas.widgets.size();
        for (int i = 0; i < sz; i++) {
            try {
                Widget wgt = (Widget) CoreCanvas.canvas.widgets.elementAt(i);
                if (wgt != null) {
                    // A failing widget is skipped, so the other widgets still get painted.
                    wgt.paint(gr);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * This method stops the operation of the specified timer.
     *
     * @param timer The timer to be stopped.
     * @return Always null.
     */
    protected static Timer cancelTimer(Timer timer) {
        // A null timer is ignored.
        if (null != timer) {

            timer.cancel();
        }
        // Returns null so callers can write timer = cancelTimer(timer) and clear their reference
        // in one step.
        return null;
    }

    public abstract int getState();

    public abstract void handleMessage(Object obj);

    protected static void paintBackground(Graphics gr) {
        // draw the background
         gr.setColor(0xd7edf9);
         // Fills the whole canvas, using the stored screen size rather than the clip area.
         gr.fillRect(0, 0,  CoreCanvas.canvas.screenWidth, CoreCanvas.canvas.screenHeight);
    }

    public void onUpdate() {
    }
}
