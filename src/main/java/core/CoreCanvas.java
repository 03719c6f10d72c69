package core;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseScreen;
import unnamed.Dialogs;

/**
 * <p>The one canvas of the application. It paints the current screen and
 * hands the input on to it.</p>
 *
 */
public class CoreCanvas extends Canvas {

    /**
     * The instance, set when it is created.
     */
    public static CoreCanvas canvas;

    /**
     * The widgets painted over the screen.
     */
    public Vector widgets = new Vector();

    /**
     * The size of the canvas in full-screen mode.
     */
    public int screenWidth, screenHeight;

    /**
     * The base path and the current path of the stored data.
     */
    public String basePath, currentPath;

    /**
     * The running MIDlet.
     */
    public MIDlet platform;

    /**
     * The screen that is shown.
     */
    public BaseScreen screen;

    /**
     * Creates the canvas in full-screen mode.
     *
     * @param platform The running MIDlet.
     */
    public CoreCanvas(MIDlet platform) {
        // Set first, so that code reaching the canvas through this static field, such as
        // Dialogs.show, finds it from here on.
        canvas = this;
        this.platform = platform;
        // Full-screen mode is set before the size is read, so the sizes below are those of the
        // full screen; sizeChanged keeps them current afterwards.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    /**
     * Hides the current screen and shows the given one.
     *
     * @param next The screen to show.
     */
    public void setScreen(BaseScreen next) {
        // The first call has no screen to hide. The next screen must not be null.
        if (screen != null) {
            screen.onHide();
        }
        screen = next;
        screen.onShow();
        repaint();
    }

    /**
     * Returns the pieces of the text between the separators, in order.
     *
     * @param text The text to split.
     * @param separator The separator between the pieces.
     * @return The pieces.
     */
    public static String[] split(String text, String separator) {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        // The separator must not be empty, or start never moves. For example, "a  b" split on " "
        // gives "a", "", "b".
        while ((end = text.indexOf(separator, start)) != -1) {
            pieces.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        // The rest after the last separator is always added, so the result has at least one piece;
        // "" gives one empty piece.
        pieces.addElement(text.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    protected void paint(Graphics gr) {
        // Only the screen is painted here; widgets appear only where the screen paints them.
        screen.paint(gr);
    }

    protected void keyPressed(int keyCode) {
        // While the dialog is in the widgets, it takes every key and the screen gets none.
        if (widgets.contains(Dialogs.dialog)) {
            Dialogs.dialog.onKey(keyCode);
        } else {
            screen.onKey(keyCode);
        }
    }

    protected void pointerPressed(int x, int y) {
        screen.pointerPressed(x, y);
    }

    protected void pointerDragged(int x, int y) {
        screen.onPointerDragged(x, y);
    }

    protected void showNotify() {
        screen.onFocusChanged(true);
    }

    protected void hideNotify() {
        screen.onFocusChanged(false);
    }

    /**
     * The new size is only stored. A dialog already shown keeps its position.
     */
    protected void sizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }
}
