/*
 * Checks in the headless host that the MIDlet starts on an active home screen and that the left
 * soft key closes the dialog, reading colours from an offscreen rendering of the current screen.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import core.CoreCanvas;

public class MainMIDletTest {

    @BeforeClass
    public static void startHost() throws Exception {
        Host.start();
    }

    /**
     * Paints the screen into a new image of the canvas size and reads one pixel; the mask drops
     * the alpha byte that getRGB returns.
     */
    private static int pixel(int x, int y) {
        CoreCanvas canvas = CoreCanvas.canvas;
        Image image = Image.createImage(canvas.screenWidth, canvas.screenHeight);
        Graphics gr = image.getGraphics();
        canvas.screen.paint(gr);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void startShowsHomeScreen() {
        CoreCanvas canvas = CoreCanvas.canvas;
        assertTrue(canvas.screen instanceof HomeScreen);
        assertEquals(1, canvas.screen.getState());
        assertEquals(0xd7edf9, pixel(canvas.screenWidth - 1, canvas.screenHeight - 1));
    }

    @Test
    public void leftSoftKeyClosesDialog() throws Exception {
        CoreCanvas canvas = CoreCanvas.canvas;
        int cx = canvas.screenWidth / 2, cy = canvas.screenHeight / 2;
        // The box is centred and 60 pixels narrower than the screen, so it covers the centre
        // pixel.
        Dialogs.dialog.show("Text\nmore text", "Continue", "Quit",
                canvas.screenWidth - 60, (byte) 3);
        assertTrue(canvas.widgets.contains(Dialogs.dialog));
        assertTrue(pixel(cx, cy) != 0xd7edf9);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-6);
        // Waits up to 100 × 20 ms = 2 seconds for the key sent through the emulator to remove the
        // dialog.
        for (int i = 0; i < 100 && canvas.widgets.contains(Dialogs.dialog); i++) {
            Thread.sleep(20);
        }
        assertFalse(canvas.widgets.contains(Dialogs.dialog));
        assertEquals(0xd7edf9, pixel(cx, cy));
    }
}
