/*
 * Creates the canvas with the home screen on the first start, marks the current screen active on
 * each start and marks it inactive on pause.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import core.CoreCanvas;

/**
 * <p>The MIDlet that starts the application.</p>
 *
 */
public class MainMIDlet extends MIDlet {

    private CoreCanvas canvas;

    protected void startApp() {
        // Later starts after a pause reuse the canvas.
        if (canvas == null) {
            canvas = new CoreCanvas(this);
            canvas.setScreen(new HomeScreen());
            Display.getDisplay(this).setCurrent(canvas);
        }
        canvas.screen.setActive(true);
    }

    protected void pauseApp() {
        canvas.screen.setActive(false);
    }

    protected void destroyApp(boolean unconditional) {
    }
}
