/*
 * Keeps one seat's state for a round: live hand tiles, exposed meld tiles, set-aside flower tiles,
 * a sorted set of collected tile values, points, and stats and screen positions read from
 * GameData.characterTable. A computer seat advances through updateState: state 2 draws from
 * MahjongTable and runs checkCallOptions, state 3 uses stepState to pick the tile to throw, state
 * 4 throws it and moves to 6, and state 7 carries out the flagged call. Candidate calls are
 * gathered in pendingSets, pongSet, kongSet and actionFlags and wiped by clearCandidates before
 * each new check. With charIndex 0 tiles are drawn face up left to right, while other characters
 * draw right to left and show backs unless showTiles is set.
 */
import javax.microedition.lcdui.Graphics;

import game.util.ImageUtil;
import game.util.RandomUtil;

public class PlayerHand
{
    //紀錄手上的牌資訊
    int tiles[] = new int[17];
    //紀錄吊頭的牌資訊
    int meldTiles[] = new int[17];

    //紀錄吊頭動作手上牌的暫存資訊
    int savedTiles[] = new int[17];
    int timer;
    /**
     * Entries [0, tileCount) of tiles are live; insertTile accepts a tile only while this is 16 or
     * less, so the 17 slots never overflow.
     */
    int tileCount;   //手上總共剩幾張牌
    /**
     * insertTile and setNextState point this at the newest tile; stepState replaces it with the
     * index chooseAction picks, which state 4 then discards.
     */
    int lastTileIndex;   //最新一張牌位置
    int meldCount;       //吊頭中的牌總張數
    int snapshotCount;          //手上的牌與吊頭的牌合成後的一個牌組資訊(牌張數)
    int savedCount;             //暫存牌張數
    int selectedIndex;
    int snapshot[] = new int[17];   //手上的牌與吊頭的牌合成後的一個牌組資訊
    boolean processed[] = new boolean[17];
    int pongMelds;
    int kongMelds;
    int chowMelds;
    /**
     * A subtraction that goes below zero in subtractPoints clamps this to 0 and sets isDead;
     * drawPoints also clamps it before drawing.
     */
    int remainingPoints;    //目前hand剩的點數
    int skill;
    int insertCount;        //摸牌張數
    boolean isListening;
    boolean isWaiting;
    boolean hasWon;
    boolean selfDrawn;      //自摸
    boolean canListen;      //可以聽牌
    boolean isDead;         //死亡，等於被擊倒
    int dealerCount;        //大於0時為莊家，顯示莊家標記
    boolean needsRedraw;
    public int mode;
    /**
     * Rows hold up to three chow candidates from addChiCandidate: pendingSets stores hand indices,
     * with -1 standing for the table's discard, and pendingValues the matching tile values. Rows 3
     * and 4 are neither written nor cleared here.
     */
    public int pendingSets[][] = new int[5][3];
    public int pendingValues[][] = new int[5][3];
    /**
     * pongSet uses slots 0-2 and kongSet slots 0-3, holding what setPongSet and setKongSet were
     * given; clearCandidates resets those slots to -1.
     */
    public int pongSet[] = new int[5];
    public int kongSet[] = new int[5];
    public int ownedCount;
    /**
     * Filled only through addOwnedItem; the first ownedCount entries are the set, and
     * drawOwnedItems paints them 8 pixels apart.
     */
    public int ownedItems[] = new int[40];
    public int pairSlots[] = new int[2];
    public int actionCount;
    /**
     * Six call flags, each set by the code that found a candidate: 0 by addChiCandidate, 1 by
     * setPongSet, 2 by setKongSet and the kong check, 4 together with selfDrawn for a win, 5 after
     * markFlowerHand; clearCandidates clears all of them.
     */
    boolean actionFlags[];
    boolean isDemo;
    int nextState;            //下一步State
    int charIndex;            //角色索引值
    int setCount;
    /**
     * startX starts equal to baseX and addMeldTile moves it past the meld tiles, so hand tiles are
     * drawn beside the melds.
     */
    int startX;               //左右手排列的起始座標
    int startY;               //左右手排列的起始座標
    int baseX;                //吊牌擺放的基準點
    int baseY;                //吊牌擺放的基準點
    int attack;
    int defense;
    int maxHp;
    int maxEnergy;
    int level;
    int exp;
    int imageX;               //角色完整圖的位置
    int imageY;               //角色完整圖的位置
    /**
     * A value of 2 makes drawMelds lay meld tiles leftward from its x; any other value lays them
     * rightward.
     */
    int layoutType;
    int playerIndex;
    boolean isFirst;
    boolean isSecondTurn;
    boolean wasFlushed;
    int pongCount;
    int runCount;
    int pairCount;
    int quadCount;
    int pongTable[][];
    int runTable[][];
    int pairTable[][];
    int quadTable[][];
    int flowerCount;          //花牌張數
    /**
     * Sixteen slots filled by discardTile, which extractSpecialTiles calls for hand tiles of value
     * 40 or more.
     */
    int flowerTiles[];        //花牌列
    int state;                //State
    int imageFrame;
    /**
     * Set by discardAt and handed to the table by sendPickedTile.
     */
    int pickedTile;           //丟出的牌
    int elapsed;  
    boolean isMeld;  
    boolean isPaused;
    boolean showTiles;
    /**
     * reset sets -1; paint draws the door image only when this is exactly 0.
     */
    int turnTimer;
    /**
     * Counts frames within the current blink phase in paint.
     */
    int frameCounter;
    boolean isBlinking;

    
    //================================================================
    //==初值設定
    //================================================================
    PlayerHand(int index, int charIdx)
    {
        // The arrays must exist before reset, whose clearCandidates writes actionFlags. charIndex
        // is still 0 during that reset, so it loads row 0 of characterTable; loadCharacter(index)
        // then replaces those values, and charIndex is stored only afterwards.
        pongTable = new int[6][3];
        runTable = new int[6][3];
        pairTable = new int[6][3];
        quadTable = new int[6][4];
        actionFlags = new boolean[6];
        flowerTiles = new int[16];
        mode = 0;
        reset();
        loadCharacter(index);
        charIndex = charIdx;
        playerIndex = index;
        dealerCount = 0;
    }

