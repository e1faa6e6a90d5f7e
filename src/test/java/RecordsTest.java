/*
 * Checks what the game keeps in its record stores: the high-score table, a saved game and the
 * sound setting. Each test writes through the game's own screens, then forget() wipes SaveStore's
 * static arrays, so a later read can only come from the stores, which outlast a relaunch in the
 * same JVM. Phone.newGame, mainMenu and start relaunch the MIDlet, so what the assertions see is
 * what the new instance loaded. Scores left by earlier tests in the JVM stay in the table, which
 * is why the first test measures against a copy taken at its start.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RecordsTest {

    static PlayerHand seat(int i) {
        return MahjongCanvas.players[i];
    }

    /** Quits the game from the in-game menu, answering the save prompt with this key. */
    static void quit(int answer) throws Exception {
        // From play, the 選單 command and UP then fire reach the quit prompt, screen 23; after the
        // answer the game must be on the main menu, screen 10.
        Phone.command("選單");
        Phone.press(Phone.key(Canvas.UP));
        Phone.fire();
        assertEquals(23, MahjongCanvas.screenState);
        Phone.press(answer);
        assertEquals(10, MahjongCanvas.screenState);
    }

    /** Forgets what this JVM holds, as a phone that was switched off would. */
    static void forget() {
        // Zeroes every static copy the loading code fills, the rows of savedPairs included, so
        // nothing read back can be a leftover.
        Arrays.fill(SaveStore.scores, 0);
        Arrays.fill(SaveStore.scoreExtras, 0);
        Arrays.fill(SaveStore.recordIds, 0);
        Arrays.fill(SaveStore.savedStats, 0);
        Arrays.fill(SaveStore.savedValues, 0);
        for (int[] pair : SaveStore.savedPairs) {
            Arrays.fill(pair, 0);
        }
    }

    @Test
    public void aQuitAboveTheThirdScoreEntersTheTableInOrderAndSurvivesARestart() throws Exception {
        Phone.newGame(3);
        // The table may already hold scores from earlier tests, so the expected order is built
        // from these copies.
        int[] old = Arrays.copyOf(SaveStore.scores, 4);
        int[] oldExtras = Arrays.copyOf(SaveStore.scoreExtras, 4);
        // One point above the current second score, so this quit goes in second, with character 3
        // as its extra; KEY_2 quits without saving the game.
        seat(0).remainingPoints = old[1] + 1;
        quit(Phone.KEY_2);

        Phone.newGame(5);
        // Equal to the score that is now third; a tie is rejected, so the table still reads
        // old[0], old[1] + 1, old[1], old[2] with extras 3 in slot 1.
        seat(0).remainingPoints = old[1];
        quit(Phone.KEY_2);

        forget();
        Phone.mainMenu();
        // Two DOWNs and fire open the score table, screen 21, which reads the reloaded arrays.
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.fire();
        assertEquals(21, MahjongCanvas.screenState);
        assertArrayEquals(new int[] {old[0], old[1] + 1, old[1], old[2]}, Arrays.copyOf(SaveStore.scores, 4));
        assertArrayEquals(new int[] {oldExtras[0], 3, oldExtras[1], oldExtras[2]}, Arrays.copyOf(SaveStore.scoreExtras, 4));
        Phone.fire();
        assertEquals(10, MahjongCanvas.screenState);
    }

    @Test
    public void quittingWithOneSavesAndContinueRestoresItAfterARestart() throws Exception {
        Phone.mainMenu();
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.fire();
        // Continue with no saved game leaves the main menu on screen.
        assertEquals("nothing saved yet", 10, MahjongCanvas.screenState);

        Phone.newGame(4);
        int[] characters = new int[4];
        int[] points = {12300, 9100, 8800, 9800};
        for (int i = 0; i < 4; i++) {
            seat(i).remainingPoints = points[i];
            characters[i] = seat(i).playerIndex;
        }
        // Dealer seat and round 2 and hand count 5 are saved with KEY_1; the restore must bring
        // back the seating, the round and the next hand, 6.
        MahjongCanvas.dealerSeat = MahjongCanvas.roundIndex = 2;
        MahjongCanvas.handCount = 5;
        quit(Phone.KEY_1);

        forget();
        Phone.mainMenu();
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.fire();
        // Continue may land on screen 4 or screen 1; either follows a restore.
        Phone.waitFor("play", () -> MahjongCanvas.screenState == 4 || MahjongCanvas.screenState == 1);
        for (int i = 0; i < 4; i++) {
            assertEquals(characters[i], seat(i).playerIndex);
            assertEquals(points[i], seat(i).remainingPoints);
        }
        assertEquals(2, MahjongCanvas.seatOrder[0]);
        assertEquals(2, MahjongCanvas.roundIndex);
        assertEquals(6, MahjongCanvas.handCount);
    }

    @Test
    public void soundTurnedOffIsStillOffAfterExitAndRestart() throws Exception {
        // start(false) leaves sound on; only the frame delay is shortened, so the toggle below
        // starts from on.
        MahjongCanvas canvas = Phone.start(false);
        assertTrue(MahjongCanvas.soundPlayer.enabled);
        canvas.gameLoop.delayMs = 2;
        Phone.press(Canvas.KEY_NUM5);
        // On the main menu's first entry, fire starts a new game and fire again takes the first
        // character.
        Phone.fire();
        Phone.fire();
        Phone.waitFor("seat 0 to discard", () -> MahjongCanvas.screenState == 4 && seat(0).state == 4);
        Phone.command("選單");
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.fire();
        assertFalse(MahjongCanvas.soundPlayer.enabled);
        // Three DOWNs from the sound entry reach the quit prompt; 2 quits without saving and exit
        // ends the MIDlet.
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.fire();
        Phone.press(Phone.KEY_2);
        Phone.exit();

        // The relaunch must read sound off from the settings saved on exit.
        Phone.start(false);
        assertFalse(MahjongCanvas.soundPlayer.enabled);
    }
}
