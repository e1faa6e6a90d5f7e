/*
 * Plays one winning hand to its end and checks the payments, the passing of the deal and what
 * happens when a seat runs out of points. seatOneWaitsOnEast rigs the hands so that seat 0's first
 * discard, or seat 1's first draw from a wall made only of 33, wins for seat 1, then waits for the
 * win screen. settle() steps through the standings to the payments, after which the tests read
 * seat points and screen states.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SettlementTest {

    static PlayerHand seat(int i) {
        return MahjongCanvas.players[i];
    }

    /**
     * Seat 0, the dealer, is about to discard its last tile; seat 1 waits on the east wind (33)
     * alone, and every tile left in the wall is that wind.
     */
    static MahjongCanvas seatOneWaitsOnEast(int seatZeroDiscards) {
        MahjongCanvas canvas = Phone.newGame(0);
        Phone.onPhone(() -> {
            // Seat 0's 17th tile is the one it discards: 33 gives seat 1 a win on the discard,
            // while 35 is claimed by nobody, so seat 1 draws a 33 and wins self-drawn.
            Phone.hand(seat(0), 1, 1, 2, 2, 11, 12, 14, 15, 21, 22, 24, 25, 27, 27, 34, 34, seatZeroDiscards);
            Phone.hand(seat(1), 0, 1, 2, 5, 6, 7, 10, 11, 12, 20, 21, 22, 30, 30, 30, 33);
            Phone.scattered(seat(2));
            Phone.scattered(seat(3));
            Phone.wallOf(33);
        });
        Phone.fire();
        // Settling after the flag lets the frames already queued run before the winner is read.
        Phone.waitFor("the win screen", () -> MahjongCanvas.screenState == 8 && canvas.scoreRecorded);
        Phone.settle();
        assertEquals(1, canvas.winner);
        return canvas;
    }

    /** Shows the standings and then the payments. */
    static void settle(MahjongCanvas canvas) {
        Phone.fire();
        Phone.fire();
        Phone.waitFor("the payments", () -> canvas.scoreApplied);
    }

    @Test
    public void aWinFromADiscardIsPaidByTheDiscarderAndTheDealRotates() {
        MahjongCanvas canvas = seatOneWaitsOnEast(33);
        int[] yaku = canvas.tileWall.yakuFlags;
        assertEquals("門清", 1, yaku[0]);
        assertEquals("not self-drawn", -1, yaku[39]);
        int score = canvas.tileWall.score;
        assertTrue(score >= 600);
        settle(canvas);
        // Only the discarder pays, the score plus 100, and seats 2 and 3 keep their points.
        assertEquals(10000 - score - 100, seat(0).remainingPoints);
        assertEquals(10000 + score + 100, seat(1).remainingPoints);
        assertEquals(10000, seat(2).remainingPoints);
        Phone.fire();
        Phone.waitFor("play in the next hand", () -> MahjongCanvas.screenState == 4 || MahjongCanvas.screenState == 8);
        // The winner was not the dealer, so the deal passes to seat 1 and it comes first in the
        // seat order.
        assertEquals(1, MahjongCanvas.dealerSeat);
        assertEquals(1, MahjongCanvas.seatOrder[0]);
        assertEquals(2, canvas.handCount);
    }

    @Test
    public void aSelfDrawIsPaidByEachLoserAndTheDealerPaysMore() {
        MahjongCanvas canvas = seatOneWaitsOnEast(35);
        assertEquals("self-drawn", 1, canvas.tileWall.yakuFlags[39]);
        int score = canvas.tileWall.score;
        settle(canvas);
        // Self-drawn: each loser pays the score and dealer seat 0 pays 100 more, so seat 1 gains 3
        // × score + 100; for a score of 800 that is 2500.
        assertEquals(10000 - score - 100, seat(0).remainingPoints);
        assertEquals(10000 - score, seat(2).remainingPoints);
        assertEquals(10000 - score, seat(3).remainingPoints);
        assertEquals(10000 + 3 * score + 100, seat(1).remainingPoints);
    }

    @Test
    public void seatZeroOutOfPointsIsGameOverAndAKeyReturnsToTheMenu() {
        MahjongCanvas canvas = seatOneWaitsOnEast(33);
        // 100 points cannot cover the payment; the balance stops at 0 and loseState 2 marks seat 0
        // as out.
        seat(0).remainingPoints = 100;
        settle(canvas);
        Phone.waitFor("the lost seat", () -> canvas.loseState == 2);
        assertEquals(0, seat(0).remainingPoints);
        // The first fire shows screen 3, the next returns to the main menu.
        Phone.fire();
        assertEquals(3, MahjongCanvas.screenState);
        Phone.fire();
        assertEquals(10, MahjongCanvas.screenState);
    }

    /** Seat 2 has 100 points left when seat 1 draws its winning tile. */
    static MahjongCanvas standings() {
        MahjongCanvas canvas = seatOneWaitsOnEast(35);
        seat(0).remainingPoints = 12345;
        // Seat 2 goes broke paying the self-draw, which sets loseState 1; two fires step to screen
        // 25 and then 26.
        seat(2).remainingPoints = 100;
        settle(canvas);
        Phone.waitFor("the lost seat", () -> canvas.loseState == 1);
        Phone.fire();
        assertEquals(25, MahjongCanvas.screenState);
        Phone.fire();
        assertEquals(26, MahjongCanvas.screenState);
        return canvas;
    }

    @Test
    public void aBrokeComputerShowsTheStandingsAndOneGoesOnWithNewOpponents() {
        standings();
        int points = seat(0).remainingPoints;
        // KEY_1 keeps seat 0's points and brings three new computers with 10000 each and
        // characters other than seat 0's; the next deal, screen 15, has seat 0 as dealer.
        Phone.press(Phone.KEY_1);
        assertEquals(points, seat(0).remainingPoints);
        for (int i = 1; i < 4; i++) {
            assertEquals(10000, seat(i).remainingPoints);
            assertNotEquals(seat(0).playerIndex, seat(i).playerIndex);
        }
        Phone.waitFor("the next deal", () -> MahjongCanvas.screenState == 15);
        assertEquals(0, MahjongCanvas.dealerSeat);
    }

    @Test
    public void aBrokeComputerShowsTheStandingsAndTwoReturnsToTheMenu() {
        standings();
        // KEY_2 leaves the game for the main menu.
        Phone.press(Phone.KEY_2);
        assertEquals(10, MahjongCanvas.screenState);
    }
}
