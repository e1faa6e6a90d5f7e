package game.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtil {

    ImageUtil() {
    }

    /** Draw an image (full) at the given position. */
    public static void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, 0);
    }

    /**
     * Draw a frame of a horizontally-strided sprite sheet.
     * The image is assumed to contain multiple frames side by side;
     * frameIndex picks which frame to draw.
     */
    public static void drawClipped(Graphics g, Image img, int x, int y, int frameIndex, int frameW, int frameH) {
        // Shifting the sheet left by frameIndex*frameW puts the wanted frame under the clip. With
        // frameIndex 3, frameW 8 and x 20, the sheet is drawn at -4 and sheet columns 24 to 31
        // show.
        g.setClip(x, y, frameW, frameH);
        g.drawImage(img, x - frameIndex * frameW, y, 0);
        // Restores the full 127x128 screen clip, not the caller's previous clip.
        g.setClip(0, 0, 127, 128);
    }

    /**
     * Draw a numeric value using a digit sprite sheet.
     * @param value   the number to display
     * @param digits  number of digits drawn (zero-padded)
     * @param spacing pixel spacing between digits
     * @param frameW  width of each digit frame
     * @param frameH  height of each digit frame
     * @param baseFrame frame index of the first digit
     */
    public static void drawNumber(Graphics g, Image img, int value, int x, int y,
                                   int spacing, int digits, int baseFrame, int frameW, int frameH) {
        if (digits < 0) {
            return;
        }

        String s = "" + value;
        String padded = "";
        for (int i = s.length(); i < digits; i++) {
            padded += '0';
        }
        padded = padded + value;

        for (int i = 0; i < digits; i++) {
            ImageUtil.drawClipped(g, img, x + i * spacing, y,
                    baseFrame + Integer.parseInt(padded.charAt(i) + ""),
                    frameW, frameH);
        }
    }
}