    //================================================================
    //==初值設定
    //================================================================
    void reset()
    {
        wasFlushed = false;
        insertCount = 0;
        frameCounter = 0;
        turnTimer = -1;
        state = 0;
        needsRedraw = false;
        flowerCount = 0;
        tileCount = 0;
        timer = 0;
        meldCount = 0;
        savedCount = 0;
        imageFrame = 0;
        showTiles = false;
        isFirst = false;
        isListening = false;
        isWaiting = false;
        hasWon = false;
        selfDrawn = false;
        pongMelds = 0;
        kongMelds = 0;
        chowMelds = 0;
        isDead = false;
        isDemo = false;
        isMeld = false;
        canListen = false;
        if(charIndex == 0)
            isDemo = false;
        // Characters other than 0 draw their tiles with frame 5 instead of 0.
        if(charIndex != 0)
            imageFrame = 5;
        // -1 marks an empty slot; drawTiles skips negative entries.
        for(int i = 0; i < 17; i++)
        {
            tiles[i] = -1;
            meldTiles[i] = -1;
        }
        isPaused = false;
        elapsed = 0;

        // Reloading from charIndex also moves startX back to baseX, undoing the shift addMeldTile
        // made.
        loadCharacter(charIndex);
        clearCandidates();
        clearFlags();
    }

    void clearFlags()
    {
        pongCount = 0;
        runCount = 0;
        pairCount = 0;
        quadCount = 0;
        ownedCount = 0;
        for(int i = 0; i < 17; i++)
            processed[i] = false;

    }

