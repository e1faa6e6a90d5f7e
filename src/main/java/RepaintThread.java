/*
 * Requests a repaint of the canvas region from (0,0), 127 wide and 128 high, every delayMs
 * milliseconds while paused is 0; an exception while sleeping ends the thread.
 */
import javax.microedition.lcdui.Canvas;

public class RepaintThread implements Runnable {

    Canvas canvas;
    int paused = 0;
    int delayMs = 50;   // 20 frames a second

    public RepaintThread(Canvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        while (true) {
            if (paused == 0) {
                try {
                    Thread.sleep(delayMs);
                } catch (Exception ex) {
                    return;
                }
                canvas.repaint(0, 0, 127, 128);
            }
        }
    }
}
