import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet MJ16 on MicroEmulator's Headless phone (record stores in memory),
 * presses its keys through the phone's own event queue as a player does, and sets up hands.
 */
final class Phone {

    static final int KEY_1 = Canvas.KEY_NUM1, KEY_2 = Canvas.KEY_NUM2, KEY_7 = Canvas.KEY_NUM7,
            KEY_STAR = Canvas.KEY_STAR;

    private static boolean booted;

    private Phone() {
    }

    /** Starts MJ16, or starts it again, and returns as soon as its canvas is on the screen. */
    static MahjongCanvas launch() {
        MJ16 old = MJ16.canvas == null ? null : MJ16.canvas.midlet;
        if (!booted) {
            booted = true;
            Headless.main(new String[] {"--appclassloader", "system", "MJ16"});
        } else {
            ((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor("a new MIDlet", () -> MJ16.canvas != null && MJ16.canvas.midlet != old
                && MIDletBridge.getCurrentMIDlet() == MJ16.canvas.midlet);
        return MJ16.canvas;
    }

    /** Starts MJ16 and waits for the title; fast means quicker frames and no sound. */
    static MahjongCanvas start(boolean fast) {
        MahjongCanvas canvas = launch();
        if (fast) {
            // This phone has no MIDI line, and each failed attempt to open one is slow.
            canvas.gameLoop.delayMs = 2;
            MahjongCanvas.soundPlayer.enabled = false;
        }
        waitFor("the title", () -> MahjongCanvas.screenState == 0);
        return canvas;
    }

    /** Starts MJ16 quickly and opens the main menu with a key on the title. */
    static MahjongCanvas mainMenu() {
        MahjongCanvas canvas = start(true);
        press(Canvas.KEY_NUM5);
        return canvas;
    }

    /** From the title: New game, the character at index charIndex, and the deal. */
    static MahjongCanvas newGame(int charIndex) {
        MahjongCanvas canvas = mainMenu();
        fire();
        for (int i = 0; i < charIndex; i++) {
            press(key(Canvas.RIGHT));
        }
        fire();
        waitFor("seat 0 to discard", () -> MahjongCanvas.screenState == 4 && MahjongCanvas.players[0].state == 4);
        return canvas;
    }

    static int key(int gameAction) {
        return MJ16.canvas.getKeyCode(gameAction);
    }

    /** Presses and releases a key, then waits until the phone has handled it. */
    static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        settle();
    }

    /** From the main menu's first entry: Exit, and wait for the MIDlet to end. */
    static void exit() {
        press(key(Canvas.UP));
        MJ16 midlet = MJ16.canvas.midlet;
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key(Canvas.FIRE));
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    static void fire() {
        press(key(Canvas.FIRE));
    }

    /** Chooses one of the canvas's commands (its soft keys) by label, as the phone does. */
    static void command(String label) throws Exception {
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (java.util.Vector<?>) commands.invoke(MJ16.canvas)) {
            if (((Command) c).getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, MJ16.canvas);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Runs a change on the phone's event thread, between two frames, and waits for it. */
    static void onPhone(Runnable change) {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MJ16.canvas.midlet).callSerially(() -> {
            try {
                change.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until every event queued so far, keys and frames, has run. */
    static void settle() {
        onPhone(() -> { });
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen " + MahjongCanvas.screenState + ")");
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Gives a seat these tiles, sorted, as its whole hand. */
    static void hand(PlayerHand p, int... tiles) {
        for (int i = 0; i < 17; i++) {
            p.tiles[i] = i < tiles.length ? tiles[i] : -1;
        }
        p.tileCount = tiles.length;
        p.lastTileIndex = tiles.length - 1;
    }

    /** Sixteen tiles with no pair, no two neighbours and no wait: nothing to claim or win. */
    static void scattered(PlayerHand p) {
        hand(p, 0, 3, 6, 10, 13, 16, 20, 23, 26, 30, 31, 32, 33, 34, 35, 36);
    }

    /** Makes every tile still in the wall this tile, so the next draws are known. */
    static void wallOf(int tile) {
        for (int i = 0; i < 144; i++) {
            if (MahjongTable.wallTiles[i] != -1) {
                MahjongTable.wallTiles[i] = tile;
            }
        }
    }
}