    //================================================================
    //==認列各種角色
    //================================================================
    void loadCharacter(int charIdx)
    {
        // startX and baseX both come from column 0 and startY and baseY from column 1; columns 15
        // and 16 place the portrait, and paint reads columns 17 and 18 for the dealer mark.
        startX = GameData.characterTable[charIdx][0];
        startY = GameData.characterTable[charIdx][1];
        baseX = GameData.characterTable[charIdx][0];
        baseY = GameData.characterTable[charIdx][1];
        attack = GameData.characterTable[charIdx][2];
        defense = GameData.characterTable[charIdx][3];
        maxHp = GameData.characterTable[charIdx][4];
        maxEnergy = GameData.characterTable[charIdx][5];
        level = GameData.characterTable[charIdx][6];
        exp = GameData.characterTable[charIdx][7];
        layoutType = GameData.characterTable[charIdx][8];
        imageX = GameData.characterTable[charIdx][15];
        imageY = GameData.characterTable[charIdx][16];
    }

    //================================================================
    //==把吊牌動作資訊記錄起來
    //================================================================
    void addChiCandidate(int a, int b, int c)
    {
        // At most three candidates are kept: with actionCount 3 the call returns. Example:
        // addChiCandidate(2, -1, 3) with tiles[2] = 14 and tiles[3] = 15 stores values {14,
        // discardTile, 15}.
        if(actionCount > 2)
            return;
        pendingSets[actionCount][0] = a;
        pendingSets[actionCount][1] = b;
        pendingSets[actionCount][2] = c;
        for(int j = 0; j < 3; j++)
            if(pendingSets[actionCount][j] == -1)
                pendingValues[actionCount][j] = MahjongCanvas.discardTile;
            else
            pendingValues[actionCount][j] = tiles[pendingSets[actionCount][j]];

        actionCount++;
        actionFlags[0] = true;
    }

    //================================================================
    //==記錄收集到的牌
    //================================================================
    void addOwnedItem(int item)
    {
        // Negative values, 9 (the value drawTiles shows while state is 0) and values of 40 or more
        // are not recorded. Duplicates are ignored and the list stays sorted. It has room for every
        // value below 40.
        if(item < 0 || item == 9 || item >= 40)
            return;
        boolean flag = true;
        for(int i = 0; i < ownedCount; i++)
        {
            if(ownedItems[i] != item)
                continue;
            flag = false;
            break;
        }

        if(flag)
        {
            ownedItems[ownedCount++] = item;
            RandomUtil.sortAscending(ownedItems, ownedCount);
        }
    }

    //================================================================
    //==把碰牌動作資訊記錄起來
    //================================================================
    void setPongSet(int a, int b, int c)
    {
        pongSet[0] = a;
        pongSet[1] = b;
        pongSet[2] = c;
        actionFlags[1] = true;
    }

    //================================================================
    //==把槓牌動作資訊記錄起來
    //================================================================
    void setKongSet(int a, int b, int c, int d)
    {
        kongSet[0] = a;
        kongSet[1] = b;
        kongSet[2] = c;
        kongSet[3] = d;
        actionFlags[2] = true;
    }

    //================================================================
    //==設定下一個State
    //================================================================
    public void setNextState(int newState)
    {
        // Also points lastTileIndex at the newest tile, which state 4 discards unless stepState
        // picks another.
        state = newState;
        lastTileIndex = tileCount - 1;
    }

    //================================================================
    //==清空各項候選的旗標與已累積的資訊
    //================================================================
    public void clearCandidates()
    {
        // isListening, isWaiting and hasWon are left as they are; only the per-turn candidates and
        // flags go back to their empty values.
        for(int i = 0; i < 6; i++)
            actionFlags[i] = false;

        for(int i = 0; i < 3; i++)
        {
            for(int j = 0; j < 3; j++)
            {
                pendingSets[i][j] = -1;
                pendingValues[i][j] = -1;
            }

        }

        for(int i = 0; i < 3; i++)
            pongSet[i] = -1;

        for(int i = 0; i < 4; i++)
            kongSet[i] = -1;

        actionCount = 0;
        nextState = -1;
        selfDrawn = false;
        canListen = false;
        isFirst = false;
        isMeld = false;
        isSecondTurn = false;
        for(int i = 0; i < 17; i++)
            processed[i] = false;

    }

