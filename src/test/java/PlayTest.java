/*
 * Plays whole games on the headless phone through key presses and soft-key commands, checking the
 * deal, one turn, an offered pung, a draw game and the in-game menus. Each test starts a fresh
 * game with Phone.newGame, then rigs hands or the wall through Phone.onPhone, so the change lands
 * on the event thread between frames and before the next key. Scattered hands for the computer
 * seats keep them from claiming or winning, which makes the order of play predictable. Results are
 * read straight from the static fields of MahjongCanvas and MahjongTable while the game runs.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

    /**
     * Reads the live seat from the static players array, so it sees whatever the running game
     * holds at the moment of the call, including hands the test swapped in.
     */
    static PlayerHand seat(int i) {
        return MahjongCanvas.players[i];
    }

    /** No computer seat can claim, win or break the order of play. */
    static void scatterComputers() {
        // Seats 1 to 3 are the computer seats; seat 0 is the one the keys play.
        for (int i = 1; i < 4; i++) {
            Phone.scattered(seat(i));
        }
    }

    @Test
    public void newGameSeatsTheChosenCharacterRollsTheDiceAndDealsAFullSet() {
        // Character index 2 is chosen on the selection screen, so seat 0 must hold it after the
        // deal.
        MahjongCanvas canvas = Phone.newGame(2);
        assertEquals(2, seat(0).playerIndex);
        // One flag for each character index 0 to 5; a character repeated across the four seats
        // trips the first assertion.
        boolean[] taken = new boolean[6];
        for (int i = 0; i < 4; i++) {
            assertFalse("character used twice", taken[seat(i).playerIndex]);
            taken[seat(i).playerIndex] = true;
            assertEquals(10000, seat(i).remainingPoints);
        }
        assertEquals(1, canvas.handCount);
        // Three dice, each between 1 and 6.
        for (int d = 0; d < 3; d++) {
            assertTrue(canvas.diceValues[d] >= 1 && canvas.diceValues[d] <= 6);
        }
        assertEquals(0, MahjongCanvas.seatOrder[0]);
        // Seat 0 opens with 17 tiles and every other seat with 16, since seat 0 discards first.
        assertEquals(17, seat(0).tileCount);
        // Gathers every tile in the game (hands, flowers and the wall cells that are not -1) so
        // that, once sorted, it must equal the sorted tile set: the deal loses and duplicates
        // nothing.
        int[] all = new int[144];
        int n = 0;
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 0 ? 17 : 16, seat(i).tileCount);
            for (int t = 0; t < seat(i).tileCount; t++) {
                all[n++] = seat(i).tiles[t];
            }
            for (int t = 0; t < seat(i).flowerCount; t++) {
                all[n++] = seat(i).flowerTiles[t];
            }
        }
        for (int t : MahjongTable.wallTiles) {
            if (t != -1) {
                all[n++] = t;
            }
        }
        int[] set = GameData.tileValues.clone();
        Arrays.sort(all);
        Arrays.sort(set);
        assertArrayEquals(set, all);
    }

    @Test
    public void aTurnDiscardsTheSelectedTileAndTheComputersPlayUntilSeatZeroAgain() {
        MahjongCanvas canvas = Phone.newGame(0);
        Phone.onPhone(PlayTest::scatterComputers);
        // One LEFT press moves the selection to index 15 of the hand.
        Phone.press(Phone.key(Canvas.LEFT));
        assertEquals(15, seat(0).lastTileIndex);
        int chosen = seat(0).tiles[15];
        Phone.fire();
        assertEquals(16, seat(0).tileCount);
        // The discard lands first in the table's list of shown discards.
        assertEquals(chosen, canvas.tileWall.displayTiles[0]);
        // State 4 is seat 0 waiting to discard; the wait ends once the computers have played and
        // seat 0 has its turn again.
        Phone.waitFor("seat 0's next turn", () -> MahjongCanvas.screenState == 4 && seat(0).state != 4);
        assertEquals(canvas.dealerIndex, canvas.currentTurn);
        // Seat 0's discard plus at least one computer's discard.
        assertTrue(canvas.tileWall.displayCount >= 2);
        // State 2 waits for a key before seat 0 draws; fire then brings its hand back to 17 tiles.
        if (seat(0).state == 2) {
            Phone.fire();
            assertEquals(17, seat(0).tileCount);
        }
    }

    /** Seat 0 holds a pair of red dragons; seat 1 will discard its lone one. */
    static MahjongCanvas pungOffered() {
        MahjongCanvas canvas = Phone.newGame(0);
        Phone.onPhone(() -> {
            // Seat 0 keeps a pair of 34 and discards the 8 added last. Seat 3 is the scattered
            // hand with its 34 swapped for a second 36, so no seat but 0 can pung 34. A wall of
            // 17s makes seat 1's draw known.
            Phone.hand(seat(0), 1, 1, 2, 2, 11, 12, 14, 15, 21, 22, 24, 25, 27, 27, 34, 34, 8);
            Phone.hand(seat(1), 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 34);
            Phone.scattered(seat(2));
            Phone.hand(seat(3), 0, 3, 6, 10, 13, 16, 20, 23, 26, 30, 31, 32, 33, 35, 36, 36);
            Phone.wallOf(17);
        });
        Phone.fire();
        Phone.waitFor("the claim bar", () -> MahjongCanvas.screenState == 4 && seat(0).state == 7);
        // The claim bar (state 7) offers the 34 from seat 1, with action flag 1 set and nextState
        // 1, the pung.
        assertEquals(34, MahjongCanvas.discardTile);
        assertTrue(seat(0).actionFlags[1]);
        assertEquals(1, seat(0).nextState);
        return canvas;
    }

    @Test
    public void fireTakesTheOfferedPung() {
        pungOffered();
        Phone.fire();
        // meldCount counts tiles laid down, three for one pung; the hand falls from 16 to 14
        // because two 34s leave it.
        assertEquals(3, seat(0).meldCount);
        assertEquals(34, seat(0).meldTiles[0]);
        assertEquals(34, seat(0).meldTiles[2]);
        assertEquals(14, seat(0).tileCount);
        // After a pung seat 0 discards at once, without drawing.
        Phone.waitFor("seat 0 to discard", () -> MahjongCanvas.screenState == 4 && seat(0).state == 4);
    }

    @Test
    public void starDeclinesAndTheTurnGoesBackToTheSkippedSeat() {
        MahjongCanvas canvas = pungOffered();
        // STAR declines the pung: seat 0 lays nothing down and the turn goes to seat 2, the seat
        // after discarder seat 1.
        Phone.press(Phone.KEY_STAR);
        assertEquals(0, seat(0).meldCount);
        assertEquals(2, canvas.currentTurn);
        Phone.waitFor("seat 0's next turn", () -> MahjongCanvas.screenState == 4 && seat(0).state == 2);
        // Seat 0 is back to waiting to draw, with the 16 tiles it had.
        assertEquals(16, seat(0).tileCount);
    }

    @Test
    public void anExhaustedWallIsADrawGameAndAKeyDealsTheNextHand() {
        MahjongCanvas canvas = Phone.newGame(0);
        Phone.onPhone(() -> {
            scatterComputers();
            // The counters mark the wall as used up, so seat 0's discard leads straight to the
            // draw game, screen 5.
            MahjongTable.drawnCount = 128;
            MahjongTable.remaining = 0;
        });
        Phone.fire();
        Phone.waitFor("the draw game", () -> MahjongCanvas.screenState == 5);
        Phone.fire();
        Phone.waitFor("seat 0's turn in the next hand", () -> MahjongCanvas.screenState == 4);
        assertEquals(2, canvas.handCount);
        // After a draw game seat 0 stays dealer and its dealerCount rises to 2.
        assertEquals(0, MahjongCanvas.dealerSeat);
        assertEquals(2, seat(0).dealerCount);
    }

    @Test
    public void theInGameMenuByCommandAndSoftKey() throws Exception {
        MahjongCanvas canvas = Phone.newGame(0);
        // The 選單 command opens screen 13, which fire closes again.
        Phone.command("選單");
        assertEquals(13, MahjongCanvas.screenState);
        Phone.fire();
        assertEquals(4, MahjongCanvas.screenState);

        // A raw key code, passed as is rather than through key(). Sound starts off because newGame
        // uses the fast start, so the first fire on the sound entry turns it on and the second
        // turns it off.
        Phone.press(-6);
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.fire();
        assertTrue("sound on", MahjongCanvas.soundPlayer.enabled);
        Phone.fire();
        assertFalse("sound off", MahjongCanvas.soundPlayer.enabled);
        // The next entry leads to screen 17, the same screen the seven key opens.
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.fire();
        assertEquals(17, MahjongCanvas.screenState);
        Phone.fire();
        Phone.fire();
        assertEquals(4, MahjongCanvas.screenState);

        Phone.command("");
        assertEquals(0, canvas.optionCursor);
        // Two UPs from cursor 0 reach help, screen 14; the two fires page through it and return to
        // play.
        Phone.press(Phone.key(Canvas.UP));
        Phone.press(Phone.key(Canvas.UP));
        Phone.fire();
        assertEquals(14, MahjongCanvas.screenState);
        Phone.fire();
        Phone.fire();
        assertEquals(4, MahjongCanvas.screenState);

        // After -7, one 選單 command leaves the game at screen 4 and a second opens the menu; UP and
        // fire reach the quit prompt, screen 23, and 2 lands on the main menu, screen 10.
        Phone.press(-7);
        Phone.command("選單");
        assertEquals(4, MahjongCanvas.screenState);
        Phone.command("選單");
        Phone.press(Phone.key(Canvas.UP));
        Phone.fire();
        assertEquals(23, MahjongCanvas.screenState);
        Phone.press(Phone.KEY_2);
        assertEquals(10, MahjongCanvas.screenState);
    }

    @Test
    public void sevenShowsTheHandsAndStarTheStatus() {
        MahjongCanvas canvas = Phone.newGame(0);
        // Seven opens screen 17 with a snapshot of seat 0's 17 tiles; the first fire switches
        // boardLayout to 1 and the second returns to play.
        Phone.press(Phone.KEY_7);
        assertEquals(17, MahjongCanvas.screenState);
        assertEquals(17, seat(0).snapshotCount);
        Phone.fire();
        assertEquals(1, canvas.boardLayout);
        Phone.fire();
        assertEquals(4, MahjongCanvas.screenState);
        // STAR opens screen 20, and fire returns to play.
        Phone.press(Phone.KEY_STAR);
        assertEquals(20, MahjongCanvas.screenState);
        Phone.fire();
        assertEquals(4, MahjongCanvas.screenState);
    }
}
