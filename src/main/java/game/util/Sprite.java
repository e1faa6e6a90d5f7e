/*
 * Holds a sprite's screen position, crop rectangle, animation counters and visibility flags. draw
 * renders the whole image that frameIndex selects from a caller-supplied array, at x and y, unless
 * the sprite is hidden. reset clears loaded and the animation state, and setFrame sets position
 * and crop and marks the sprite loaded.
 */
package game.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    public boolean loaded;
    public int x;
    public int y;
    public int cropX;
    public int cropY;
    protected int cropWidth;
    public int cropHeight;
    protected int frameIndex;
    protected int animTick;
    public int duration;
    protected boolean hidden;
    protected boolean enabled;
    protected int cropStep;
    protected int stepCount;

    public Sprite() {
        reset();
    }

    public void reset() {
        loaded = false;
        frameIndex = 0;
        animTick = 0;
        duration = 4;
        hidden = false;
        enabled = true;
    }

    /**
     * The crop height comes before the crop width in the parameter list, and the frame, tick and
     * duration are reset to their reset() values.
     */
    public void setFrame(int x, int y, int cropH, int cropW, int cropX, int cropY) {
        this.x = x;
        this.y = y;
        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = cropW;
        this.cropHeight = cropH;
        this.frameIndex = 0;
        this.duration = 4;
        this.animTick = 0;
        this.loaded = true;
    }

    public void setFrameIndex(int index) {
        this.frameIndex = index;
    }

    /**
     * Draw this sprite at its position using the array's current frame.
     */
    public void draw(Graphics g, Image[] images) {
        if (!hidden) {
            // The whole image is drawn with anchor 0; the crop fields play no part in drawing
            // here.
            g.drawImage(images[frameIndex], x, y, 0);
        }
    }
}
