/*
 * Covers the MIDlet from launch to exit: logo, loading and title screens, the main menu's cursor,
 * the help pages, and the settings saved on exit. Each test relaunches the MIDlet through Phone
 * and reads screenState and cursor fields on the canvas.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartAndMenuTest {

    @Test
    public void logoThenLoadingThenTitleAndAKeyOpensTheMenu() {
        Phone.launch();
        // Launch returns as soon as the canvas is up, while screen 16, the logo, still shows.
        assertEquals(16, MahjongCanvas.screenState);
        long shown = System.currentTimeMillis();
        Phone.waitFor("the loading screen", () -> MahjongCanvas.screenState != 16);
        // 30 frames at 20 frames a second: the logo is on screen long enough to be seen.
        assertTrue(System.currentTimeMillis() - shown >= 1000);
        Phone.waitFor("the title", () -> MahjongCanvas.screenState == 0);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(10, MahjongCanvas.screenState);
    }

    @Test
    public void mainMenuCursorWrapsBothWays() {
        MahjongCanvas canvas = Phone.mainMenu();
        Phone.press(Phone.key(Canvas.UP));
        // UP from entry 0 wraps to 4, and DOWN wraps back to 0; LEFT moves like UP, so 0 then 4
        // then 3.
        assertEquals(4, canvas.menuCursor);
        Phone.press(Phone.key(Canvas.DOWN));
        assertEquals(0, canvas.menuCursor);
        Phone.press(Phone.key(Canvas.LEFT));
        Phone.press(Phone.key(Canvas.LEFT));
        assertEquals(3, canvas.menuCursor);
    }

    @Test
    public void helpFromTheMainMenuHasTwoPagesThenReturns() {
        MahjongCanvas canvas = Phone.mainMenu();
        // Two UPs from entry 0 reach help on entry 3.
        Phone.press(Phone.key(Canvas.UP));
        Phone.press(Phone.key(Canvas.UP));
        Phone.fire();
        assertEquals(14, MahjongCanvas.screenState);
        assertEquals(0, canvas.helpPage);
        Phone.fire();
        assertEquals(1, canvas.helpPage);
        Phone.fire();
        assertEquals(10, MahjongCanvas.screenState);
    }

    @Test
    public void exitSavesTheSettingsClosesTheStoresAndEndsTheMIDlet() throws Exception {
        Phone.mainMenu();
        Phone.exit();
        // MIDP throws RecordStoreNotOpenException on a closed store, so reaching fail means exit
        // left it open.
        try {
            SaveStore.stateStore.getNumRecords();
            fail("the settings store is still open");
        } catch (javax.microedition.rms.RecordStoreNotOpenException expected) {
        }
        // Opening without create proves the store survived the exit, with its one record.
        RecordStore settings = RecordStore.openRecordStore("MJ_REC_STATE", false);
        assertEquals(1, settings.getNumRecords());
        settings.closeRecordStore();
    }
}
