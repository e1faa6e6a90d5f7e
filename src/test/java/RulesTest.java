/*
 * Tests the rule code directly on objects the test builds: wait detection, claim priority, chows,
 * yaku and score, the end of the wall, the score table and the computer's choice of discard. The
 * phone is started once for the class, so the canvas and the statics of MahjongCanvas exist, and
 * most tests call MahjongTable, MahjongCanvas and SaveStore from the test thread while the title
 * stays up. The empty-wall test runs its steps through Phone.onPhone on the event thread instead.
 * Statics such as seatOrder, discardTile, players and the score arrays are overwritten and left
 * so.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, run on the game's own objects while the phone shows the title. */
public class RulesTest {

    /**
     * The canvas of the one launch, shared by every test in the class.
     */
    static MahjongCanvas canvas;

    @BeforeClass
    public static void phone() {
        canvas = Phone.start(true);
    }

    /**
     * A hand outside the running game, with both constructor arguments set to i and the tiles
     * loaded by Phone.hand.
     */
    static PlayerHand seat(int i, int... tiles) {
        PlayerHand p = new PlayerHand(i, i);
        Phone.hand(p, tiles);
        return p;
    }

    @Test
    public void waitsFoundByTryMelds() {
        MahjongTable table = new MahjongTable();
        // Five complete sets and a lone 33, so the only tile that completes the hand is 33.
        PlayerHand single = seat(1, 0, 1, 2, 5, 6, 7, 10, 11, 12, 20, 21, 22, 30, 30, 30, 33);
        assertTrue(table.tryMelds(single, 16));
        assertTrue(table.containsDiscard(single, 33));
        assertFalse(table.containsDiscard(single, 32));

        // Five complete sets, a pair of 22 and 14 15, so both 13 and 16 complete it and 17 does
        // not.
        PlayerHand twoSided = seat(1, 0, 1, 2, 5, 6, 7, 10, 11, 12, 14, 15, 22, 22, 30, 30, 30);
        assertTrue(table.tryMelds(twoSided, 16));
        assertTrue(table.containsDiscard(twoSided, 13));
        assertTrue(table.containsDiscard(twoSided, 16));
        assertFalse(table.containsDiscard(twoSided, 17));

        PlayerHand none = seat(1);
        Phone.scattered(none);
        // The scattered hand has no wait, and isWaiting stays false.
        assertFalse(table.tryMelds(none, 16));
        assertFalse(none.isWaiting);
    }

    /** Seat 0 at position 0 discards; seats 1 to 3 hold these hands. */
    static int claimFor(int tile, int[]... hands) {
        // Seat 0 discards in the order 0, 1, 2, 3; seats 1 to 3 get fresh hands and the players
        // array keeps them after the test.
        MahjongCanvas.seatOrder = new int[] {0, 1, 2, 3};
        MahjongCanvas.discardTile = tile;
        canvas.lastDiscarder = 0;
        for (int i = 1; i < 4; i++) {
            MahjongCanvas.players[i] = seat(i, hands[i - 1]);
        }
        return canvas.nextSeat(0, tile);
    }

    @Test
    public void claimPriorityInNextSeat() {
        // nothing is the scattered hand with its 34 swapped for a second 36; pung holds a pair of
        // 33; win is the single wait on 33 from above.
        int[] nothing = {0, 3, 6, 10, 13, 16, 20, 23, 26, 30, 31, 32, 34, 35, 36, 36};
        int[] pung = {0, 3, 6, 10, 13, 16, 20, 23, 26, 30, 31, 32, 33, 33, 35, 36};
        int[] win = {0, 1, 2, 5, 6, 7, 10, 11, 12, 20, 21, 22, 30, 30, 30, 33};
        // Seat 2 punging skips seat 1, so nextSeat returns 2 and pendingSeat keeps the skipped
        // seat 1.
        assertEquals(2, claimFor(33, nothing, pung, nothing));
        assertEquals(1, canvas.pendingSeat);
        // Seat 3's win outranks seat 2's pung, yet pendingSeat is still 1.
        assertEquals("a win beats a pung", 3, claimFor(33, nothing, pung, win));
        assertEquals(1, canvas.pendingSeat);
        // 3 4 can chow 5, but only the seat right after the discarder may chow, so seat 2 does not
        // claim, play goes on to seat 1 and pendingSeat is -1.
        int[] chow = {0, 3, 4, 10, 13, 16, 20, 23, 26, 30, 31, 32, 34, 35, 36, 36};
        assertEquals("chow alone keeps the order", 1, claimFor(5, nothing, chow, nothing));
        assertEquals(-1, canvas.pendingSeat);
        // 3 4 5 5 can pung 5 or chow it; at seat 2 only the pung (nextState 1) is offered, at seat
        // 1 the chow (nextState 0) is.
        int[] pungOrChow = {0, 3, 4, 5, 5, 16, 20, 23, 26, 30, 31, 32, 34, 35, 36, 36};
        assertEquals(2, claimFor(5, nothing, pungOrChow, nothing));
        assertEquals("the pung, no chow out of turn", 1, MahjongCanvas.players[2].nextState);
        assertEquals(1, claimFor(5, pungOrChow, nothing, nothing));
        assertEquals("the next seat may chow", 0, MahjongCanvas.players[1].nextState);
    }