    //================================================================
    //==電腦摸到牌後，記錄到手牌的動作
    //================================================================
    void insertTile(int tile)
    {
        // With 17 tiles held the call does nothing; insertCount counts only tiles actually added.
        if(tileCount > 16)
            return;
        insertCount++;
        // No draw sound while MahjongCanvas.screenState is 2.
        if(MahjongCanvas.screenState != 2)
            MahjongCanvas.soundPlayer.play(3, 1);
        tiles[tileCount++] = tile;
        lastTileIndex = tileCount - 1;
    }

    //================================================================
    //==畫手牌
    //================================================================
    void drawTiles(Graphics g, int x, int y)
    {

        int j = 0;
        for(int i = 0; i < tileCount; i++){
            //showTiles 是決定盤面上自己以外的牌關閉還是打開
            if(tiles[i] < 0)
                continue;
            // While state is 0, tile value 9 is drawn in place of each tile's own value.
            int tile = (state == 0) ? 9 : tiles[i];

            if(charIndex == 0){
                // The test uses startX, not x: once startX + i * 8 reaches 128 the tile goes to
                // the fixed spot (120, 98). Example: startX 16 sends i = 14 and later there, so
                // they overlap at one place.
                if(startX + (i * 8) >= 128)
                    MahjongCanvas.drawTile(g, 120, 98, tile, imageFrame);
                else
                    MahjongCanvas.drawTile(g, x + (i * 8), y, tile, imageFrame);
            }
            else if(showTiles)
                MahjongCanvas.drawTile(g, x - (i * 8), y, tile, imageFrame);
            else
                MahjongCanvas.drawSeparator(g, x - (i * 3), y, 0);
        }

    }

    //================================================================
    //==手牌資訊與吊牌資訊的認定與備份
    //================================================================
    void snapshotTiles(boolean copy)
    {
        // Builds melds first, then hand tiles, into t; savedTiles keeps the hand alone. With copy
        // the merged list replaces tiles and tileCount, while meldTiles and meldCount are left
        // unchanged. Example: 3 meld tiles and 14 in hand give snapshotCount 17, which fills every
        // slot.
        snapshotCount = 0;
        savedCount = 0;
        int t[] = new int[17];
        for(int i = 0; i < meldCount; i++){
            t[snapshotCount++] = meldTiles[i];
        }

        for(int i = 0; i < tileCount; i++)
        {
            t[snapshotCount++] = tiles[i];
            savedTiles[savedCount++] = tiles[i];
        }

        for(int i = 0; i < snapshotCount; i++)
        {
            if(copy)
                tiles[i] = t[i];
            snapshot[i] = t[i];
        }

        if(copy)
            tileCount = snapshotCount;
    }

    //================================================================
    //==丟棄手上的牌
    //================================================================
    void discardAt(int index) {
        MahjongCanvas.soundPlayer.play(4, 1);
        // Indices outside 1..tileCount-1 fall back to 0.
        if(index <= 0 || index > tileCount - 1)
            index = 0;
        pickedTile = tiles[index];
        // The last live tile moves into the gap and the last slot is freed, keeping live tiles
        // packed at the front. Example: tileCount 5, index 1 takes tiles[1], copies tiles[4]
        // there, marks tiles[4] -2 and leaves tileCount 4.
        if(index != tileCount - 1)
            tiles[index] = tiles[tileCount - 1];
        removeTileAt(tileCount - 1);
        sendPickedTile();

        MahjongCanvas.compactHand(this);
    }

    //================================================================
    //==AI電腦自動調整到下一個State
    //================================================================
    void updateState()
    {
        switch(state)
        {
        default:
            break;

        case 2:
            int tile = MahjongTable.drawTile();
            insertTile(tile);
            // When checkCallOptions finds no call, state becomes 3 and updateState runs again at
            // once, so a draw and the choice of discard happen in one call.
            if(!checkCallOptions())
            {
                state = 3;
                updateState();
            }
            break;

        case 3:
            state = stepState();
            break;

        case 4:
            // While MahjongCanvas.holdDiscard is set no tile is thrown, yet the state still moves
            // to 6.
            if(!MahjongCanvas.holdDiscard)
                discardAt(lastTileIndex);
            state = 6;
            break;

        case 7:
            // Unlike case 3, the returned state is not stored; state changes here only where
            // stepState or the actions it runs assign it.
            stepState();
            break;
        }
    }

