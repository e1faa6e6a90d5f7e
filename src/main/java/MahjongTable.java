/*
 * Runs one mahjong table: a 144-tile wall held in static fields, and so shared by every instance,
 * random dealing and drawing from that wall, greedy splitting of a PlayerHand into runs, triples,
 * quads and a pair, scoring of a winning hand, and a computer discard choice. The finders mark
 * each slot they claim in hand.processed, and evaluateHand calls them in one of seven modes.
 * tryMelds runs all seven, and when a split yields four or more sets it fills hand.ownedItems with
 * candidate tile values; containsDiscard later matches a discard against those values. computeYaku
 * sorts the hand and writes yakuFlags, which drawScore then turns into a point total and the score
 * field, so computeYaku must run first. reset, called by the constructor, refills the shared wall
 * before any drawTile or dealHand call.
 */
import javax.microedition.lcdui.Graphics;
import game.util.RandomUtil;

public class MahjongTable {

    // 已从牌墙摸走的张数
    public static int drawnCount;
    // 牌堆中的所有牌（144张），已摸走的记为 -1
    public static int[] wallTiles = new int[144];
    /**
     * Gets the same shuffled values as wallTiles in shuffleWall, but drawing and dealing strike
     * out only wallTiles entries, so this copy keeps the full order.
     */
    public int[] dealtTiles = new int[144];
    // 各番种的成立标记或倍数，-1 表示未成立
    public int[] yakuFlags = new int[45];
    /**
     * Written only by drawScore, as total points times 100 plus 500, so a hand worth 3 points
     * scores 800.
     */
    public int score;
    /**
     * Holds hand.ownedCount as it stood after the previous mode in tryMelds. evaluateHand modes 1
     * to 6 write it back after clearFlags when it is nonzero, so candidates found by earlier modes
     * carry into the next mode.
     */
    public int prevNew;
    /** 明牌缓冲区 */
    public int[] displayTiles = new int[80];
    /** 明牌缓冲区当前有效数据长度 */
    public int displayCount;
    /** 牌墙中剩余牌数 */
    // 初始值144，每摸一张牌后重新计算
    public static int remaining;
    /** 海底牌（Dead Wall）预留张数，不参与摸牌 */
    public static int deadWallSize;
    boolean[] seenFlags = new boolean[144];

    /**
     * Because reset reshuffles the static wall, creating a table also discards any draws made
     * through an earlier instance.
     */
    public MahjongTable() {
        reset();
    }

    /** 向明牌缓冲区添加一张牌。 */
    public void addDisplayTile(int tile) {
        // The post-increment stores the tile at the current count and then grows the count by one.
        displayTiles[displayCount++] = tile;
    }

    // 绘制明牌以及牌堆剩余张数数字，在桌面中央
    public void drawRemainingCount(Graphics graphics) {
        // Above 55 tiles, the grid starts 10 pixels higher, at y 48 instead of 58.
        if (displayCount > 55) {
            drawTiles(graphics, 4, 48);
        } else {
            drawTiles(graphics, 4, 58);
        }
        graphics.setFont(MahjongCanvas.menuFont);
        graphics.setColor(0);
        // A black 20 by 12 box is filled behind the number first, so the previous count does not
        // show through.
        graphics.fillRect(56, 42, 20, 12);
        graphics.setColor(255, 0, 0);
        // Three-digit counts start at x 56. Shorter ones start 3 pixels to the right, at 59.
        if (remaining >= 100) {
            graphics.drawString(String.valueOf(remaining), 56, 41, 0);
        } else {
            graphics.drawString(String.valueOf(remaining), 59, 41, 0);
        }
    }

    /** 绘制明牌缓冲区中的牌，每行15张。 */
    public void drawTiles(Graphics graphics, int x, int y) {
        int startX = x;
        int tileY = y;
        int i = 0;
        while (i < displayCount) {
            int tileX;
            // Slot i goes to column i % 15 and row i / 15, at 8 pixels across and 13 down. For
            // example, slot 17 lands 16 pixels right of x and 13 below y. Slots in the first row
            // keep tileY at y.
            if (i / 15 > 0) {
                tileX = startX + i % 15 * 8;
                tileY = y + i / 15 * 13;
            } else {
                tileX = startX + i * 8;
            }
            MahjongCanvas.drawTile(graphics, tileX, tileY, displayTiles[i], 1);
            i = i + 1;
        }
    }

    /** 重置牌局状态并洗牌。 */
    public void reset() {
        // Counters are cleared before shuffleWall refills the wall. remaining starts at the full
        // 144 until the first drawTile subtracts the dead wall.
        drawnCount = 0;
        displayCount = 0;
        remaining = 144;
        deadWallSize = 16;
        int count = 0;
        do {
            seenFlags[count] = false;
            count++;
        } while (count < 144);
        shuffleWall();
    }

    public boolean isFinished() {
        return false;
    }

    /** 随机洗牌。使用标记数组(picked[i]=-1)确保每张牌恰好选中一次。 */
    public void shuffleWall() {
        // picked[i] == -1 means that source slot i of GameData.tileValues has not been placed yet.
        // It becomes 1 once the value is copied.
        int[] picked = new int[144];
        int count = 0;
        int idx = 0;
        do {
            picked[idx] = -1;
            idx++;
        } while (idx < 144);
        // Rejection sampling: a random source slot is retried until an unplaced one comes up, so
        // each of the 144 source values lands exactly once, in the order chosen. The last few
        // placements take many retries, since few unpicked indices remain. It relies on
        // nextBounded(144) giving an index from 0 to 143.
        do {
            idx = RandomUtil.nextBounded(144);
            if (picked[idx] == -1) {
                wallTiles[count] = GameData.tileValues[idx];
                dealtTiles[count] = GameData.tileValues[idx];
                picked[idx] = 1;
                count++;
            }
        } while (count < 144);
        // Also zeroed here, so a direct call without reset starts drawing from a fresh count.
        drawnCount = 0;
    }

    /**
     * Runs all seven evaluateHand modes without stopping early, passing tile as the slot count,
     * and returns true if any mode found a wait. A split into five or more sets leaves one tile
     * for markAdjacent, while exactly four sets leaves four tiles for checkSequences. Both add
     * candidate values to hand.ownedItems, so the values found by every mode accumulate.
     */
    public boolean tryMelds(PlayerHand hand, int tile) {
        boolean found = false;
        prevNew = 0;
        int mode = 0;
        do {
            int bestIdx = 0;
            int rank = evaluateHand(hand, tile, mode);
            if (rank >= 5) {
                hand.actionFlags[3] = true;
                hand.isWaiting = true;
                // bestIdx is the first unprocessed slot among 17. If every slot is processed, it
                // stays 0.
                int j = 0;
                do {
                    if (!hand.processed[j]) {
                        bestIdx = j;
                        break;
                    }
                    j++;
                } while (j < 17);
                markAdjacent(bestIdx, hand);
                found = true;
            } else if (rank == 4) {
                // Collects the first four unprocessed tiles in slot order. If fewer remain, the
                // rest of values and indices stay 0.
                int idx = 0;
                int j = 0;
                int[] values = new int[4];
                int[] indices = new int[4];
                while (j < hand.tileCount) {
                    if (!hand.processed[j]) {
                        values[idx] = hand.tiles[j];
                        indices[idx] = j;
                        idx++;
                    }
                    if (idx >= 4) {
                        break;
                    }
                    j++;
                }
                if (checkSequences(hand, values, indices)) {
                    hand.actionFlags[3] = true;
                    hand.isWaiting = true;
                    found = true;
                }
            }
            // Recorded after this mode's additions, so the next mode's evaluateHand can restore
            // the count.
            prevNew = hand.ownedCount;
            mode++;
        } while (mode < 7);
        return found;
    }