    /** Seat 0 is offered this discard: can it chow? */
    static boolean chow(PlayerHand p, int tile) {
        // Sets discardTile before asking, as the game does when a tile is discarded.
        MahjongCanvas.discardTile = tile;
        return canvas.tryChow(p, tile);
    }

    @Test
    public void tryChowShapesAtTheEdgesAndNoneForHonours() {
        // 0 1 3 4 with a 2 gives three runs: 0 1 2, 1 2 3 and 2 3 4.
        PlayerHand p = seat(0, 0, 1, 3, 4);
        assertTrue(chow(p, 2));
        assertEquals(3, p.actionCount);
        // 1 2 with a 0 gives the one run at the suit's edge.
        p = seat(0, 1, 2);
        assertTrue(chow(p, 0));
        assertEquals(1, p.actionCount);
        p = seat(0, 16, 17);
        assertTrue(chow(p, 18));
        assertArrayEquals(new int[] {16, 17, 18}, p.pendingValues[0]);
        // Honours 30 to 32 never chow, and 10 does not follow 8, so a run never crosses suits.
        assertFalse(chow(seat(0, 30, 31), 32));
        assertFalse(chow(seat(0, 7, 8), 10));
    }

    @Test
    public void yakuAndScoreOfAKnownWinningHand() {
        MahjongTable table = new MahjongTable();
        // Five runs and a pair of 26, self-drawn, with dealerCount 2 and insertCount 5; a flag of
        // 1 grants a yaku, a negative flag denies it.
        PlayerHand p = seat(1, 0, 1, 2, 3, 4, 5, 10, 11, 12, 14, 15, 16, 21, 22, 23, 26, 26);
        p.selfDrawn = true;
        p.dealerCount = 2;
        p.insertCount = 5;
        p.turnTimer = 1;
        table.computeYaku(p);
        assertEquals("門清", 1, table.yakuFlags[0]);
        assertEquals("平胡", 1, table.yakuFlags[1]);
        assertEquals("a terminal rules out 斷么九", -2, table.yakuFlags[2]);
        assertEquals("自摸", 1, table.yakuFlags[39]);
        assertEquals("莊家", 1, table.yakuFlags[43]);
        assertEquals("連2拉2", 4, table.yakuFlags[44]);
        table.drawScore(Image.createImage(128, 128).getGraphics());
        // The five granted yaku are summed as 1 + 2 + 1 + 1 + 4 = 9, times 100, plus 500: 1400.
        assertEquals((1 + 2 + 1 + 1 + 4) * 100 + 500, table.score);

        java.util.Arrays.fill(table.yakuFlags, -1);
        // With every flag -1 only the 500 base is left.
        table.drawScore(Image.createImage(128, 128).getGraphics());
        assertEquals(500, table.score);
    }

    /** The yaku flags of a winning hand: melds first, then the tiles in hand. */
    static int[] yaku(int meldCount, int... tiles) {
        MahjongTable table = new MahjongTable();
        // The first meldCount tiles become laid-down melds and the rest the hand; every hand is
        // self-drawn.
        PlayerHand p = seat(1, java.util.Arrays.copyOfRange(tiles, meldCount, tiles.length));
        System.arraycopy(tiles, 0, p.meldTiles, 0, meldCount);
        p.meldCount = meldCount;
        p.selfDrawn = true;
        table.computeYaku(p);
        return table.yakuFlags;
    }