    //================================================================
    //==AI電腦的Step State認定過程
    //================================================================
    int stepState() {
        if(state == 3) {
            // A flower hand goes to state 7 with flag 5 so the flowers are handled before any
            // discard.
            if(MahjongCanvas.markFlowerHand(this)) {
                actionFlags[5] = true;
                setNextState(7);
                return 7;
            }
            //要丟棄的最新一張牌
            elapsed = 0;
            lastTileIndex = MahjongCanvas.tileWall.chooseAction(this, 0);
            return 4;
        }
        if(state == 7)
        {
            if(actionFlags[5])
            {
                MahjongCanvas.doAction(this, 5, 0);
                return 3;
            }
            // chooseAction(this, 1) returns an action index, or -1 for none, in which case
            // candidates are cleared and the seat goes back to drawing.
            int i = MahjongCanvas.tileWall.chooseAction(this, 1);
            if(i == -1) {
                clearCandidates();
                state = 2;
                return 2;
            } else {
                MahjongCanvas.doAction(this, i, 0);
            }
        }
        return 3;
    }

    //================================================================
    //==畫剩下的可贏點數
    //================================================================
    void drawPoints(Graphics g, int x, int y)
    {
        if(remainingPoints < 0)
            remainingPoints = 0;
        ImageUtil.drawNumber(g, MahjongCanvas.numberImage, remainingPoints, x, y, 5, 5, 0, 5, 6);
    }

    //================================================================
    //==點數換算
    //================================================================
    void subtractPoints(int cost)
    {
        // Example: remainingPoints 10 and cost 15 leave 0 and mark the seat dead; a result of
        // exactly 0 does not set isDead.
        remainingPoints -= cost;
        if(remainingPoints < 0)
        {
            remainingPoints = 0;
            isDead = true;
        }
    }

    //================================================================
    //==畫人像的資訊
    //================================================================
    void paint(Graphics g)
    {
        if(charIndex != 0)
        {
            g.drawImage(MahjongCanvas.pieceImages[playerIndex], imageX, imageY, 0);
            // Eyes are drawn over the portrait while isBlinking. Each frame frameCounter is
            // compared with a fresh value from nextInRange, (10, 20) while blinking and (120, 150)
            // while not, and passing it flips the phase and restarts the count.
            if(isBlinking)
            {
                g.drawImage(MahjongCanvas.eyeImages[playerIndex], imageX + GameData.eyeOffsets[playerIndex][0], imageY + GameData.eyeOffsets[playerIndex][1], 0);
                if(frameCounter++ > RandomUtil.nextInRange(10, 20))
                {
                    frameCounter = 0;
                    isBlinking = false;
                }
            } else
            if(frameCounter++ > RandomUtil.nextInRange(120, 150))
            {
                frameCounter = 0;
                isBlinking = true;
            }
        }
        drawTiles(g, startX, startY);
        drawMelds(g, baseX, baseY);
        if(dealerCount > 0)
            g.drawImage(MahjongCanvas.leaderImage, GameData.characterTable[charIndex][17], GameData.characterTable[charIndex][18], 0);
        if(turnTimer == 0)
            if(charIndex == 0)
                g.drawImage(MahjongCanvas.doorImage, 88, 103, 0);
            else
                g.drawImage(MahjongCanvas.doorImage, imageX + 22, imageY + 25, 0);
        // charIndex 0 shows the listen mark at a fixed spot; charIndex 2 uses portrait columns 15
        // and 16 as they are, other characters 4 pixels higher.
        if(isListening)
            if(charIndex == 0)
                g.drawImage(MahjongCanvas.listenImage, 87, 98, 0);
            else
            if(charIndex == 2)
                g.drawImage(MahjongCanvas.listenImage, GameData.characterTable[charIndex][15], GameData.characterTable[charIndex][16], 0);
            else
                g.drawImage(MahjongCanvas.listenImage, GameData.characterTable[charIndex][15], GameData.characterTable[charIndex][16] - 4, 0);
    }