    /**
     * Examines the four tiles left by a four-set split, given as values with their slot indices in
     * ascending slot order, and adds the values that would complete them to hand.ownedItems. Two
     * pairs (values[0] with values[1] and values[2] with values[3]) are handled first, with wider
     * patterns read from neighbouring slots. Otherwise, each pair found among the four has its
     * other two tiles tested as an adjacent or gapped partial run. Returns whether a wait was
     * found.
     */
    boolean checkSequences(PlayerHand hand, int[] values, int[] indices) {
        boolean found = false;
        int base = 1;
        // Example: values[0] 16 and values[1] 18, with the five slots before holding 12, 13, 14,
        // 15 and 16, adds 11.
        if (indices[0] < 30) {
            if (indices[0] - 5 >= 0) {
                if (values[0] + 2 == values[1]) {
                    if (values[0] - 4 == hand.tiles[indices[0] - 5]) {
                        if (values[0] - 3 == hand.tiles[indices[0] - 4]) {
                            if (values[0] - 2 == hand.tiles[indices[0] - 3]) {
                                if (values[0] - 1 == hand.tiles[indices[0] - 2]) {
                                    if (values[0] == hand.tiles[indices[0] - 1]) {
                                        hand.addOwnedItem(values[0] - 5);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: slots holding 4 and 5, then values[0] 5, then 6, with values[1] 7, add 3.
        if (indices[0] < 30 && indices[0] + 1 < hand.tileCount && values[0] + 2 == values[1] && values[0] + 1 == hand.tiles[indices[0] + 1] && indices[0] - 2 >= 0 && values[0] - 1 == hand.tiles[indices[0] - 2] && values[0] == hand.tiles[indices[0] - 1]) {
            hand.addOwnedItem(values[0] - 2);
        }
        // Two pairs: either value completes a triple, so both are added and the result is true
        // whatever the longer patterns below find.
        if (values[0] == values[1] && values[2] == values[3]) {
            hand.addOwnedItem(values[0]);
            hand.addOwnedItem(values[2]);
            found = true;
            // base drops to 0 after the first of the three long patterns that matches, so at most
            // one of them adds tiles. This one needs the slot before indices[0] to equal it, slots
            // indices[1]+1 to +7 rising by one from tiles[indices[1]], and slot indices[1]+8 equal
            // to tiles[indices[2]]. It adds nine values upward from tiles[indices[1]], so a start
            // of 10 adds 10 through 18.
            if (indices[1] + 8 < hand.tileCount && indices[0] - 1 >= 0 && indices[0] + 11 < hand.tileCount && hand.tiles[indices[0] - 1] == hand.tiles[indices[0]] && hand.tiles[indices[1] + 1] - 1 == hand.tiles[indices[1]] && hand.tiles[indices[1] + 2] - 2 == hand.tiles[indices[1]] && hand.tiles[indices[1] + 3] - 3 == hand.tiles[indices[1]] && hand.tiles[indices[1] + 4] - 4 == hand.tiles[indices[1]] && hand.tiles[indices[1] + 5] - 5 == hand.tiles[indices[1]] && hand.tiles[indices[1] + 6] - 6 == hand.tiles[indices[1]] && hand.tiles[indices[1] + 7] - 7 == hand.tiles[indices[1]] && hand.tiles[indices[1] + 8] == hand.tiles[indices[2]]) {
                hand.addOwnedItem(hand.tiles[indices[1]]);
                hand.addOwnedItem(hand.tiles[indices[1]] + 1);
                hand.addOwnedItem(hand.tiles[indices[1]] + 2);
                hand.addOwnedItem(hand.tiles[indices[1]] + 3);
                hand.addOwnedItem(hand.tiles[indices[1]] + 4);
                hand.addOwnedItem(hand.tiles[indices[1]] + 5);
                hand.addOwnedItem(hand.tiles[indices[1]] + 6);
                hand.addOwnedItem(hand.tiles[indices[1]] + 7);
                hand.addOwnedItem(hand.tiles[indices[1]] + 8);
                base = 0;
            }
            // Needs six values rising by one from tiles[indices[1]], with the two slots after them
            // repeating the sixth. It adds those six values, plus tiles[indices[0]] - 1 and the
            // repeated value + 1 when they are not suit ends. Example: from 11, it adds 11 to 16,
            // and also 17.
            if (base != 0 && indices[1] + 7 < hand.tileCount && indices[0] - 1 >= 0 && indices[0] + 8 < hand.tileCount && hand.tiles[indices[0] - 1] == hand.tiles[indices[0]] && hand.tiles[indices[1] + 1] - 1 == hand.tiles[indices[1]] && hand.tiles[indices[1] + 2] - 2 == hand.tiles[indices[1]] && hand.tiles[indices[1] + 3] - 3 == hand.tiles[indices[1]] && hand.tiles[indices[1] + 4] - 4 == hand.tiles[indices[1]] && hand.tiles[indices[1] + 5] - 5 == hand.tiles[indices[1]] && hand.tiles[indices[1] + 6] - 5 == hand.tiles[indices[1]] && hand.tiles[indices[1] + 7] - 5 == hand.tiles[indices[1]]) {
                if (!isEdgeTile(hand.tiles[indices[0]])) {
                    hand.addOwnedItem(hand.tiles[indices[0]] - 1);
                }
                hand.addOwnedItem(hand.tiles[indices[1]]);
                hand.addOwnedItem(hand.tiles[indices[1] + 1]);
                hand.addOwnedItem(hand.tiles[indices[1] + 2]);
                hand.addOwnedItem(hand.tiles[indices[1] + 3]);
                hand.addOwnedItem(hand.tiles[indices[1] + 4]);
                hand.addOwnedItem(hand.tiles[indices[1] + 5]);
                if (!isEdgeTile(hand.tiles[indices[1] + 6])) {
                    hand.addOwnedItem(hand.tiles[indices[1] + 6] + 1);
                }
                base = 0;
            }
            // With v = tiles[indices[0]], needs slots indices[0]-4 to -1 holding v-3, v-2, v-1 and
            // v, v+1 two slots before indices[2], and v+2 at indices[2]. It adds v-4 unless v-3 is
            // a suit end, then v-1 and the three slots after indices[0], then one above
            // tiles[indices[3]] unless that is a suit end.
            if (base != 0 && indices[0] - 4 >= 0 && indices[2] - 2 >= 0 && indices[0] + 3 < hand.tileCount && hand.tiles[indices[0] - 4] + 3 == hand.tiles[indices[0]] && hand.tiles[indices[0] - 3] + 2 == hand.tiles[indices[0]] && hand.tiles[indices[0] - 2] + 1 == hand.tiles[indices[0]] && hand.tiles[indices[0] - 1] == hand.tiles[indices[0]] && hand.tiles[indices[2]] - 2 == hand.tiles[indices[0]] && hand.tiles[indices[2] - 2] - 1 == hand.tiles[indices[0]]) {
                if (!isEdgeTile(hand.tiles[indices[0] - 4])) {
                    hand.addOwnedItem(hand.tiles[indices[0] - 4] - 1);
                }
                hand.addOwnedItem(hand.tiles[indices[0] - 2]);
                hand.addOwnedItem(hand.tiles[indices[0] + 1]);
                hand.addOwnedItem(hand.tiles[indices[0] + 2]);
                hand.addOwnedItem(hand.tiles[indices[0] + 3]);
                if (!isEdgeTile(hand.tiles[indices[3]])) {
                    hand.addOwnedItem(hand.tiles[indices[3]] + 1);
                }
                base = 0;
            }
            // Fallback for each suit tile x among the four. Slots holding x-2, x-1, x, x before it
            // add x-3, and x before it plus x, x+1, x+2 after it add x+3, each skipped at a suit
            // end. Example: x 5 preceded by 3, 4, 5, 5 adds 2.
            if (base != 0) {
                int idx = 0;
                while (idx < 4) {
                    if (values[idx] < 30) {
                        if (indices[idx] - 4 >= 0 && hand.tiles[indices[idx] - 1] == hand.tiles[indices[idx]] && hand.tiles[indices[idx] - 2] == hand.tiles[indices[idx]] && hand.tiles[indices[idx] - 3] + 1 == hand.tiles[indices[idx]] && hand.tiles[indices[idx] - 4] + 2 == hand.tiles[indices[idx]] && !isEdgeTile(hand.tiles[indices[idx] - 4])) {
                            hand.addOwnedItem(hand.tiles[indices[idx] - 4] - 1);
                        }
                        if (indices[idx] + 3 < hand.tileCount && indices[idx] - 1 >= 0 && hand.tiles[indices[idx] - 1] == hand.tiles[indices[idx]] && hand.tiles[indices[idx] + 1] == hand.tiles[indices[idx]] && hand.tiles[indices[idx] + 2] - 1 == hand.tiles[indices[idx]] && hand.tiles[indices[idx] + 3] - 2 == hand.tiles[indices[idx]] && !isEdgeTile(hand.tiles[indices[idx] + 3])) {
                            hand.addOwnedItem(hand.tiles[indices[idx] + 3] + 1);
                        }
                    }
                    idx++;
                }
            }
        }
        boolean[] paired = new boolean[4];
        for (int i = 0; i < 4; i++) {
            paired[i] = false;
        }
        // Reached only when the two-pair case did not match. Each pair of equal values marks both
        // tiles as paired, and the first two unmarked tiles become the candidate partial run.
        // paired is not cleared, so a later pair also sees the earlier pair's tiles as taken.
        if (!found) {
            for (int i = 0; i < 4; i++) {
                int value = values[i];
                for (int k = i + 1; k < 4; k++) {
                    if (values[k] == value) {
                        paired[i] = true;
                        paired[k] = true;
                        // 剩下的两张牌
                        int[] newVal = new int[2];
                        int[] newIdx = new int[2];
                        int newIndex = 0;
                        for (int j = 0; j < 4; j++) {
                            if (!paired[j]) {
                                newVal[newIndex] = values[j];
                                newIdx[newIndex++] = indices[j];
                            }
                            if (newIndex >= 2) {
                                break;
                            }
                        }
                        // Honor leftovers cannot form a run, so the method returns false at once,
                        // even if an earlier pair in this loop had set found.
                        if (newVal[0] >= 30) {
                            return false;
                        }
                        // Adjacent values: from a suit end only the value two above is added, e.g.
                        // 0 and 1 add 2. Otherwise both sides are added, e.g. 4 and 5 add 3 and 6,
                        // with the upper side skipped when newVal[1] is a suit end.
                        if (newVal[0] + 1 == newVal[1]) {
                            if (isEdgeTile(newVal[0])) {
                                hand.addOwnedItem(newVal[0] + 2);
                            } else {
                                if (!isEdgeTile(newVal[0])) {
                                    hand.addOwnedItem(newVal[0] - 1);
                                }
                                if (!isEdgeTile(newVal[1])) {
                                    hand.addOwnedItem(newVal[1] + 1);
                                }
                                // These checks extend the wait downward when earlier slots
                                // continue the run. With v = newVal[0], slots -3 to -1 holding v-3
                                // to v-1, or slots -4 to -2 holding them, add v-4 unless v-3 is a
                                // suit end.
                                if (newIdx[0] - 3 >= 0 && !isEdgeTile(hand.tiles[newIdx[0] - 3])
                                        && hand.tiles[newIdx[0] - 1] + 1 == newVal[0] && hand.tiles[newIdx[0] - 2] + 2 == newVal[0]
                                        && hand.tiles[newIdx[0] - 3] + 3 == newVal[0]) {
                                    hand.addOwnedItem(hand.tiles[newIdx[0] - 3] - 1);
                                }
                                if (newIdx[0] - 4 >= 0 && !isEdgeTile(hand.tiles[newIdx[0] - 4])
                                        && hand.tiles[newIdx[0] - 2] + 1 == newVal[0] && hand.tiles[newIdx[0] - 3] + 2 == newVal[0]
                                        && hand.tiles[newIdx[0] - 4] + 3 == newVal[0]) {
                                    hand.addOwnedItem(hand.tiles[newIdx[0] - 4] - 1);
                                }
                                // Here slot -5 holds v-3, slots -4 to -2 all hold v-2, and slot -1
                                // holds v-1. v-3 is added, and v-4 too unless v-3 is a suit end.
                                if (newIdx[0] - 5 >= 0 && hand.tiles[newIdx[0] - 1] + 1 == newVal[0]
                                        && hand.tiles[newIdx[0] - 5] + 3 == newVal[0] && hand.tiles[newIdx[0] - 2] + 2 == newVal[0]
                                        && hand.tiles[newIdx[0] - 3] + 2 == newVal[0] && hand.tiles[newIdx[0] - 4] + 2 == newVal[0]) {
                                    if (!isEdgeTile(hand.tiles[newIdx[0] - 5])) {
                                        hand.addOwnedItem(hand.tiles[newIdx[0] - 5] - 1);
                                    }
                                    hand.addOwnedItem(hand.tiles[newIdx[0] - 5]);
                                }
                            }
                            found = true;
                        }
                        // Gap of two: e.g. 3 and 5 add the middle value, 4. The longer check needs
                        // three v-1 tiles in slots -4 to -2, v at -1, v+1 right after newIdx[0],
                        // and newVal[1] two after it. It then also adds v-2 (unless v-1 is a suit
                        // end), v, v+1 and newVal[1].
                        if (newVal[0] + 2 == newVal[1]) {
                            hand.addOwnedItem(newVal[0] + 1);
                            if (newIdx[0] - 4 >= 0 && newIdx[0] + 2 < hand.tileCount && hand.tiles[newIdx[0] - 1] == newVal[0]
                                    && hand.tiles[newIdx[0] - 4] + 1 == newVal[0] && hand.tiles[newIdx[0] - 4] == hand.tiles[newIdx[0] - 3]
                                    && hand.tiles[newIdx[0] - 3] == hand.tiles[newIdx[0] - 2] && hand.tiles[newIdx[0] + 1] - 1 == newVal[0]
                                    && hand.tiles[newIdx[0] + 2] == newVal[1]) {
                                if (!isEdgeTile(hand.tiles[newIdx[0] - 4])) {
                                    hand.addOwnedItem(hand.tiles[newIdx[0] - 4] - 1);
                                }
                                hand.addOwnedItem(newVal[0]);
                                hand.addOwnedItem(hand.tiles[newIdx[0] + 1]);
                                hand.addOwnedItem(newVal[1]);
                            }
                            found = true;
                        }
                    }
                }
            }
            return found;
        }
        return found;
    }

    /**
     * Takes the one slot left after a five-set split and adds to hand.ownedItems each value that
     * fits a fixed pattern in the neighbouring slots. Several patterns can match, and addOwnedItem
     * is then called again for the same value.
     */
    void markAdjacent(int index, PlayerHand hand) {
        int tile = hand.tiles[index];
        // A lone tile can only be matched by its own value.
        if (hand.tileCount == 1) {
            hand.addOwnedItem(tile);
            return;
        }
        // The tile itself is added when either neighbour holds a different value.
        if (index + 1 < hand.tileCount && hand.tiles[index + 1] != tile) {
            hand.addOwnedItem(tile);
        }
        if (index - 1 >= 0 && hand.tiles[index - 1] != tile) {
            hand.addOwnedItem(tile);
        }
        // With t = tile: slot -3 holding t-3 and slot -1 holding t-1 add t and t-3, e.g. 3, 4, 5
        // then 6 add 6 and 3.
        if (index - 3 >= 0 && tile - 1 == hand.tiles[index - 1] && tile - 3 == hand.tiles[index - 3]) {
            hand.addOwnedItem(tile);
            hand.addOwnedItem(tile - 3);
        }
        // t-2, t-1 and t before a t add t and t-3, e.g. 4, 5, 6 then 6 add 6 and 3.
        if (index - 3 >= 0 && tile == hand.tiles[index - 1] && tile - 1 == hand.tiles[index - 2] && tile - 2 == hand.tiles[index - 3]) {
            hand.addOwnedItem(tile);
            hand.addOwnedItem(tile - 3);
        }
        // Three t+1 after t add t, and add t-1 unless t is a suit end. E.g. 4 then 5, 5, 5 adds 4
        // and 3.
        if (index + 3 < hand.tileCount && tile + 1 == hand.tiles[index + 1] && hand.tiles[index + 1] == hand.tiles[index + 2] && hand.tiles[index + 2] == hand.tiles[index + 3]) {
            hand.addOwnedItem(tile);
            if (!isEdgeTile(tile)) {
                hand.addOwnedItem(tile - 1);
            }
        }
        // Three t-1 before t add t, and add t-2 unless t-1 is a suit end.
        if (index - 3 >= 0 && tile - 1 == hand.tiles[index - 1] && hand.tiles[index - 1] == hand.tiles[index - 2] && hand.tiles[index - 2] == hand.tiles[index - 3]) {
            hand.addOwnedItem(tile);
            if (!isEdgeTile(hand.tiles[index - 1])) {
                hand.addOwnedItem(tile - 2);
            }
        }
        // Three t+2 after t add the gap value t+1. The next check likewise adds t-1 for three t-2
        // before t.
        if (index + 3 < hand.tileCount && tile + 2 == hand.tiles[index + 1] && hand.tiles[index + 1] == hand.tiles[index + 2] && hand.tiles[index + 2] == hand.tiles[index + 3]) {
            hand.addOwnedItem(tile + 1);
        }
        if (index - 3 >= 0 && tile - 2 == hand.tiles[index - 1] && hand.tiles[index - 1] == hand.tiles[index - 2] && hand.tiles[index - 2] == hand.tiles[index - 3]) {
            hand.addOwnedItem(tile - 1);
        }
        // Six values rising to t before it add t, t-3 and t-6, e.g. 0 to 6 adds 6, 3 and 0.
        if (index - 6 >= 0 && tile - 1 == hand.tiles[index - 1] && tile - 2 == hand.tiles[index - 2] && tile - 3 == hand.tiles[index - 3] && tile - 4 == hand.tiles[index - 4] && tile - 5 == hand.tiles[index - 5] && tile - 6 == hand.tiles[index - 6]) {
            hand.addOwnedItem(tile);
            hand.addOwnedItem(tile - 3);
            hand.addOwnedItem(tile - 6);
        }
        // Same layout as the t+1 check above, now also adding t+2 unless t+1 is a suit end, so t
        // is added again.
        if (index + 3 < hand.tileCount && tile + 1 == hand.tiles[index + 1] && hand.tiles[index + 1] == hand.tiles[index + 2] && hand.tiles[index + 2] == hand.tiles[index + 3]) {
            if (!isEdgeTile(tile)) {
                hand.addOwnedItem(tile - 1);
            }
            hand.addOwnedItem(tile);
            if (!isEdgeTile(tile + 1)) {
                hand.addOwnedItem(tile + 2);
            }
        }
        // Same layout as the t-1 check above, now also adding t+1 unless t is a suit end.
        if (index - 3 >= 0 && tile - 1 == hand.tiles[index - 1] && hand.tiles[index - 1] == hand.tiles[index - 2] && hand.tiles[index - 2] == hand.tiles[index - 3]) {
            if (!isEdgeTile(hand.tiles[index - 1])) {
                hand.addOwnedItem(tile - 2);
            }
            hand.addOwnedItem(tile);
            if (!isEdgeTile(tile)) {
                hand.addOwnedItem(tile + 1);
            }
        }
        // A run t-3, t-2, t-1 before t and three t+1 after it add t-4 (unless t-3 is a suit end),
        // then t-3, t-1, t and t+2.
        if (index - 3 >= 0 && tile - 1 == hand.tiles[index - 1] && tile - 2 == hand.tiles[index - 2] && tile - 3 == hand.tiles[index - 3] && index + 3 < hand.tileCount && tile + 1 == hand.tiles[index + 1] && tile + 1 == hand.tiles[index + 2] && tile + 1 == hand.tiles[index + 3]) {
            if (!isEdgeTile(tile - 3)) {
                hand.addOwnedItem(tile - 4);
            }
            hand.addOwnedItem(tile - 3);
            hand.addOwnedItem(tile - 1);
            hand.addOwnedItem(tile);
            hand.addOwnedItem(tile + 2);
        }
        // Reads a run in slots -6 to -4, a triple in -3 to -1 and a triple after this slot,
        // without comparing them to t. The added values still count from t: t-5 unless slot -6 is
        // a suit end, then t-2 to t+1, then t+2 unless slot +1 is a suit end.
        if (index - 6 >= 0 && hand.tiles[index - 6] + 1 == hand.tiles[index - 5] && hand.tiles[index - 5] + 1 == hand.tiles[index - 4] && hand.tiles[index - 3] == hand.tiles[index - 2] && hand.tiles[index - 2] == hand.tiles[index - 1] && index + 3 < hand.tileCount && hand.tiles[index + 1] == hand.tiles[index + 2] && hand.tiles[index + 2] == hand.tiles[index + 3]) {
            if (!isEdgeTile(hand.tiles[index - 6])) {
                hand.addOwnedItem(tile - 5);
            }
            hand.addOwnedItem(tile - 2);
            hand.addOwnedItem(tile - 1);
            hand.addOwnedItem(tile);
            hand.addOwnedItem(tile + 1);
            if (!isEdgeTile(hand.tiles[index + 1])) {
                hand.addOwnedItem(tile + 2);
            }
        }
    }

    /**
     * Honor values from 30 up return false, as do 9, 19 and 29.
     */
    boolean isEdgeTile(int tile) {
        // 三种花色各自的第一张和最后一张
        return tile == 0 || tile == 10 || tile == 20
                || tile == 8 || tile == 18 || tile == 28;
    }

    public boolean checkSpecialHand(PlayerHand hand) {
        int kinds = 0;
        int[] counts = new int[17];
        int[] specials = {0, 8, 10, 18, 20, 28, 30, 31, 32, 33, 34, 35, 36, 36};
        int i;
        int j;
        for (i = 0; i < 17; i++) {
            counts[i] = 0;
        }
        for (i = 0; i < hand.tileCount - 1; i++) {
            for (j = 0; j < specials.length; j++) {
                if (hand.tiles[i] == specials[j]) {
                    counts[j]++;
                    break;
                }
            }
        }
        for (j = 0; j < hand.tileCount - 1; j++) {
            if (counts[j] >= 1) {
                kinds++;
            }
        }
        return false;
    }

    /** 按不同的拆牌顺序评估手牌，返回已组成的牌组数。 */
    public int evaluateHand(PlayerHand hand, int count, int action) {
        hand.setCount = 0;
        if (action == 0) {
            // Mode 0 does not restore prevNew, so it starts from whatever ownedCount clearFlags
            // leaves.
            hand.clearFlags();
            findRuns(hand, hand.tiles, count, false);
            findQuads(hand, hand.tiles, count, false);
            findPongs(hand, hand.tiles, count, false);
        } else if (action == 1) {
            hand.clearFlags();
            if (prevNew != 0) {
                hand.ownedCount = prevNew;
            }
            findRuns(hand, hand.tiles, count, false);
            findQuads(hand, hand.tiles, count, false);
            findPongs(hand, hand.tiles, count, false);
        } else if (action == 2) {
            hand.clearFlags();
            if (prevNew != 0) {
                hand.ownedCount = prevNew;
            }
            findQuads(hand, hand.tiles, count, false);
            findRuns(hand, hand.tiles, count, false);
            findPongs(hand, hand.tiles, count, false);
        } else if (action == 3) {
            hand.clearFlags();
            if (prevNew != 0) {
                hand.ownedCount = prevNew;
            }
            findQuads(hand, hand.tiles, count, false);
            findPongs(hand, hand.tiles, count, false);
            findRuns(hand, hand.tiles, count, false);
        } else if (action == 4) {
            hand.clearFlags();
            if (prevNew != 0) {
                hand.ownedCount = prevNew;
            }
            findPongs(hand, hand.tiles, count, false);
            findQuads(hand, hand.tiles, count, false);
            findRuns(hand, hand.tiles, count, false);
        } else if (action == 5) {
            hand.clearFlags();
            if (prevNew != 0) {
                hand.ownedCount = prevNew;
            }
            findPongs(hand, hand.tiles, count, false);
            findRuns(hand, hand.tiles, count, false);
            findQuads(hand, hand.tiles, count, false);
        } else if (action == 6) {
            hand.clearFlags();
            if (prevNew != 0) {
                hand.ownedCount = prevNew;
            }
            findPongs(hand, hand.tiles, count, false);
            findQuads(hand, hand.tiles, count, false);
            // Mode 6 reserves a pair before runs are taken, then frees its two slots so they show
            // as leftovers to tryMelds.
            findSinglePair(hand, hand.tiles, count, false);
            findRuns(hand, hand.tiles, count, false);
            if (hand.pairSlots[0] != -1) {
                hand.processed[hand.pairSlots[0]] = false;
                hand.processed[hand.pairSlots[1]] = false;
            }
        }
        // tryMelds compares this sum with 4 and 5.
        hand.setCount = hand.kongMelds + hand.pongMelds + hand.chowMelds + hand.runCount + hand.pongCount + hand.quadCount;
        return hand.setCount;
    }

    /** 找出顺子，记录到 runTable，数量写入 runCount。 */
    public void findRuns(PlayerHand hand, int[] values, int count, boolean reset) {
        hand.runCount = 0;
        int[] grid = new int[17];
        if (reset) {
            for (int i = 0; i < 17; i++) {
                hand.processed[i] = false;
            }
        }
        for (int base = 0; base < count; base++) {
            // A base only starts a run if its values entry is below 30. Matching tiles for
            // value+1 and value+2 can sit at any unprocessed index, so values need not be sorted.
            int n = 0;
            if (!hand.processed[base] && values[base] < 30 && grid[base] != 1) {
                int value = values[base];
                // 形如 x x x+1 x+2 x+3 时跳过前两张
                if (base + 5 >= count || value + 5 == values[base + 5] || value != values[base + 1]
                        || values[base + 1] + 1 != values[base + 2] || values[base + 2] + 1 != values[base + 3]
                        || values[base + 3] + 1 != values[base + 4]) {
                    // The first unprocessed value+1 and value+2 found anywhere are used, and each
                    // base yields at most one run.
                    for (int k = 0; k < count; k++) {
                        if (!hand.processed[k] && values[k] == value + 1) {
                            for (int k5 = 0; k5 < count; k5++) {
                                if (!hand.processed[k5] && values[k5] == value + 2) {
                                    hand.processed[base] = true;
                                    hand.processed[k] = true;
                                    hand.processed[k5] = true;
                                    hand.runTable[hand.runCount][0] = values[base];
                                    hand.runTable[hand.runCount][1] = values[k];
                                    hand.runTable[hand.runCount][2] = values[k5];
                                    hand.runCount++;
                                    n = 1;
                                }
                                if (n != 0) {
                                    break;
                                }
                            }
                        }
                        if (n != 0) {
                            break;
                        }
                    }
                    continue;
                }
                // Skipping x x lets x+1 start the run and leaves the pair whole. For example, 2 2
                // 3 4 5 9 skips slots 0 and 1, and base 2 then takes 3 4 5. If slot base+5 held
                // x+5, nothing would be skipped. The base + 5 >= count test comes first, so the
                // reads up to base+5 stay in range.
                grid[base] = 1;
                grid[base + 1] = 1;
            }
        }
    }

    /** 记录前两张未处理的牌（雀头）。 */
    void recordPair(PlayerHand hand, int count, boolean reset) {
        if (reset) {
            for (int i = 0; i < 17; i++) {
                hand.processed[i] = false;
            }
        }
        int idx = 0;
        // This copies the first two unprocessed tiles into the next pairTable row. With fewer than
        // two left, the row is partly written and pairCount does not move. computeYaku reads
        // pairTable[0][0] as the pair tile.
        for (int k = 0; k < count; k++) {
            if (!hand.processed[k]) {
                hand.pairTable[hand.pairCount][idx++] = hand.tiles[k];
                if (idx == 2) {
                    hand.pairCount++;
                    return;
                }
            }
        }
    }

    void findSinglePair(PlayerHand hand, int[] tiles, int count, boolean resetFlags) {
        hand.pairSlots[0] = -1;
        hand.pairSlots[1] = -1;
        if (resetFlags) {
            for (int i = 0; i < 17; i++) {
                hand.processed[i] = false;
            }
        }
        // Only a tile with exactly one unprocessed duplicate later in the array is taken. For x x
        // x at slots 0 to 2, slot 0 has two matches and is skipped, so slots 1 and 2 become the
        // pair. pairSlots stays -1 when no pair is found.
        for (int i = 0; i < count; i++) {
            int matchCount = 0;
            int posA = 0;
            int posB = 0;
            if (!hand.processed[i]) {
                for (int j = i + 1; j < count; j++) {
                    if (!hand.processed[j] && tiles[i] == tiles[j]) {
                        posA = i;
                        posB = j;
                        matchCount++;
                    }
                }
                if (matchCount == 1) {
                    hand.processed[posA] = true;
                    hand.processed[posB] = true;
                    hand.pairSlots[0] = posA;
                    hand.pairSlots[1] = posB;
                    return;
                }
            }
        }
    }

    void findQuads(PlayerHand hand, int[] values, int count, boolean reset) {
        if (reset) {
            for (int i = 0; i < 17; i++) {
                hand.processed[i] = false;
            }
        }
        for (int i = 0; i < count; i++) {
            // A -2 entry claims itself and the next two slots and records a row of four -2 values.
            // break, not return, lets the second loop still add a quad, so one call can record two
            // rows.
            if (!hand.processed[i] && values[i] == -2) {
                hand.processed[i] = true;
                hand.processed[i + 1] = true;
                hand.processed[i + 2] = true;
                for (int j = 0; j < 4; j++) {
                    hand.quadTable[hand.quadCount][j] = values[i];
                }
                hand.quadCount++;
                break;
            }
        }
        // Equal values at i and i+3 mean four of a kind only when values is sorted ascending. At
        // most one quad is recorded per call, and this method never resets quadCount.
        for (int i = 0; i < count; i++) {
            if (!hand.processed[i]) {
                // The scan ends at the first unprocessed slot that has fewer than three slots
                // after it.
                if (i + 3 >= count) {
                    return;
                }
                if (values[i] == values[i + 3]) {
                    for (int j = i; j < i + 4; j++) {
                        hand.processed[j] = true;
                    }
                    for (int j = 0; j < 4; j++) {
                        hand.quadTable[hand.quadCount][j] = values[i];
                    }
                    hand.quadCount++;
                    return;
                }
            }
        }
    }

    /** 找出刻子，记录到 pongTable，数量写入 pongCount。 */
    void findPongs(PlayerHand hand, int[] values, int count, boolean reset) {
        if (reset) {
            for (int i = 0; i < 17; i++) {
                hand.processed[i] = false;
            }
        }
        hand.pongCount = 0;
        // Each unprocessed slot can yield at most one triple of equal values. Four of a kind gives
        // one entry here and leaves the fourth tile unprocessed. pongCount is reset on every
        // call.
        for (int i = 0; i < count; i++) {
            int n = 0;
            if (!hand.processed[i]) {
                int value = values[i];
                // j and k are searched only after i, so the first three unprocessed equal values
                // in slot order are taken.
                for (int j = i + 1; j < count; j++) {
                    if (!hand.processed[j] && values[j] == value) {
                        for (int k = j + 1; k < count; k++) {
                            if (!hand.processed[k] && values[k] == value) {
                                hand.processed[i] = true;
                                hand.processed[j] = true;
                                hand.processed[k] = true;
                                n = 1;
                                hand.pongTable[hand.pongCount][0] = value;
                                hand.pongTable[hand.pongCount][1] = value;
                                hand.pongTable[hand.pongCount][2] = value;
                                hand.pongCount++;
                            }
                            if (n != 0) {
                                break;
                            }
                        }
                    }
                    if (n != 0) {
                        break;
                    }
                }
            }
        }
    }

    /** 从牌墙随机摸一张牌，牌墙摸完时返回 -1。 */
    public static int drawTile() {
        // Reaching zero only switches MahjongCanvas.screenState to 5. The draw below still goes
        // ahead while drawnCount is under 143.
        if (remaining <= 0) {
            MahjongCanvas.screenState = 5;
        }
        if (drawnCount >= 143) {
            return -1;
        }
        drawnCount++;
        // Example: drawnCount 10 and deadWallSize 16 give remaining 118.
        remaining = 144 - drawnCount - deadWallSize;
        if (remaining < 0) {
            remaining = 0;
        }
        int idx;
        int t;
        // Picks a random slot and retries until it holds a tile, so draws do not follow the
        // shuffled order. The loop ends only when some slot is not -1.
        do {
            idx = RandomUtil.nextBounded(144);
            t = wallTiles[idx];
        } while (t == -1);
        wallTiles[idx] = -1;
        return t;
    }

    /**
     * Matches tile against the candidates tryMelds placed in hand.ownedItems. On a match, it sets
     * actionFlags[4], which checkWinType tests first and reports as 4.
     */
    public boolean containsDiscard(PlayerHand hand, int tile) {
        for (int i = 0; i < hand.ownedCount; i++) {
            if (hand.ownedItems[i] == tile) {
                hand.actionFlags[4] = true;
                return true;
            }
        }
        return false;
    }

    /** 计算和牌的番种，结果写入 yakuFlags。 */
    void computeYaku(PlayerHand hand) {
        // Both tile arrays are sorted first, because findQuads and the slot-by-slot checks below,
        // such as tiles[15] == tiles[16], depend on ascending order.
        hand.snapshotTiles(true);
        RandomUtil.sortAscending(hand.tiles, hand.tileCount);
        RandomUtil.sortAscending(hand.savedTiles, hand.savedCount);
        // Every flag starts at -1. Counting flags such as 41 and 42 are incremented from there, so
        // a single match leaves 0, which drawScore does not show.
        for (int i = 0; i < 45; i++) {
            yakuFlags[i] = -1;
        }
        if (hand.dealerCount >= 1) {
            yakuFlags[43] = 1;
            if (hand.dealerCount >= 2) {
                // drawScore shows half of this value twice and multiplies the full value by
                // yakuPoints[44]. For example, dealerCount 3 stores 6, which is shown as 3 and 3
                // and scores 6 times the base points.
                yakuFlags[44] = hand.dealerCount * 2;
            }
        }
        if (hand.dealerCount >= 1 && hand.insertCount == 0) {
            yakuFlags[33] = 1;
        }
        if (hand.dealerCount == 0) {
            if (hand.insertCount == 1) {
                yakuFlags[34] = 1;
            } else if (hand.insertCount == 0 && hand.meldCount == 0) {
                yakuFlags[35] = 1;
            }
        }
        // Only the first wind tile whose offset from 30 equals turnTimer counts. It raises 42 to
        // 0, and to 1 if windIndex % 4 also equals turnTimer.
        for (int i = 0; i < hand.savedCount; i++) {
            if (hand.savedTiles[i] >= 30 && hand.savedTiles[i] <= 33 && hand.savedTiles[i] % 30 == hand.turnTimer) {
                yakuFlags[42]++;
                if (MahjongCanvas.windIndex % 4 == hand.turnTimer) {
                    yakuFlags[42]++;
                }
                break;
            }
        }
        // Each flower whose value % 40 % 4 equals turnTimer adds one. Value 42 gives 2, so with
        // turnTimer 2, two such flowers bring 41 from -1 to 1.
        for (int i = 0; i < hand.flowerCount; i++) {
            if (hand.flowerTiles[i] % 40 % 4 == hand.turnTimer) {
                yakuFlags[41]++;
            }
        }
        if (hand.flowerCount >= 7) {
            yakuFlags[17] = 1;
        }
        if (hand.meldCount == 0) {
            yakuFlags[0] = 1;
        }
        findRuns(hand, hand.tiles, hand.tileCount, true);
        if (hand.runCount == 5 && hand.meldCount <= 0 && hand.flowerCount == 0) {
            yakuFlags[1] = 1;
        }
        // Scans 17 slots whatever tileCount is. Any suit end sets 2 to -2, which keeps the check
        // below from setting it to 1.
        for (int i = 0; i < 17; i++) {
            int tile = hand.tiles[i];
            if (tile == 0 || tile == 8 || tile == 10 || tile == 18 || tile == 20 || tile == 28) {
                yakuFlags[2] = -2;
                break;
            }
        }
        if (yakuFlags[2] == -1) {
            yakuFlags[2] = 1;
        }
        // Any two runs with the same start set flag 3, because matches is not reset per run. With
        // starts 3, 3, 7, the first 3 counts 1 and the second brings the total to 2.
        findRuns(hand, hand.savedTiles, hand.savedCount, true);
        if (hand.runCount >= 2) {
            int[] starts = new int[5];
            int matches = 0;
            for (int i = 0; i < hand.runCount; i++) {
                starts[i] = hand.runTable[i][0];
            }
            for (int i = 0; i < hand.runCount; i++) {
                int value = starts[i];
                for (int j = 0; j < hand.runCount; j++) {
                    if (j != i && value == starts[j]) {
                        matches++;
                    }
                }
                if (matches >= 2) {
                    yakuFlags[3] = 1;
                    break;
                }
            }
        }
        if (hand.isSecondTurn) {
            yakuFlags[5] = 1;
        }
        if (hand.selfDrawn && hand.timer == 17) {
            yakuFlags[7] = 1;
        }
        // Runs are taken first, and triples only from what remains. recordPair then takes the
        // first two unprocessed slots of hand.tiles, using the flags set while scanning
        // savedTiles.
        findRuns(hand, hand.savedTiles, hand.savedCount, true);
        findPongs(hand, hand.savedTiles, hand.savedCount, false);
        recordPair(hand, hand.tileCount, false);
        if (hand.runCount + hand.pongCount >= 3) {
            int terminalSets = 0;
            int honorSets = 0;
            for (int i = 0; i < hand.runCount; i++) {
                // Runs starting at rank 0 or 6 contain a suit end. Triples count as terminal when
                // their value is a suit end, and as honor when the value is 30 or more.
                int rank = hand.runTable[i][0] % 10;
                if (rank == 0 || rank == 6) {
                    terminalSets++;
                }
            }
            for (int i = 0; i < hand.pongCount; i++) {
                if (hand.pongTable[i][0] >= 30) {
                    honorSets++;
                }
                if (isEdgeTile(hand.pongTable[i][0])) {
                    terminalSets++;
                }
            }
            if (honorSets + terminalSets >= 5 && hand.pairCount > 0) {
                // Pair, by rank = value % 10: a rank other than 0 or 8 qualifies for 9 only as an
                // honor, e.g. 31. A suit-end pair with no honor triples gives 19 instead. Any
                // other pair of rank 0 or 8, including the honor 30, gives 9.
                if (hand.pairTable[0][0] % 10 != 0 && hand.pairTable[0][0] % 10 != 8) {
                    if (hand.pairTable[0][0] >= 30) {
                        yakuFlags[9] = 1;
                    }
                } else if (honorSets == 0 && isEdgeTile(hand.pairTable[0][0])) {
                    yakuFlags[19] = 1;
                } else {
                    yakuFlags[9] = 1;
                }
            }
        }
        findRuns(hand, hand.savedTiles, hand.savedCount, true);
        if (hand.runCount >= 3) {
            int[] ranks = new int[5];
            int matches = 0;
            for (int i = 0; i < hand.runCount; i++) {
                ranks[i] = hand.runTable[i][0] % 10;
            }
            for (int i = 0; i < hand.runCount; i++) {
                int rank = ranks[i];
                matches = 0;
                for (int j = 0; j < hand.runCount; j++) {
                    // A run of the same rank one suit up sets bit 1 and two suits up sets bit 2, so
                    // 3 with 13 and 23 gives 3.
                    if (j != i && rank == ranks[j] && hand.runTable[j][0] > hand.runTable[i][0]) {
                        matches |= (hand.runTable[j][0] - hand.runTable[i][0]) / 10;
                    }
                }
                if (matches == 3) {
                    yakuFlags[10] = 1;
                    break;
                }
            }
        }
        // Runs starting at v, v+3 and v+6 set 11, e.g. 10, 13 and 16. stepFound stops one step
        // from being counted twice.
        findRuns(hand, hand.savedTiles, hand.savedCount, true);
        boolean[] stepFound = new boolean[3];
        if (hand.runCount >= 3) {
            int[] starts = new int[5];
            int matches = 0;
            for (int i = 0; i < hand.runCount; i++) {
                starts[i] = hand.runTable[i][0];
            }
            for (int i = 0; i < hand.runCount; i++) {
                int value = starts[i];
                matches = 0;
                stepFound = new boolean[3];
                for (int j = 0; j < hand.runCount; j++) {
                    if (j != i) {
                        if (!stepFound[1] && value + 3 == starts[j]) {
                            matches++;
                            stepFound[1] = true;
                        }
                        if (!stepFound[2] && value + 6 == starts[j]) {
                            matches++;
                            stepFound[2] = true;
                        }
                    }
                }
                if (matches >= 2) {
                    yakuFlags[11] = 1;
                    break;
                }
            }
        }
        // Five triples in the full sorted hand set 12. The counts 3, 4 and 5 checked below come
        // from savedTiles.
        findPongs(hand, hand.tiles, hand.tileCount, true);
        if (hand.pongCount == 5) {
            yakuFlags[12] = 1;
        }
        findPongs(hand, hand.savedTiles, hand.savedCount, true);
        if (hand.pongCount == 3) {
            yakuFlags[13] = 1;
        }
        if (hand.pongCount == 4) {
            yakuFlags[29] = 1;
        }
        if (hand.pongCount == 5) {
            yakuFlags[32] = 1;
        }
        if (hand.kongMelds == 3) {
            yakuFlags[14] = 1;
        }
        if (hand.kongMelds == 4) {
            yakuFlags[30] = 1;
        }
        // Checks the first 14 slots for suit tiles from a single range, with honors allowed. Since
        // the hand is sorted, slots 15 and 16 hold the two highest values, so 18 also needs them
        // to be a matching honor pair.
        boolean onlyFirstSuit = true;
        for (int i = 0; i < 14; i++) {
            if (hand.tiles[i] < 30 && hand.tiles[i] > 8) {
                onlyFirstSuit = false;
                break;
            }
        }
        boolean onlySecondSuit = true;
        for (int i = 0; i < 14; i++) {
            if (hand.tiles[i] < 30 && (hand.tiles[i] < 10 || hand.tiles[i] > 18)) {
                onlySecondSuit = false;
                break;
            }
        }
        boolean onlyThirdSuit = true;
        for (int i = 0; i < 14; i++) {
            if (hand.tiles[i] < 30 && (hand.tiles[i] < 20 || hand.tiles[i] > 28)) {
                onlyThirdSuit = false;
                break;
            }
        }
        if ((onlyFirstSuit || onlySecondSuit || onlyThirdSuit) && hand.tiles[15] == hand.tiles[16] && hand.tiles[15] >= 30) {
            yakuFlags[18] = 1;
        }
        findPongs(hand, hand.savedTiles, hand.savedCount, true);
        if (hand.pongCount >= 3) {
            int[] ranks = new int[5];
            int matches = 0;
            ranks[0] = hand.pongTable[0][0] % 10;
            ranks[1] = hand.pongTable[1][0] % 10;
            ranks[2] = hand.pongTable[2][0] % 10;
            if (hand.pongCount >= 4) {
                ranks[3] = hand.pongTable[3][0] % 10;
            }
            if (hand.pongCount == 5) {
                ranks[4] = hand.pongTable[4][0] % 10;
            }
            for (int i = 0; i < hand.pongCount; i++) {
                int rank = ranks[i];
                matches = 0;
                for (int j = 0; j < hand.pongCount; j++) {
                    // Like the run check, but honor triples are left out by the < 30 test. Triples
                    // of 5, 15 and 25 give 1 | 2 = 3 and set 20.
                    if (j != i && rank == ranks[j] && hand.pongTable[j][0] > hand.pongTable[i][0] && hand.pongTable[j][0] < 30) {
                        matches |= (hand.pongTable[j][0] - hand.pongTable[i][0]) / 10;
                    }
                }
                if (matches == 3) {
                    yakuFlags[20] = 1;
                    break;
                }
            }
        }
        // 三元牌
        boolean[] dragonFound = new boolean[3];
        int[] dragons = {34, 35, 36};
        for (int i = 0; i < 3; i++) {
            dragonFound[i] = false;
        }
        if (hand.pongCount >= 2) {
            int[] pongValues = new int[5];
            int dragonPongs = 0;
            for (int i = 0; i < hand.pongCount; i++) {
                pongValues[i] = hand.pongTable[i][0];
            }
            for (int i = 0; i < hand.pongCount; i++) {
                if (pongValues[i] == 34) {
                    dragonFound[0] = true;
                    dragonPongs++;
                }
                if (pongValues[i] == 35) {
                    dragonFound[1] = true;
                    dragonPongs++;
                }
                if (pongValues[i] == 36) {
                    dragonFound[2] = true;
                    dragonPongs++;
                }
            }
            if (dragonPongs == 3) {
                yakuFlags[24] = 1;
            }
            if (dragonPongs == 2) {
                int pairPos = 0;
                for (int i = 0; i < 3; i++) {
                    if (!dragonFound[i]) {
                        // With two dragon triples, findNthIndex is asked for the missing dragon's
                        // second copy in hand.tiles. Any result other than -1 sets 21.
                        pairPos = MahjongCanvas.findNthIndex(hand.tiles, hand.tileCount, dragons[i], 2);
                        break;
                    }
                }
                if (pairPos != -1) {
                    yakuFlags[21] = 1;
                }
            }
        }
        // Appends a pair row from the current processed flags. The checks below read only row 0.
        recordPair(hand, hand.tileCount, false);
        int terminalPongs = 0;
        int honorPongs = 0;
        // Of five triples, suit-end ones count as terminal and honors as honor. Five terminal
        // triples with a suit-end pair of rank 0 or 8 set 28. Other mixes that reach five set 22
        // when the pair is a suit end or an honor, e.g. three terminal and two honor triples with
        // pair 35.
        if (hand.pongCount == 5) {
            for (int i = 0; i < hand.pongCount; i++) {
                if (!isEdgeTile(hand.pongTable[i][0])) {
                    if (hand.pongTable[i][0] >= 30) {
                        honorPongs++;
                    }
                } else if (hand.pongTable[i][0] < 30) {
                    terminalPongs++;
                }
            }
            if (terminalPongs >= 1) {
                if (terminalPongs == 5 && hand.pairTable[0][0] < 30) {
                    if (hand.pairTable[0][0] % 10 == 0 || hand.pairTable[0][0] % 10 == 8) {
                        yakuFlags[28] = 1;
                    }
                } else if (terminalPongs + honorPongs == 5) {
                    if (hand.pairTable[0][0] % 10 != 0 && hand.pairTable[0][0] % 10 != 8) {
                        if (hand.pairTable[0][0] >= 30) {
                            yakuFlags[22] = 1;
                        }
                    } else {
                        yakuFlags[22] = 1;
                    }
                }
            }
        }
        // All 17 slots must sit in one suit range, with no honors, to set 23.
        boolean allFirstSuit = true;
        for (int i = 0; i < 17; i++) {
            if (hand.tiles[i] > 8) {
                allFirstSuit = false;
                break;
            }
        }
        boolean allSecondSuit = true;
        for (int i = 0; i < 17; i++) {
            if (hand.tiles[i] < 10 || hand.tiles[i] > 18) {
                allSecondSuit = false;
                break;
            }
        }
        boolean allThirdSuit = true;
        for (int i = 0; i < 17; i++) {
            if (hand.tiles[i] < 20 || hand.tiles[i] > 28) {
                allThirdSuit = false;
                break;
            }
        }
        if (allFirstSuit || allSecondSuit || allThirdSuit) {
            yakuFlags[23] = 1;
        }
        if (hand.pongCount >= 3) {
            int windPongs = 0;
            for (int i = 0; i < hand.pongCount; i++) {
                if (hand.pongTable[i][0] >= 30 && hand.pongTable[i][0] <= 33) {
                    windPongs++;
                }
            }
            // Three wind triples with a wind pair set 26, and four wind triples set 25.
            if (windPongs == 3 && (hand.pairTable[0][0] >= 30 && hand.pairTable[0][0] <= 33)) {
                yakuFlags[26] = 1;
            }
            if (windPongs == 4) {
                yakuFlags[25] = 1;
            }
        }
        int honorTiles = 0;
        for (int i = 0; i < 17; i++) {
            if (hand.tiles[i] >= 30) {
                honorTiles++;
            }
        }
        if (honorTiles == 17) {
            yakuFlags[27] = 1;
        }
        if (hand.tileCount == 1 && !hand.selfDrawn) {
            yakuFlags[31] = 1;
        }
        // Counts triples of 34, 35 and 36 as three equal sorted slots in a row. Each later scan
        // starts from pos, the last slot of the triple found before it.
        int dragonSets = 0;
        int pos = 0;
        for (int i = 0; i < 17; i++) {
            if (hand.tiles[i] == 34 && i + 2 < hand.tileCount && hand.tiles[i + 1] == 34 && hand.tiles[i + 2] == 34) {
                dragonSets++;
                pos = i + 2;
            }
        }
        for (int i = pos; i < hand.tileCount; i++) {
            if (hand.tiles[i] == 35 && i + 2 < hand.tileCount && hand.tiles[i + 1] == 35 && hand.tiles[i + 2] == 35) {
                dragonSets++;
                pos = i + 2;
            }
        }
        for (int i = pos; i < hand.tileCount; i++) {
            if (hand.tiles[i] == 36 && i + 2 < hand.tileCount && hand.tiles[i + 1] == 36 && hand.tiles[i + 2] == 36) {
                dragonSets++;
            }
        }
        yakuFlags[37] = dragonSets;
        if (hand.isListening) {
            yakuFlags[38] = 1;
        }
        if (hand.selfDrawn) {
            yakuFlags[39] = 1;
        }
    }

    /** 绘制番种列表与总台数。 */
    public void drawScore(Graphics graphics) {
        int total = 0;
        int row = 0;
        int x = 2;
        boolean any = false;
        graphics.setColor(55, 91, 39);
        graphics.fillRect(0, 0, 127, 77);
        graphics.setColor(156, 172, 76);
        graphics.drawRect(0, 0, 127, 77);
        graphics.setColor(0, 255, 0);
        graphics.setFont(MahjongCanvas.menuFont);
        // Multiplier entries come first and stay in the first column. row keeps counting into the
        // loop below.
        for (int i = 38; i < 45; i++) {
            if (yakuFlags[i] >= 1) {
                int points = GameData.yakuPoints[i] * yakuFlags[i];
                total += points;
                if (i == 44) {
                    // The index 44 label shows half the stored value in two places.
                    graphics.drawString("\u9023" + yakuFlags[i] / 2
                            + "\u62c9" + yakuFlags[i] / 2 + " "
                            + points + " \u53f0", x, 2 + row * 15, 0);
                } else {
                    graphics.drawString(GameData.yakuNames[i] + " " + points
                            + " \u53f0", x, 2 + row * 15, 0);
                }
                row++;
                any = true;
            }
        }
        for (int i = 0; i < 38; i++) {
            if (yakuFlags[i] >= 1) {
                total += GameData.yakuPoints[i];
                graphics.drawString(GameData.yakuNames[i] + " " + GameData.yakuPoints[i]
                        + " \u53f0", x, 2 + row * 15, 0);
                row++;
                any = true;
                // row carries over from the first loop, so after two multiplier entries the column
                // switches to x 66 after two more entries. Later rows restart at 0.
                if (row % 4 == 0) {
                    x = 66;
                    row = 0;
                }
            }
        }
        // With no entry, the yakuNames[40] line is shown as 1 point, but total stays 0, so score
        // is 500.
        if (!any) {
            graphics.drawString(GameData.yakuNames[40] + " 1 \u53f0", x, 2, 0);
        }
        score = total * 100 + 500;
        graphics.setColor(255, 0, 0);
        graphics.drawString("\u5171 " + total + " \u53f0 "
                + " +" + score, 2, 63, 0);
    }

    /**
     * Type 0 returns the discard slot from pickDiscard, type 1 returns the code from checkWinType,
     * and any other type returns 0.
     */
    public int chooseAction(PlayerHand hand, int type) {
        if (type == 0) {
            return pickDiscard(hand);
        }
        if (type == 1) {
            return checkWinType(hand);
        }
        return 0;
    }

    /**
     * Tests actionFlags in the order 4, 2, 1, 3 and returns the first index found set. With only
     * flag 0 set, each of the first runCount rows of pendingValues is checked against the hand. A
     * row with a value absent from tiles returns 0. When every row is present, or runCount is 0,
     * the result is -1, as with no flag set.
     */
    public int checkWinType(PlayerHand hand) {
        if (hand.actionFlags[4]) {
            return 4;
        }
        if (hand.actionFlags[2]) {
            return 2;
        }
        if (hand.actionFlags[1]) {
            return 1;
        }
        if (hand.actionFlags[3]) {
            return 3;
        }
        if (hand.actionFlags[0]) {
            for (int idx = 0; idx < hand.runCount; idx++) {
                boolean[] seen = new boolean[3];
                for (int i = 0; i < hand.tileCount; i++) {
                    for (int j = 0; j < 3; j++) {
                        if (hand.tiles[i] == hand.pendingValues[idx][j]) {
                            seen[j] = true;
                            break;
                        }
                    }
                }
                for (int j = 0; j < 3; j++) {
                    if (!seen[j]) {
                        return 0;
                    }
                }
            }
            return -1;
        }
        return -1;
    }

    /** 随机组合几组牌型，从牌墙取出后发给指定手牌，不足部分正常摸牌。 */
    public void dealHand(PlayerHand hand) {
        int count = 0;
        int[] handTiles = new int[34];
        // Groups add 2 or 3 values, so count can exceed target by up to 2.
        int target = RandomUtil.nextInRange(5, 10);
        do {
            switch (RandomUtil.nextBounded(3)) {
                case 0:
                    {
                        int val;
                        // Rejects ranks 7 to 9, so val + 2 stays at rank 8 or below. E.g. 16 gives
                        // 16, 17, 18, or just 16, 17.
                        while ((val = RandomUtil.nextInRange(0, 30)) % 10 > 6) {
                        }
                        if (RandomUtil.nextBounded(2) == 0) {
                            handTiles[count++] = val;
                            handTiles[count++] = val + 1;
                            handTiles[count++] = val + 2;
                            break;
                        }
                        handTiles[count++] = val;
                        handTiles[count++] = val + 1;
                        break;
                    }
                case 1:
                    {
                        // Pairs and triples take any value from nextInRange(0, 37), honors
                        // included.
                        int val = RandomUtil.nextInRange(0, 37);
                        handTiles[count++] = val;
                        handTiles[count++] = val;
                        break;
                    }
                case 2:
                    {
                        int val = RandomUtil.nextInRange(0, 37);
                        handTiles[count++] = val;
                        handTiles[count++] = val;
                        handTiles[count++] = val;
                        break;
                    }
                default:
                    break;
            }
        } while (count < target);
        int filled = 0;
        if (count >= 16) {
            count = 16; // initial deal stops at 16 tiles
        }
        for (int i = 0; i < count; i++) {
            // A value with no free copy left in the wall is skipped, so filled can end below
            // count.
            for (int j = 0; j < 144; j++) {
                if (handTiles[i] == wallTiles[j]) {
                    hand.tiles[filled++] = wallTiles[j];
                    wallTiles[j] = -1;
                    drawnCount++;
                    break;
                }
            }
        }
        // i and filled advance together, so the loop runs 16 - filled times and the hand ends with
        // 16 slots. drawTile may return -1 once drawnCount reaches 143.
        for (int i = filled; i < 16; i++) {
            hand.tiles[filled++] = drawTile();
        }
    }

    /** 为第一位玩家摸16张起手牌。 */
    public void dealInitial() {
        for (int i = 0; i < 16; i++) {
            MahjongCanvas.players[0].tiles[i] = drawTile();
        }
        drawnCount = 0;
    }

    /** 电脑选择要打出的牌，返回手牌下标。 */
    public int pickDiscard(PlayerHand hand) {
        int choice = 0;
        int[] values = new int[17];
        for (int i = 0; i < 17; i++) {
            values[i] = 0;
        }
        // Returns the last slot without scoring when advanceRequested is false for charIndex 0,
        // and also for a listening hand.
        if (!MahjongCanvas.advanceRequested && hand.charIndex == 0) {
            return hand.tileCount - 1;
        }
        if (hand.isListening) {
            return hand.tileCount - 1;
        }
        // 孤立的字牌价值最低
        for (int i = hand.tileCount - 1; i >= 0; i--) {
            if (hand.tiles[i] >= 30 && MahjongCanvas.findNthIndex(hand.tiles, hand.tileCount, hand.tiles[i], 2) == -1) {
                values[i] -= 2;
            }
        }
        for (int i = 0; i < hand.tileCount; i++) {
            // Rank 0 or 8 costs one point, e.g. 18 scores -1.
            if (hand.tiles[i] % 10 == 0 || hand.tiles[i] % 10 == 8) {
                values[i]--;
            }
        }
        // Equal neighbours gain 2 each, or 4 each for honors, e.g. 7 7 adds 2 to both slots.
        for (int i = 0; i < hand.tileCount - 1; i++) {
            if (hand.tiles[i] == hand.tiles[i + 1]) {
                values[i] += 2;
                values[i + 1] += 2;
                if (hand.tiles[i] >= 30) {
                    values[i] += 2;
                    values[i + 1] += 2;
                }
            }
        }
        // Skill 1 compares only neighbouring slots: a step of 1 adds 2 to each, and a step of 2
        // adds 1 to each.
        if (hand.skill == 1) {
            for (int i = 0; i < hand.tileCount - 1; i++) {
                if (hand.tiles[i] < 30) {
                    if (hand.tiles[i] + 1 == hand.tiles[i + 1]) {
                        values[i] += 2;
                        values[i + 1] += 2;
                    } else if (hand.tiles[i] + 2 == hand.tiles[i + 1]) {
                        values[i]++;
                        values[i + 1]++;
                    }
                }
            }
        } else {
            // Other skills search the whole hand for tile+1 and then tile+2 among unused slots,
            // and seen keeps each slot in at most one group. A full group adds 2 to each of its
            // three slots. A lone +1 partner adds 1 to both slots, and a lone +2 partner adds 1 to
            // i and 2 to itself.
            boolean[] seen = new boolean[hand.tileCount];
            for (int i = 0; i < hand.tileCount - 1; i++) {
                int foundIdx = -1;
                if (hand.tiles[i] < 30 && !seen[i]) {
                    for (int j = 0; j < hand.tileCount; j++) {
                        if (hand.tiles[j] < 30 && !seen[j] && hand.tiles[i] + 1 == hand.tiles[j]) {
                            values[i]++;
                            values[j]++;
                            seen[i] = true;
                            seen[j] = true;
                            foundIdx = j;
                            break;
                        }
                    }
                    for (int j = 0; j < hand.tileCount; j++) {
                        if (hand.tiles[j] < 30 && !seen[j] && hand.tiles[i] + 2 == hand.tiles[j]) {
                            values[i]++;
                            values[j] += 2;
                            if (foundIdx != -1) {
                                values[foundIdx]++;
                            }
                            seen[i] = true;
                            seen[j] = true;
                            break;
                        }
                    }
                }
            }
        }
        int[] valuesCopy = new int[17];
        for (int i = 0; i < hand.tileCount; i++) {
            valuesCopy[i] = values[i];
        }
        // values is sorted in place, so values[0] is the minimum, while valuesCopy keeps the
        // per-slot scores. The loop keeps the last slot with that minimum, e.g. scores -2, 1, -2,
        // 3 pick slot 2.
        RandomUtil.sortAscending(values, hand.tileCount);
        for (int i = 0; i < hand.tileCount; i++) {
            if (values[0] == valuesCopy[i]) {
                choice = i;
            }
        }
        boolean dangerous = false;
        if (hand.skill >= 3) {
            // 避免打出第一位玩家正在等的牌
            if (hand.charIndex != 0 && MahjongCanvas.players[0].isListening) {
                for (int i = 0; i < MahjongCanvas.players[0].ownedCount; i++) {
                    if (MahjongCanvas.players[0].ownedItems[i] == hand.tiles[choice]) {
                        dangerous = true;
                        break;
                    }
                }
            }
            if (dangerous) {
                // At skill level 3 the tile to discard moves one slot half the time, and from
                // level 4 it always moves, staying inside the hand.
                if (hand.skill == 3 && RandomUtil.nextBounded(2) == 0) {
                    choice++;
                    if (choice >= hand.tileCount) {
                        choice--;
                    }
                }
                if (hand.skill >= 4) {
                    choice++;
                    if (choice >= hand.tileCount) {
                        choice--;
                    }
                }
            }
        }
        return choice;
    }

    /** 把牌墙中的空位(-1)移到前面，其余牌依次排在后面。 */
    public void partitionWall(int[] wall, int start, int count) {
        int i = 0;
        int i2 = 0;
        int[] keepBuf = new int[144];
        int[] skipBuf = new int[144];
        for (int j = 0; j < 144; j++) {
            int t = wall[j];
            if (t == -1) {
                keepBuf[i] = t;
                i++;
            } else {
                skipBuf[i2] = t;
                i2++;
            }
        }
        for (int k = 0; k < i; k++) {
            wall[k] = keepBuf[k];
        }
        for (int k = 0; k < i2; k++) {
            wall[i + k] = skipBuf[k];
        }
    }
}
