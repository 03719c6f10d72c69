package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p>The home screen, shown when the application starts.</p>
 *
 */
public class HomeScreen extends BaseScreen {

    private int state;

    public void paint(Graphics gr) {
        paintBackground(gr);
        paintWidgets(gr);
    }

    public void setActive(boolean active) {
        // The state is 1 while the application runs and 0 while it is paused.
        state = active ? 1 : 0;
    }

    public int getState() {
        return state;
    }

    public void handleMessage(Object obj) {
        // no messages to handle
    }
}