    //================================================================
    //==收集到的牌顯示在 Panel
    //================================================================
    void drawOwnedItems(Graphics g, int isPanel)
    {
        // isPanel 0 paints the strip at y 80, any other value at y 111; the strip is cleared to
        // black first.
        if(isPanel == 0){
            g.setColor(0);
            g.fillRect(0, 80, 128, 17);

            for(int i = 0; i < ownedCount; i++)
                MahjongCanvas.drawTile(g, 2 + (i * 8), 81, ownedItems[i], 0);
        }else{
            g.setColor(0);
            g.fillRect(0, 111, 128, 17);

            for(int i = 0; i < ownedCount; i++)
                MahjongCanvas.drawTile(g, 2 + (i * 8), 112, ownedItems[i], 0);
        }
    }

    //================================================================
    //==畫吊頭(動畫會這裡展現)
    //================================================================
    void drawMelds(Graphics g, int x, int y)
    {
        // Hidden seats show a 3-pixel back per meld tile.
        for(int i = 0; i < meldCount; i++)
            if(charIndex != 0 && !showTiles)
                MahjongCanvas.drawSeparator(g, x - (i * 3), y + 3, 1);
            else if(meldTiles[i] == -2)
            {
                // A -2 entry opens a three-slot group whose next entry gives the tile value. It is
                // drawn as three tiles with a fourth placed 2 pixels higher on the middle one, and
                // i += 2 with the loop step moves past all three slots.
                if(layoutType == 2)
                {
                    MahjongCanvas.drawTile(g, x - (i * 8), y, meldTiles[i + 1], 1);
                    MahjongCanvas.drawTile(g, x - ((i + 1) * 8), y, meldTiles[i + 1], 1); //中間位置往上一點的再畫一張，畫被加幹的牌
                    MahjongCanvas.drawTile(g, x - ((i + 1) * 8), y - 2, meldTiles[i + 1], 1);
                    MahjongCanvas.drawTile(g, x - ((i + 2) * 8), y, meldTiles[i + 1], 1);
                    i += 2;
                } else {
                    MahjongCanvas.drawTile(g, x + (i * 8), y, meldTiles[i + 1], 1);
                    MahjongCanvas.drawTile(g, x + ((i + 1) * 8), y, meldTiles[i + 1], 1); //中間位置往上一點的再畫一張，畫被加幹的牌
                    MahjongCanvas.drawTile(g, x + ((i + 1) * 8), y - 2, meldTiles[i + 1], 1);
                    MahjongCanvas.drawTile(g, x + ((i + 2) * 8), y, meldTiles[i + 1], 1);
                    i += 2;
                }
            } else if(layoutType == 2)
                MahjongCanvas.drawTile(g, x - (i * 8), y, meldTiles[i], 1);
            else
                MahjongCanvas.drawTile(g, x + (i * 8), y, meldTiles[i], 1);
    }

    //================================================================
    //==丟手上的牌
    //================================================================
    void sendPickedTile() {
        MahjongCanvas.tileWall.addDisplayTile(pickedTile);
    }

    //================================================================
    //==移除丟掉的牌，然後剩餘的牌往前遞補
    //================================================================
    void removeTileAt(int i) {
        // Only lowers tileCount, so callers pass the last live index after copying the kept tile
        // into the gap.
        tiles[i] = -2;
        tileCount--;
    }
    
