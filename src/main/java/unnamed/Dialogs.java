package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import core.CoreCanvas;

/**
 * <p>The dialog shown over the screen: a text with two answers, one on each
 * soft key.</p>
 *
 */
public class Dialogs extends Widget {

    /**
     * The padding inside the border, and the gap between the text and the labels.
     */
    private static final int MARGIN = 4;

    /**
     * The dialog of the application.
     */
    public static Dialogs dialog = new Dialogs();

    private Vector lines = new Vector();

    private String leftLabel, rightLabel;

    private int x, y, width, height;

    /**
     * Shows the dialog over the screen.
     *
     * @param text The text, wrapped to the box. A "\n" starts a new line.
     * @param leftLabel The answer of the left soft key.
     * @param rightLabel The answer of the right soft key.
     * @param width The width of the box.
     * @param type Not used.
     */
    public void show(String text, String leftLabel, String rightLabel,
            int width, byte type) {
        Font font = Font.getDefaultFont();
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.width = width;
        // Cleared so that a second show replaces the text rather than adding to it.
        lines.removeAllElements();
        // An empty paragraph, as in "a\n\nb", gives an empty line.
        String[] paragraphs = CoreCanvas.split(text, "\n");
        for (int i = 0; i < paragraphs.length; i++) {
            // The words are put on a line as long as they fit in the box.
            String[] words = CoreCanvas.split(paragraphs[i], " ");
            StringBuffer line = new StringBuffer();
            for (int j = 0; j < words.length; j++) {
                // A word starts a new line only if the line already holds a word. A single word
                // wider than the box stays whole on its own line.
                if (line.length() > 0
                        && font.stringWidth(line.toString() + " " + words[j]) > width - 2 * MARGIN) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(words[j]);
            }
            lines.addElement(line.toString());
        }
        // The labels take one more line at the bottom of the box.
        height = (lines.size() + 1) * font.getHeight() + 3 * MARGIN;
        // The box is centred. For a screen 240 wide and a box 180 wide, x is 30.
        x = (CoreCanvas.canvas.screenWidth - width) / 2;
        y = (CoreCanvas.canvas.screenHeight - height) / 2;
        // Added only once, so showing the dialog again does not paint it twice.
        if (!CoreCanvas.canvas.widgets.contains(this)) {
            CoreCanvas.canvas.widgets.addElement(this);
        }
        BaseScreen.repaintArea(x, y, width, height);
    }

    public void paint(Graphics gr) {
        Font font = Font.getDefaultFont();
        gr.setFont(font);
        gr.setColor(0xffffff);
        gr.fillRect(x, y, width, height);
        gr.setColor(0x000000);
        // drawRect covers width + 1 pixels, so the border fits inside the filled box.
        gr.drawRect(x, y, width - 1, height - 1);
        for (int i = 0; i < lines.size(); i++) {
            gr.drawString((String) lines.elementAt(i), x + MARGIN, y + MARGIN
                    + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        gr.drawString(leftLabel, x + MARGIN, y + height - MARGIN,
                Graphics.BOTTOM | Graphics.LEFT);
        gr.drawString(rightLabel, x + width - MARGIN, y + height - MARGIN,
                Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Called when a device key has been pressed while the dialog is shown.
     * The left soft key closes the dialog, the right soft key ends the
     * application.
     *
     * @param keyCode The keycode of the pressed key.
     */
    public void onKey(int keyCode) {
        // In this code, -6 is taken as the left soft key and -7 as the right. Any other key is
        // ignored, and it does not reach the screen either.
        if (keyCode == -6) {
            CoreCanvas.canvas.widgets.removeElement(this);
            // Repaints the area the box covered, so the screen shows through again.
            BaseScreen.repaintArea(x, y, width, height);
        } else if (keyCode == -7) {
            CoreCanvas.canvas.platform.notifyDestroyed();
        }
    }
}