    @Test
    public void yakuNotGrantedToHandsThatOnlyLookAlike() {
        // Each hand looks like a yaku without being one; assertNotEquals only checks the flag is
        // not 1, and the assertEquals cases are the true twins.
        int[] f = yaku(0, 0, 1, 2, 5, 5, 30, 30, 30, 31, 31, 31, 32, 32, 32, 34, 34, 34);
        assertNotEquals("a dragon pong is no wind", 1, f[25]);
        assertNotEquals("小四喜 needs a wind pair", 1, f[26]);
        f = yaku(0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 18, 18, 18, 28, 28, 30, 30, 30);
        assertNotEquals("an east pong is no terminal set", 1, f[9]);
        f = yaku(0, 0, 1, 2, 6, 7, 8, 10, 11, 12, 16, 17, 18, 20, 21, 22, 30, 30);
        assertNotEquals("純全帶么 has no honour pair", 1, f[19]);
        assertEquals(1, f[9]);
        f = yaku(0, 0, 1, 2, 3, 4, 5, 8, 8, 10, 10, 10, 20, 20, 20, 30, 30, 30);
        assertNotEquals("east is no fourth suit", 1, f[20]);
        f = yaku(0, 1, 1, 1, 5, 5, 5, 11, 11, 11, 15, 15, 15, 20, 21, 22, 33, 33);
        assertNotEquals("三色同刻 needs one rank in three suits", 1, f[20]);
        f = yaku(0, 2, 3, 4, 5, 6, 7, 12, 13, 14, 15, 16, 17, 25, 25, 30, 30, 30);
        assertNotEquals("三色同順 needs one rank in three suits", 1, f[10]);
        f = yaku(0, 1, 1, 1, 3, 4, 5, 11, 11, 11, 13, 14, 15, 21, 21, 21, 23, 23);
        assertEquals(1, f[20]);
        f = yaku(0, 0, 0, 0, 2, 2, 2, 5, 5, 5, 17, 17, 17, 20, 20, 20, 33, 33);
        assertNotEquals("the fourth and fifth pongs keep their ranks", 1, f[20]);
        f = yaku(0, 1, 1, 1, 3, 3, 3, 5, 5, 5, 11, 11, 11, 21, 21, 21, 33, 33);
        assertEquals(1, f[20]);
        f = yaku(0, 1, 1, 1, 3, 4, 5, 11, 11, 11, 13, 14, 15, 23, 24, 25, 33, 33);
        assertEquals(1, f[10]);
        f = yaku(0, 0, 0, 0, 8, 8, 8, 10, 10, 10, 18, 18, 18, 20, 20, 20, 30, 30);
        assertNotEquals("清老頭 has no honour pair", 1, f[28]);
        assertEquals(1, f[22]);
        f = yaku(0, 0, 0, 0, 8, 8, 8, 18, 18, 18, 28, 28, 30, 30, 30, 31, 31, 31);
        assertEquals("an east pong is an honour", 1, f[22]);
        f = yaku(0, 0, 1, 2, 3, 4, 5, 10, 11, 12, 16, 17, 18, 25, 25, 30, 30, 30);
        assertNotEquals("一條龍 needs one suit", 1, f[11]);
        // meldCount 6: the runs 0 1 2 and 3 4 5 are laid down.
        f = yaku(6, 0, 1, 2, 3, 4, 5, 8, 8, 30, 30, 30, 31, 31, 31, 32, 32, 32);
        assertNotEquals("winds form no runs", 1, f[3]);
        f = yaku(0, 0, 1, 2, 0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 13);
        assertEquals(1, f[3]);
        assertEquals(1, f[11]);
        assertFalse(new MahjongTable().checkSpecialHand(seat(1, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5)));
    }

    @Test(timeout = 2000)
    public void anEmptyRangeDoesNotHang() {
        // A range with equal bounds returns 0; the timeout fails the test if the call loops.
        assertEquals(0, game.util.RandomUtil.nextInRange(3, 3));
    }

    @Test
    public void anEmptyWallSignalsTheDrawGame() {
        int[] drawn = new int[2];
        // On the event thread: a new table fills the wall, and drawnCount 142 leaves one tile.
        // That draw empties the wall while the screen stays on the title; the next draw returns -1
        // and switches to the draw game, screen 5, which is then put back to the title for the
        // other tests.
        Phone.onPhone(() -> {
            new MahjongTable();
            MahjongTable.drawnCount = 142;
            drawn[0] = MahjongTable.drawTile();
            assertEquals(0, MahjongTable.remaining);
            assertEquals(0, MahjongCanvas.screenState);
            drawn[1] = MahjongTable.drawTile();
            assertEquals(5, MahjongCanvas.screenState);
            MahjongCanvas.screenState = 0;
        });
        assertTrue(drawn[0] >= 0);
        assertEquals(-1, drawn[1]);
    }

    @Test
    public void insertScoreSortsAndRejectsATie() {
        // Only the first three scores are in order; inserting 20000 places it second and moves its
        // extra 5 with it.
        SaveStore.scores = new int[] {30000, 15000, 18000, 0, 0};
        SaveStore.scoreExtras = new int[] {1, 2, 3, 0, 0};
        SaveStore.insertScore(20000, 5, -1);
        assertArrayEquals(new int[] {30000, 20000, 18000, 15000, 0}, SaveStore.scores);
        assertArrayEquals(new int[] {1, 5, 3, 2, 0}, SaveStore.scoreExtras);
        // 15000 is already in the table, so the tie is rejected and the extras stay as they were.
        SaveStore.insertScore(15000, 4, -1);
        assertArrayEquals(new int[] {1, 5, 3, 2, 0}, SaveStore.scoreExtras);
    }

    @Test
    public void pickDiscardKeepsPairsAndDropsALoneHonour() {
        // Pairs of 1, 27 and 34 are kept, and the lone 31 is the tile chosen; pickDiscard returns
        // its index in tiles.
        PlayerHand p = seat(1, 1, 1, 4, 5, 6, 11, 12, 13, 15, 22, 23, 24, 27, 27, 31, 34, 34);
        assertEquals(31, p.tiles[canvas.tileWall.pickDiscard(p)]);
    }
}