    //================================================================
    //==加一張吊頭的牌並調整手牌的起始座標
    //================================================================
    void addMeldTile(int tile)
    {
        meldTiles[meldCount++] = tile;
        // With charIndex 0 the hand starts 8 pixels per meld tile right of baseX, otherwise 3
        // pixels per tile left. Example: 3 meld tiles put that hand at baseX + 24.
        if(charIndex == 0)
            startX = baseX + (meldCount * 8);
        else
            startX = baseX - (meldCount * 3);
    }

    //================================================================
    //==電腦決策吃碰杠使用
    //================================================================
    boolean checkCallOptions()
    {
        boolean flag = false;
        selfDrawn = false;

        // isSecondTurn is copied before clearCandidates clears it and is set again only when a win
        // is found below.
        wasFlushed = isSecondTurn;
        clearCandidates();

        if(MahjongCanvas.markFlowerHand(this))
        {
            // Seven or more flowers count as a win; otherwise the flowers are flagged for
            // handling. Either way the check ends here.
            if(flowerCount >= 7)
            {
                nextState = 4;
                actionFlags[4] = true;
                selfDrawn = true;
            } else
            {
                actionFlags[5] = true;
                nextState = 5;
            }
            setNextState(7);
            return true;
        }
        // In screenState 19 only the flower check runs.
        if(MahjongCanvas.screenState == 19)
            return false;

        // The kong check runs when not listening, or always for charIndex 0, unless
        // MahjongCanvas.kongCheckDisabled is set.
        if((!isListening || charIndex == 0) && !MahjongCanvas.kongCheckDisabled && MahjongCanvas.hasFourOfKind(this)){
            nextState = 2;
            actionFlags[2] = true;
            setNextState(7);
            flag = true;
            isMeld = true;
        }

        // canListen alone does not make the method return true; only a kong or a win does.
        if(!isListening && MahjongCanvas.tileWall.tryMelds(this, tileCount - 1))
            canListen = true;
        // Only the newest tile, at tileCount - 1, is tested for a win, and only while waiting or
        // holding isListening.
        if((isWaiting || isListening) && MahjongCanvas.tileWall.containsDiscard(this, tiles[tileCount - 1])){
            nextState = 4;
            actionFlags[4] = true;
            selfDrawn = true;
            setNextState(7);
            flag = true;
            if(wasFlushed)
                isSecondTurn = true;
        }

        wasFlushed = false;
        return flag;
    }

    //================================================================
    //==畫手牌與吊牌的位置
    //================================================================
    void drawAll(Graphics g, int x, int y)
    {
        drawTiles(g, x, y);
        drawMelds(g, x, y);
    }

    //================================================================
    //==手上編號40以上的牌移到丟棄列並重新補牌
    //================================================================
    void extractSpecialTiles()
    {
        // The scan starts over after each replacement because the swap reorders the hand and the
        // new tile may itself be 40 or more. Example: tiles {5, 41, 12} move 41 to flowerTiles,
        // leave {5, 12}, then draw a third tile and scan again.
        do
        {
            
            int flag = 0;
            for(int i = 0; i < tileCount; i++)
            {
                if(tiles[i] < 40)
                    continue;
                discardTile(i);
                    insertTile(MahjongTable.drawTile());
                flag = 1;
                break;
            }

            if(flag != 0)
                continue;
            break;
        }while(true);
        // Flag 5 is cleared once no tile of 40 or more is left.
        actionFlags[5] = false;
    }

    //================================================================
    //==把花牌列畫在桌上
    //================================================================
    void drawFlowers(Graphics g, int x, int y) {
        // Flowers are drawn 9 pixels apart from (x, y).
        for(int i = 0; i < flowerCount; i++)
            MahjongCanvas.drawTile(g, x + (i * 9), y, flowerTiles[i], 0);
    }

    //================================================================
    //==把要丟棄的牌進行清空
    //================================================================
    void discardTile(int index) {
        // Same swap-with-last removal as discardAt, but the tile goes to flowerTiles (16 slots)
        // with no sound and without sending it to the table.
        flowerTiles[flowerCount++] = tiles[index];
        if(index != tileCount - 1)
            tiles[index] = tiles[tileCount - 1];
        removeTileAt(tileCount - 1);
    }
}
