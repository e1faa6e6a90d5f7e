/*
 * Runs a mahjong game on a 128×128 MIDP Canvas as a state machine keyed by screenState. paint
 * draws the current screen into an off-screen image and copies it to the display, and keyPressed
 * reacts to the same value; both advance play by assigning screenState. A normal hand runs: reset
 * (11), dice (15), deal (2), pre-turn checks (19), then turns alternating between the computer
 * loop (1) and the human view (4). Claims flash a word (9), and a win leads to scoring (8), which
 * returns to the dice. Seats, the wall, the last discard and the seat order live in static fields
 * so the static helpers, such as doAction, can reach them.
 */
import game.util.ImageUtil;
import game.util.RandomUtil;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongCanvas extends Canvas
{
	/**
	 * Images loaded by loadImages or swapped in by keyPressed. titleImage holds whichever
	 * background the current screen needs: a logo, the title, character select or the table.
	 */
	private Image cardImage, wordImage, stateImage, extraImage,
			bonusWordImage, spareImage, stateBackImage;
	/**
	 * Five strips of full-size tile faces, one per tens group of tile values (0-9, 10-18, 20-28,
	 * 30-38, 40-47). drawTile picks the frame by subtracting the group's base.
	 */
	private static Image[] tileImages = new Image[5];
	/**
	 * Five strips of the smaller tile faces used for melds and the winning hand, grouped like
	 * tileImages.
	 */
	private static Image[] smallTileImages = new Image[5];
	public static Image listenImage, numberImage, doorImage;
	public Image titleImage, menuImage, diceImage, unusedImage;
	private Image arrowImage;
	public static Image leaderImage;
	public Image spareImage2;
	public static Image[] eyeImages = new Image[6];
	public static Image[] pieceImages = new Image[6];
	private Image word2Image;

	/**
	 * Selects the branch taken in both paint and keyPressed. Any method that assigns it changes
	 * what the next paint draws.
	 */
	static int screenState;
	boolean scoreRecorded;
	int pendingFlag, actionState;
	int frameTimer;
	/**
	 * returnScreen is where the claim-word screen (9) and the help screen (14) go back to.
	 * selectedPlayer is the seat whose claim word case 9 draws; doAction sets it.
	 */
	static int returnScreen, selectedPlayer;
	int winner, lastDiscarder; // 胡牌與放槍使用
	static Font menuFont;
	int spareInt;
	int pendingSeat;
	MJ16 midlet;
	RepaintThread gameLoop;
	Thread loopThread;
	/**
	 * dealing, collecting and roundDone are the three consecutive phases of the deal screen. Each
	 * is switched off as the next one is switched on.
	 */
	boolean dealing, collecting, roundDone, scorePopup, scoreApplied;
	static boolean pauseAfter;
	static boolean holdDiscard, kongCheckDisabled;
	boolean needDeal;
	/**
	 * dealerIndex is the position in seatOrder that holds seat 0, the human seat; case 15 sets it.
	 * currentTurn is the seatOrder position whose turn it is.
	 */
	int dealerIndex, currentTurn;
	/**
	 * Value of the tile last discarded, or -1 when there is none. The claim checks compare against
	 * it, and drawHandPanel draws it into the -1 slots of a candidate set.
	 */
	static int discardTile;
	/**
	 * When true, the human seat is advanced in the computer loop like the others, screen 4 drops
	 * back to screen 1, and screens 5 and 8 jump straight to the next hand.
	 */
	public static boolean advanceRequested;
	boolean drawFirst, initDone;
	public int boardLayout; // 看板模式
	public int viewPhase;
	/**
	 * Maps a turn position (0 is the dealer) to a seat number. Case 15 fills it by counting up
	 * from dealerSeat, wrapping at 4.
	 */
	public static int[] seatOrder = new int[4];
	public static PlayerHand[] players = new PlayerHand[4];
	public static MahjongTable tileWall; // 整個麻將的物件
	public int winCount;
	public static MusicPlayer soundPlayer;

	public int spareScore;
	int endedRounds;
	int menuCursor, optionCursor, tickCounter;
	static boolean started;
	/**
	 * Frame indices into diceImage while rolling. When the roll stops, one is added to each before
	 * summing.
	 */
	int[] diceValues = new int[3]; // 三顆骰子
	int roundLevel;
	static boolean wonBySelfDraw; // 是否自摸
	public static int cycleCount, windIndex, roundIndex, dealerSeat, handCount;
	SaveStore scores;
	public int charSelect, startOffset;
	boolean revealAll;
	int loseState, helpPage;

	public static Graphics screenGraphics;
	/**
	 * Every screen is drawn here through screenGraphics and copied to the real Graphics once at
	 * the end of paint.
	 */
	private Image backBuffer;

	public MahjongCanvas(MJ16 aMidlet) {
		super();
		// The buffer and screenGraphics are created before anything else because the static
		// drawing helpers write only to screenGraphics.
		backBuffer = Image.createImage(128, 128);
		screenGraphics = backBuffer.getGraphics();
		midlet = aMidlet;
		soundPlayer = new MusicPlayer();
		gameLoop = new RepaintThread(this);
		loopThread = new Thread(gameLoop);
		loopThread.start();
		initGame();
	}

	// 遊戲初始化
	// 遊戲物件與繪製的整體配置
	public void initGame() {
		// Restores the state that exists before any game is chosen and starts on the first logo
		// screen (16). An image that fails to load is ignored.
		revealAll = false;
		charSelect = 0;
		try {
			titleImage = Image.createImage("/images/mugelogo.png");
		} catch (Exception e) {
		}
		// 設定相關參數
		handCount = dealerSeat = pendingFlag = actionState = 0;
		advanceRequested = false;
		endedRounds = winCount = tickCounter = 0;
		started = true;
		roundLevel = 1;
		roundIndex = windIndex = cycleCount = 0;
		// 建立玩家物件
		for (int i = 0; i < 4; ++i)
			players[i] = new PlayerHand(i, i);
		// Players are created with both constructor arguments equal to the seat number, so seat i
		// starts with index i.
		menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); // 一般的文字
		// 麻將牌的控制物件與儲存紀錄的物件
		tileWall = new MahjongTable();
		scores = new SaveStore();
		// The score store must be initialised before the menu reads scores, progressRecordId or
		// saved progress from it.
		scores.initRecords();
		screenState = 16; // 設定秀出logo
	}

	/**
	 * 設定初始遊戲與下一局開始之間需要設定的值。
	 */
	public void resetRound() {
		// Clears per-hand state before each hand. Every path into the dice screen (15) calls it
		// first. pendingSeat -1 means no seat was skipped by a claim, and lastDiscarder -1 means
		// nothing has been discarded yet.
		pendingSeat = -1;
		helpPage = loseState = 0;
		wonBySelfDraw = false;
		lastDiscarder = -1;
		viewPhase = boardLayout = dealerIndex = currentTurn = frameTimer = 0;
		discardTile = -1;
		returnScreen = optionCursor = 0;
		dealing = true;
		collecting = roundDone = drawFirst = initDone = false;
		spareScore = 0;
		scoreRecorded = false;
		winner = spareInt = 0;
		scorePopup = scoreApplied = false;
		menuCursor = 0;
		pauseAfter = false;
		needDeal = true;
		initDone = false;
		// 重置各個玩家相關資料
		for (int i = 0; i < 4; ++i) {
			// Clears every seat's hand before the wall is rebuilt, so the next deal starts from
			// empty hands.
			players[i].reset();
		}
		tileWall.reset();
	}

	public void onIdle(int i) {
	}

	/**
	 * 玩家丟牌後設定下一個人需要進行的事情。
	 */
	public void handleDiscard() {
		// Runs every frame of the computer loop. It acts only once the current seat reaches state
		// 6, which follows a discard (keyPressed sets 6 after discardAt). The seat's pickedTile
		// becomes the public discard.
		if (players[seatOrder[currentTurn]].state == 6) {
			if (players[seatOrder[currentTurn]].charIndex == 3) {
				discardTile = 0;
			}
			discardTile = players[seatOrder[currentTurn]].pickedTile;
			lastDiscarder = seatOrder[currentTurn];
			// nextSeat may jump past the normal next seat to a player that can claim the discard.
			currentTurn = nextSeat(currentTurn, discardTile);
			// The chosen seat enters state 7 (claim choice) when updateHandStatus finds an action,
			// and state 2 (draw) otherwise.
			if (updateHandStatus(players[seatOrder[currentTurn]])) {
				players[seatOrder[currentTurn]].setNextState(7);
			} else {
				players[seatOrder[currentTurn]].setNextState(2);
			}
		}
		// When the turn reaches the human's position and play is not automatic, control passes to
		// screen 4 so keys drive the hand. A pending claim choice (state 7) is left in place.
		if (!advanceRequested && currentTurn == dealerIndex) {
			if (players[seatOrder[currentTurn]].state != 7)
				players[seatOrder[currentTurn]].setNextState(2);
			screenState = 4; // 返回到人機操作的介面
		}
	}

	/**
	 * 丟牌後判定下一個行動的位置，可以吃碰槓胡者優先。
	 * 
	 * @param currentNo
	 *            目前的位置
	 * @param tile
	 *            要進行判定的麻將牌
	 * @return 下一個位置
	 */
	public int nextSeat(int currentNo, int tile) {
		// Picks the position that acts after a discard by seat currentNo. The action flags for
		// pung (1), kong (2) and win (4) of every other seat are summed into a weight; chow and
		// listen add nothing. The seat with the highest weight, the lowest seat number on ties,
		// takes the turn. Example: one seat can win and pung (5), another only kong (2), so the
		// first acts. With all weights 0 the turn passes to (currentNo + 1) % 4.
		boolean found = false;
		int seatCount = 0;
		int[] weights = new int[4];
		int[] seatWeights = new int[4];
		int x = seatOrder[currentNo];
		pendingSeat = -1;
		// Refreshes each other seat's claim state against the current discard before its flags are
		// read.
		for (int i = 0; i < 4; i++) {
			if (i != x)
				updateHandStatus(players[i]);
		}
		// 計算其他玩家可執行動作的權重
		for (int i = 0; i < 4; i++) {
			if (i != x) {
				for (int j = 1; j < 5; j++) {
					if (players[i].actionFlags[j] && j != 3)
						weights[i] += j;
				}
				// seatWeights keeps the unsorted weights per seat number, because weights itself
				// is sorted in place next and loses that mapping.
				seatWeights[i] = weights[i];
			}
		}
		// 排序後取權重最大者
		RandomUtil.sortAscending(weights, 4);
		// After the ascending sort, weights[3] is the highest weight.
		if (weights[3] > 0) {
			for (int j1 = 0; j1 < 4 && !found; j1++) {
				if (seatWeights[j1] == weights[3]) {
					for (int j2 = 0; j2 < 4; j2++) {
						// Converts the winning seat number back into its turn position j2.
						if (seatOrder[j2] == j1) {
							found = true;
							seatCount = currentNo + 1;
							if (seatCount >= 4)
								seatCount = 0;
							// Example: currentNo 1 and the claimer at position 3. The normal next
							// position 2 differs, so pendingSeat becomes 2. If the human then
							// cancels the claim, keyPressed resumes play at position 2.
							if (seatCount != j2) {
								// 記下原本的下一家，放棄動作時使用
								pendingSeat = seatCount;
							}
							currentNo = j2;
						}
					}
				}
			}
			return currentNo;
		} else {
			// 若無人可吃碰槓，則正常輪到下一個人
			++currentNo;
			seatCount = currentNo;
			if (seatCount >= 4)
				seatCount = 0;
		}
		return seatCount;
	}

	/**
	 * 檢查玩家手牌可執行的動作並設定到 nextState
	 */
	public boolean updateHandStatus(PlayerHand p) {
		// Recomputes a seat's possible actions against discardTile. nextState ends as the last
		// action found, so when several apply the preselected action is the lowest-numbered one
		// checked later (chow 0, then pung 1, kong 2, listen 3, win 4). The method returns true
		// when nextState is not -1.
		p.clearCandidates();
		if (!p.isListening) {
			if (tileWall.tryMelds(p, p.tileCount)) {
				p.nextState = 3;
			}
		}

		// A listening hand (isListening) skips every claim except the win check below.
		if ((p.isWaiting || p.isListening)
				&& tileWall.containsDiscard(p, discardTile)) {

			p.nextState = 4;
		}
		if (!p.isListening) {
			if (tileWall.tryMelds(p, p.tileCount)) {
				p.nextState = 3;
			}
			if (tryKong(p, discardTile)) {
				p.nextState = 2;
			}
			if (tryPung(p, discardTile)) {
				p.nextState = 1;
			}
			// Only the seat numbered one after the discarder may chow. Before any discard
			// lastDiscarder is -1, and (-1 + 1) % 4 selects seat 0.
			if (p == players[(lastDiscarder + 1) % 4] && tryChow(p, discardTile)) {
				p.nextState = 0;
			}
		}
		if (p.nextState != -1)
			return true;
		else
			return false;
	}

	/**
	 * 判定玩家是否可以碰牌
	 * 
	 * @param p
	 *            動作玩家的資料狀態
	 * @param targetTile
	 *            目標牌
	 * @return 是否可以碰
	 */
	public boolean tryPung(PlayerHand p, int targetTile) {
		// A pung needs two copies of the target among the first tileCount hand tiles, found as the
		// 1st and 2nd occurrence. The -1 slot passed to setPongSet stands for the discarded tile,
		// which drawHandPanel draws from discardTile.
		int firstIndex, secondIndex;
		boolean canPong = false;
		firstIndex = findNthIndex(p.tiles, p.tileCount, targetTile, 1);
		secondIndex = findNthIndex(p.tiles, p.tileCount, targetTile, 2);
		if (firstIndex != -1 && secondIndex != -1) {
			p.setPongSet(-1, firstIndex, secondIndex);
			canPong = true;
		}
		return canPong;
	}

	/**
	 * 判定玩家是否可以槓目標牌
	 * 
	 * @param p
	 *            動作玩家的資料狀態
	 * @param targetTile
	 *            目標牌
	 * @return 是否可以槓
	 */
	public boolean tryKong(PlayerHand p, int targetTile) {
		// A kong on a discard needs three copies in hand. The -1 slot is the discard, as in
		// tryPung.
		boolean canKong = false;
		int firstIndex, secondIndex, thirdIndex;
		firstIndex = findNthIndex(p.tiles, p.tileCount, targetTile, 1);
		secondIndex = findNthIndex(p.tiles, p.tileCount, targetTile, 2);
		thirdIndex = findNthIndex(p.tiles, p.tileCount, targetTile, 3);
		if (firstIndex != -1 && secondIndex != -1 && thirdIndex != -1) {
			p.setKongSet(-1, firstIndex, secondIndex, thirdIndex);
			canKong = true;
		}
		return canKong;
	}

	/**
	 * Adds up to three chow candidates for a suited discard. Values of 30 and up cannot be chowed,
	 * and -1 means there is no discard. x is the rank digit. Example: target 14 (x = 4) checks
	 * 15+16 (target lowest), 13+15 (target middle) and 12+13 (target highest). Candidates are
	 * added in that order, which is the order numbered 1-3 in drawHandPanel. In each triple, -1
	 * marks where the discard goes.
	 */
	public boolean tryChow(PlayerHand p, int targetTile) {
		boolean canChow = false;
		int x = 0, firstIndex, secondIndex;
		if (targetTile == -1 || targetTile >= 30)
			return false;
		x = targetTile % 10;
		// Ranks 7 and 8 are skipped here because target + 2 would leave the 0-8 rank range.
		if (x <= 6) { // 目標牌為最小張
			firstIndex = findNthIndex(p.tiles, p.tileCount, targetTile + 1, 1);
			secondIndex = findNthIndex(p.tiles, p.tileCount, targetTile + 2, 1);
			if (firstIndex != -1 && secondIndex != -1) {
				p.addChiCandidate(-1, firstIndex, secondIndex);
				canChow = true;
			}
		}
		// 三張裡面可吃中間張
		if (x >= 1 && x <= 7) {
			firstIndex = findNthIndex(p.tiles, p.tileCount, targetTile - 1, 1);
			secondIndex = findNthIndex(p.tiles, p.tileCount, targetTile + 1, 1);
			if (firstIndex != -1 && secondIndex != -1) {
				p.addChiCandidate(firstIndex, -1, secondIndex);
				canChow = true;
			}
		}
		// Ranks 0 and 1 are skipped here because target - 2 would fall below rank 0.
		if (x >= 2) { // 目標牌為最大張
			firstIndex = findNthIndex(p.tiles, p.tileCount, targetTile - 2, 1);
			secondIndex = findNthIndex(p.tiles, p.tileCount, targetTile - 1, 1);
			if (firstIndex != -1 && secondIndex != -1) {
				p.addChiCandidate(firstIndex, secondIndex, -1);
				canChow = true;
			}
		}
		return canChow;
	}

	/**
	 * 將目標玩家的門前牌與手牌複製到 savedTiles。
	 * 
	 * @param p
	 *            目標的玩家的資料狀態
	 */
	void buildTileArray(PlayerHand p) {
		// Melded tiles come first, then the concealed hand, in a 17-slot array. This assumes
		// meldCount plus tileCount never exceeds 17; unused slots end up 0.
		int[] temp = new int[17];
		for (int i = 0; i < p.meldCount; i++) {
			temp[i] = p.meldTiles[i];
		}
		for (int i = 0; i < p.tileCount; i++) {
			temp[p.meldCount + i] = p.tiles[i];
		}
		for (int i = 0; i < 17; i++) {
			p.savedTiles[i] = temp[i];
		}
	}

	/**
	 * True when the rank digit is 0 and categoryType is 0, or the rank digit is 8 and categoryType
	 * is 1. Example: 20 with type 0 is true, and 28 with type 0 is false.
	 */
	public static boolean isTerminalTile(int tileIndex, int categoryType) {
		if (categoryType == 0 && (tileIndex % 10 == 0))
			return true;
		if (categoryType == 1 && (tileIndex % 10 == 8))
			return true;
		return false;
	}

	/**
	 * Returns the position of the n-th match (counting from 1) of key among the first count
	 * entries, or -1 if there are fewer than n matches. Example: q = {3,5,5,5}, key 5, n 2 gives
	 * 2. With n 0 nothing ever matches, so the result is -1.
	 */
	public static int findNthIndex(int[] q, int count, int key, int n) {
		int j = 0, k = -1;
		for (int i = 0; i < count; i++) {
			if (q[i] == key) {
				j++;
				if (j == n) {
					k = i;
					break;
				}
			}
		}
		return k;
	}

	/**
	 * 畫牌桌背景
	 * 
	 * @param g
	 *            未使用，一律畫在 screenGraphics
	 * @param brush
	 *            0 時同時畫出剩餘牌數
	 */
	public void drawTable(Graphics g, int brush) {
		// During play titleImage holds the table image loaded when the game was chosen, so it is
		// drawn over the green fill.
		screenGraphics.setColor(4, 138, 36);
		screenGraphics.fillRect(0, 0, 128, 128);
		screenGraphics.drawImage(titleImage, 0, 0, 0);
		if (brush == 0) {
			tileWall.drawRemainingCount(screenGraphics);
		}
	}

	/**
	 * 
	 *主要的顯示控制台
	 *
	 */
	public void paint(Graphics g) {
		// Each case draws into screenGraphics, and the buffer is copied to g only at the bottom.
		// The early return in case 19 therefore shows the previous frame's buffer for that call.
		switch (screenState) {

		// Loading screen. The post-increment makes the load happen on the second call, so the
		// first call shows "Loading..." before the slow image loading starts.
		case -3:
			screenGraphics.setColor(255, 255, 255);
			screenGraphics.fillRect(0, 0, 128, 128);
			screenGraphics.drawImage(titleImage,
					(128 - titleImage.getWidth()) / 2,
					(128 - titleImage.getHeight()) / 2, 0);
				
			screenGraphics.setFont(menuFont);
			screenGraphics.setColor(0, 0, 0);
			screenGraphics.drawString("Loading...", 36, 112, 0);
			// titleImage is dropped before loadImages replaces it, so the logo does not occupy
			// memory while the new images load.
			if ((frameTimer++) == 1) {
				titleImage = null;
				
				
				loadImages();
				resetRound();
				soundPlayer.play(0, 10);
				screenState = 0;
				frameTimer = 0;

			}
			break;

		case 0:
			screenGraphics.drawImage(titleImage, 0, 0, 0);
			break;

		// Computer play loop. Every seat other than seat 0 updates each frame, and seat 0 updates
		// only in automatic mode. handleDiscard then moves the turn on once someone has discarded.
		case 1:
			drawTable(screenGraphics, 0); // 畫圖像
			for (int i = 0; i < 4; i++) {
				if (seatOrder[i] != 0) { // 電腦玩家自動執行
					players[seatOrder[i]].updateState();
				} else {
					if (advanceRequested) {
						players[seatOrder[i]].updateState();
					}
				}
				players[seatOrder[i]].paint(screenGraphics);
			}
			handleDiscard();
			drawPlayerStatus(screenGraphics);

			break;
		// Deal screen. Tiles go out in rounds of four until 64 have been dealt (16 per seat), and
		// the dealer then takes a 17th. Sorting follows about 11 frames later, and after about 11
		// more frames all seats get next state 1 and play moves to the pre-turn screen (19).
		case 2:
			drawTable(screenGraphics, 0); // 畫圖像
			// 發牌階段
			if (dealing) {
				if (!initDone) {
					// In drawFirst mode the hands are dealt in full once. Each frame then only
					// raises tileCount, revealing the tiles four at a time while drawnCount tracks
					// the 64-tile limit. Otherwise each frame draws one tile per seat from the
					// wall.
					if (drawFirst) {
						tileWall.dealHand(players[1]);
						tileWall.dealHand(players[2]);
						tileWall.dealHand(players[3]);
						tileWall.dealInitial();
					}
					initDone = true;
				}
				if (drawFirst) {
					for (int i = 0; i < 4; ++i) {
						players[seatOrder[i]].tileCount++;
						++MahjongTable.drawnCount;
					}
				} else {
					for (int k = 0; k < 4; ++k) {
						players[seatOrder[k]].insertTile(tileWall.drawTile());
					}
				}
				if (MahjongTable.drawnCount >= 64) {
					players[seatOrder[0]].insertTile(tileWall.drawTile());// 莊家多摸一張
					dealing = false;
					collecting = true;
					for (int w = 0; w < 4; ++w) {
						players[w].state = 1;
					}
				}
			} else if (collecting) {// 整理手牌
				// The post-increment makes the comparison succeed on the twelfth frame, when
				// frameTimer was 11.
				if (frameTimer++ > 10) {
					roundDone = true;
					for (int i = 0; i < 4; i++) {
						RandomUtil.sortAscending(
								players[i].tiles,
								players[i].tileCount);
					}
					for (int i = 0; i < 4; i++) {
						players[i].state = 0;
					}
					collecting = false;
					frameTimer = 0;
				}
			} else if (roundDone) {
				if (frameTimer++ > 10) {
					endedRounds += 1;
					players[seatOrder[0]].setNextState(1);
					players[seatOrder[1]].setNextState(1);
					players[seatOrder[2]].setNextState(1);
					players[seatOrder[3]].setNextState(1);
					
					screenState = 19;
					frameTimer = 0;

				}
			}
			drawAllPlayers(screenGraphics);
			break;

		case 3:
			screenGraphics.setColor(77, 15, 77);
			screenGraphics.fillRect(18, 42, 83, 40);
			screenGraphics.setColor(205, 160, 205);
			screenGraphics.drawRect(18, 42, 83, 40);
			screenGraphics.setFont(menuFont);
			screenGraphics.setColor(255, 255, 255);
			screenGraphics.drawString("你已經沒錢囉!", 25, 49, 0);
			screenGraphics.drawString("請按任一鍵.", 25, 63, 0);
			break;

		// Human-turn view. It only draws, and keyPressed case 4 does the acting. Automatic mode
		// sends control back to the computer loop.
		case 4:
			if (advanceRequested)
				screenState = 1;
			drawTable(screenGraphics, 0); // 畫圖像
			drawAllPlayers(screenGraphics);
			drawPlayerStatus(screenGraphics);
			break;

		case 5:
			// needDeal makes the sound and the snapshot copy happen once per visit. resetRound
			// sets needDeal true again.
			if (needDeal) {
				soundPlayer.play(7, 1);
				for (int i = 0; i < 4; i++) {
					players[i].imageFrame = 1;
					buildTileArray(players[i]);
				}
				needDeal = false;
			}
			drawTable(screenGraphics, 0);
			drawAllPlayers(screenGraphics);
			if (advanceRequested) {
				resetRound();
				screenState = 15;
			}
			screenGraphics.drawImage(wordImage, 40, 50, 0);
			break;


		// Scoring has two phases. viewPhase 0 shows the winner's hand and the winning value.
		// viewPhase 1 lists all four seats and, after the next key press sets scorePopup, moves
		// the points once, guarded by scoreApplied.
		case 8: // 胡牌與結算畫面
			screenGraphics.setFont(menuFont);
			if (viewPhase == 0) {
				// scoreRecorded limits yaku counting and the win sound to the first frame of this
				// screen.
				if (!scoreRecorded) {
					for (int i = 0; i < 4; i++) {
						// Seats are searched in turn order, and the first seat with hasWon is the
						// winner. If none has won, winner keeps its reset value 0.
						if (players[seatOrder[i]].hasWon) { // 找出胡牌的玩家
							winner = seatOrder[i];
							tileWall.computeYaku(players[winner]);

							players[winner].mode++;
							winCount++;
							break;
						}
					}
					// Seat 0 winning plays sound 9, and a computer seat winning plays sound 8.
					if (winner == 0) {
						soundPlayer.play(9, 1);
					} else {
						soundPlayer.play(8, 1);
					}
					// 只需要進行一次
					scoreRecorded = true;
				}

				screenGraphics.setColor(108, 208, 43);
				screenGraphics.fillRect(0, 0, 128, 128);
				// 顯示胡牌者的牌
				for (int i = 0; i < (players[winner].tileCount); ++i) {
					// -2 marks a kong in the snapshot, stored as -2 followed by two copies of the
					// tile. The tile is drawn as a four-tile stack and i skips past the copies.
					// Tiles that would start at x 128 or beyond are all drawn in the rightmost
					// column one row higher.
					if (players[winner].snapshot[i] == -2) {
						drawTile(screenGraphics, i * 8, 128 - 15,
								players[winner].snapshot[i + 1], 3);

						i += 2;
					} else if ((i * 8) >= 128) {
						drawTile(screenGraphics, 120, 128 - 28,
								players[winner].snapshot[i], 1);
					} else {
						drawTile(screenGraphics, i * 8, 128 - 15,
								players[winner].snapshot[i], 1);
					}
				}
				drawScoreRow(screenGraphics, winner, 0, 128 - 49, 0);
				if (players[winner].dealerCount>0) {
					screenGraphics.drawImage(leaderImage, 0, 128 - 49, 0);
				}
				tileWall.drawScore(screenGraphics);
				if (advanceRequested) {
					viewPhase++;
				}

			} else {
				screenGraphics.setColor(108, 203, 43);
				screenGraphics.fillRect(0, 0, 128, 128);
				for (int k = 0; k < 4; ++k)
					drawScoreRow(screenGraphics, k, 0, k * 32, 1);
				// Self-draw example with score 300, winner seat 1 and seat 2 as the dealer. The
				// winner gains 900, plus 100 from the dealer, for 1000. Seat 2 pays 400, and seats
				// 0 and 3 pay 300 each.
				if (scorePopup && !scoreApplied) {
					int reward = 0;
					if (players[winner].selfDrawn) { // 自摸結算
						players[winner].remainingPoints += (tileWall.score * 3);
						for (int k = 0; k < 4; ++k) {
							if (k != winner) {
								if (players[k].dealerCount>=1) { // 莊家多付
									reward = 100;
									players[k].subtractPoints(reward);
									players[winner].remainingPoints += reward;
								}
								players[k].subtractPoints(tileWall.score);
							}
						}
					} else { // 放炮結算
						// On a discard win, a dealer who discarded pays 100 more. This is added to
						// tileWall.score itself, so the later score display also shows the raised
						// value. Example: 200 becomes 300, which moves from the discarder to the
						// winner.
						if (players[lastDiscarder].dealerCount >= 1) { // 莊家多付
							tileWall.score += 100;
						}
						players[lastDiscarder].subtractPoints(tileWall.score);
						players[winner].remainingPoints += tileWall.score;
					}
					// The deal passes on only after the old dealer has paid its extra 100.
					// 非莊家胡牌時換莊
					if (winner != dealerSeat) {
						roundIndex += 1;
						players[dealerSeat].dealerCount = 0;
						dealerSeat = roundIndex % 4;
					}
					 scoreApplied = true;
				}
			}
			// In automatic mode the scoring screens are left at once for the next hand, whatever
			// phase they are in.
			if (advanceRequested) {
				resetRound();
				screenState = 15;
			}
			break;

		// Shows the claim word for about 30 frames after a win, and about 20 frames after other
		// claims, then returns to the screen doAction saved. The word frame is the seat's
		// nextState, drawn at the position stored for that seat in GameData.characterTable.
		case 9:
			// 顯示吃碰槓胡的文字，一段時間後返回
			if (players[selectedPlayer].nextState == 4) {
				if (frameTimer++ > 30) {
					frameTimer = 0;
					screenState = returnScreen;
				}
			} else {
				if (frameTimer++ > 20) {
					frameTimer = 0;
					screenState = returnScreen;
				}
			}
			if (selectedPlayer == 0)
				screenGraphics.drawImage(pieceImages[players[0].playerIndex],
						48, 86, 0);
			ImageUtil.drawClipped(screenGraphics, bonusWordImage, GameData.characterTable[selectedPlayer][11],
						GameData.characterTable[selectedPlayer][12], players[selectedPlayer].nextState,
						23, 17);
			break;

		// Main menu with five entries (0-4). The red bar under the chosen entry moves down 13
		// pixels per step.
		case 10:
			screenGraphics.drawImage(titleImage, 0, 0, 0);
			screenGraphics.drawImage(menuImage, 39, 31, 0);
			screenGraphics.setColor(255, 0, 0);
			screenGraphics.fillRect(43, 50 + menuCursor * 13, 42, 2);
			break;

		// Every new hand goes through here or another resetRound call before the dice screen.
		case 11:
			// 設定初始遊戲與下一局開始之間需要設定的值
			resetRound();
			screenState = 15;
			break;

		case 12:
			screenGraphics.drawImage(titleImage, 0, 0, 0);
			break;

		// In-game options menu, also with five entries. The sound setting is shown as ON or OFF
		// from soundPlayer.enabled.
		case 13:
			screenGraphics.drawImage(menuImage, 39, 31, 0);
			screenGraphics.setColor(255, 0, 0);
			screenGraphics.fillRect(43, 50 + optionCursor * 13, 42, 2);

			screenGraphics.setFont(menuFont);
			screenGraphics.setColor(255, 0, 0);
			if (soundPlayer.enabled) {
				screenGraphics.drawString("ON", 67, 51, 0);
			} else {
				screenGraphics.drawString("OFF", 67, 51, 0);
			}
			break;

		case 14:
			drawHelp(screenGraphics, helpPage);
			break;

		// Dice screen. The dice reroll every frame while frameTimer is at most 30 and then stay
		// still. At frame 51 the turn order and dealing start are fixed.
		case 15: // 擲骰子
			drawTable(screenGraphics, 0); // 畫圖像
			drawAllPlayers(screenGraphics);
			screenGraphics.setColor(37, 3, 4);
			screenGraphics.fillRect(34, 56, 57, 21);
			screenGraphics.setColor(70, 98, 17);
			screenGraphics.drawRect(34, 56, 57, 21);
			// 繪製骰子
			for (int i = 0; i < 3; i++) {
				if (frameTimer <= 30) {
					diceValues[i] = RandomUtil.nextBounded(6);
				}
				ImageUtil.drawClipped(screenGraphics, diceImage, 41 + i + i
						* 14, 62 - 4, diceValues[i], 14, 14);
			}
			if ((frameTimer++) >= 50) {
				int seat = dealerSeat, playerNo;
				diceValues[0] += 1;
				diceValues[1] += 1;
				diceValues[2] += 1;
				// The start offset is the face total mod 4, minus 1, wrapping -1 to 3. Example:
				// faces 2, 4, 5 sum to 11; 11 % 4 = 3, so startOffset is 2.
				startOffset = (diceValues[0] + diceValues[1] + diceValues[2]);
				startOffset = startOffset % 4; // startOffset=0,1,2,3
				startOffset = startOffset - 1;
				if (startOffset < 0)
					startOffset = 3;

				// Fills seatOrder from dealerSeat upward with wrap and records where seat 0 lands.
				// Example: dealerSeat 1 gives seatOrder {1,2,3,0} and dealerIndex 3.
				for (int i = 0; i < 4; i++) {
					if (seat == 0) {
						dealerIndex = i;
					}
					seatOrder[i] = seat;
					if (++seat >= 4) {
						seat = 0;
					}
				}
				playerNo = startOffset;
				// Walks backwards from startOffset and gives turnTimer values 0-3. Example:
				// startOffset 2 gives positions 2, 1, 0, 3 the values 0, 1, 2, 3.
				for (int i = 0; i < 4; i++) {
					players[seatOrder[playerNo]].turnTimer = i;
					playerNo--;
					if (playerNo < 0)
						playerNo = 3;
				}
				frameTimer = 0;
				seatOrder[0] = dealerSeat;
				// A dealerCount above 0 marks the dealer. It draws leaderImage and makes that
				// player pay 100 extra when settling. It is cleared when the deal passes on.
				players[seatOrder[0]].dealerCount++;
				// The deal mode is drawFirst half of the time at random. From roundLevel 2 upward
				// it is always drawFirst.
				if (1 == RandomUtil.nextBounded(2))
					drawFirst = true;
				if (roundLevel >= 2) {
					drawFirst = true;
				}
				handCount++;
				screenState = 2;
			}
			break;

		// First logo screen. On the 31st frame the logo is replaced by the second logo image and
		// the loading screen (-3) takes over.
		case 16:
			screenGraphics.setColor(255, 255, 255);
			screenGraphics.fillRect(0, 0, 128, 128);
			screenGraphics.drawImage(titleImage,
					(128 - titleImage.getWidth()) / 2,
					(128 - titleImage.getHeight()) / 2, 0);
			screenGraphics.setFont(menuFont);
			screenGraphics.setColor(0);
			screenGraphics.drawString("www.studio.example", 8, 112, 0);

			if ((frameTimer++) == 30) {

				// 釋放記憶體
				titleImage = null;
				frameTimer = 0;
				screenState = -3;
				try {
					titleImage = Image.createImage("/images/mdream_logo.png");
				} catch (Exception e) {
				}
			}
			break;
		// Board view. boardLayout 0 shows every seat's tiles, and 1 shows name and points rows.
		case 17:
			screenGraphics.setColor(108, 203, 48);
			screenGraphics.fillRect(0, 0, 128, 128);
			drawBoardSeats(screenGraphics, boardLayout);
			break;

		// Pre-turn screen. A seat that reports options from checkCallOptions is updated, and the
		// frame ends at once, so other seats wait until no seat has options left. After 31 more
		// frames the hands are sorted and the dealer is checked for an immediate win.
		case 19: {
			boolean pendingEffect = false;
			for (int i = 0; i < 4; i++) {
				if (players[seatOrder[i]].checkCallOptions()) {
					pendingEffect = true;
					players[seatOrder[i]].updateState();
					return;
				}
			}
			if (!pendingEffect) {
				if (frameTimer++ >= 30) {
					for (int i = 0; i < 4; i++) {
						RandomUtil.sortAscending(
								players[i].tiles,
								players[i].tileCount);
					}
					frameTimer = 0;
					for (int i = 0; i < 4; i++)
						players[i].elapsed = 0;
					// 莊家天胡判定
					if (tileWall.tryMelds(
							players[seatOrder[0]],
							players[seatOrder[0]].tileCount - 1)
							&& tileWall.containsDiscard(players[seatOrder[0]],
									players[seatOrder[0]].tiles[players[seatOrder[0]].tileCount - 1])) {
						players[seatOrder[0]].selfDrawn = true;
						players[seatOrder[0]].nextState = 4;
						players[seatOrder[0]].setNextState(7);
						if (seatOrder[0] == 0)
							screenState = 4; // Player
						else
							screenState = 1;
						return;
					}
					// The human as dealer goes straight to choosing a discard (state 4) on screen
					// 4. A computer dealer gets state 3 and the computer loop.
					if (seatOrder[0] == 0) {
						players[seatOrder[0]].setNextState(4);
						screenState = 4; // Player
						return;
					}
					players[seatOrder[0]].setNextState(3);
					screenState = 1;
				}
			}
			break;
		}

		// Information popup showing the wind and round names (each taken mod 4) and the cycle and
		// hand counters. Any key returns to screen 4.
		case 20:
			screenGraphics.setFont(menuFont);
			screenGraphics.setColor(240, 105, 49);
			screenGraphics.fillRect(26, 46, 73, 57);
			screenGraphics.setColor(220, 138, 84); // DC8A54
			screenGraphics.drawRect(28, 48, 69, 53);
			screenGraphics.setColor(84, 2, 4);
			screenGraphics.fillRect(29, 49, 67, 51);
			screenGraphics.setColor(255, 111, 0);
			screenGraphics.drawString(GameData.windNames[(windIndex % 4)]
					+ "風" + GameData.windNames[(roundIndex % 4)] + "局", 31,
					52, 0);
			screenGraphics.setColor(0, 255, 255);
			screenGraphics.drawString("圈數:" + String.valueOf(cycleCount), 31,
					68, 0);
			screenGraphics.setColor(255, 255, 0);
			screenGraphics
					.drawString("局數:" + String.valueOf(handCount), 31, 83, 0);
			screenGraphics.setColor(255, 255, 255);
			break;

		// Leaderboard of the three stored scores. scoreExtras holds the character index used for
		// each entry's name and portrait.
		case 21: {
			screenGraphics.setFont(menuFont);
			screenGraphics.setColor(129, 184, 27);
			screenGraphics.fillRect(0, 0, 128, 128);
			screenGraphics.setColor(0, 0, 0x16);
			screenGraphics.fillRect(0, 0, 128, 16);

			screenGraphics.setColor(255, 140, 0);
			screenGraphics.drawString("分數排行榜", 26, 2, 0);
			int rowY = 0;
			for (int h1 = 0; h1 < 3; h1++) {

				rowY = 20 + h1 * 35;

				screenGraphics.setColor(3, 90, 0);
				screenGraphics.fillRect(35, rowY + 1, 90, 16);
				screenGraphics.fillRect(35, rowY + 17, 35, 14);
				screenGraphics.setColor(255, 0, 0);
				screenGraphics.fillRect(79, rowY + 2, 45, 14);
				screenGraphics.setColor(255, 255, 0);
				screenGraphics.drawString(String.valueOf(SaveStore.scores[h1]),
						86, rowY + 2, 0);
				screenGraphics.setColor(0, 255, 0);
				screenGraphics.drawString(
						GameData.playerNames[SaveStore.scoreExtras[h1]], 37,
						rowY + 2, 0);
				screenGraphics.drawImage(pieceImages[SaveStore.scoreExtras[h1]],
						0, rowY, 0);

			}
			break;
		}
		// Character select. It shows the portrait, the name, row 1 of that character's info text
		// and rows 4 to 8.
		case 22:
			screenGraphics.setFont(menuFont);
			screenGraphics.drawImage(titleImage, 0, 0, 0);
			screenGraphics.drawImage(pieceImages[charSelect], 2, 3, 0);
			screenGraphics.setColor(255, 0, 0);
			screenGraphics.drawString(GameData.playerNames[charSelect], 61, 25,
					0);
			screenGraphics.setColor(255, 255, 255);
			for (int j = 1; j < 2; j++) {
				screenGraphics.drawString(GameData.infoTexts[charSelect][j], 2,
						36 + j * 14, 0);
			}
			for (int j = 4; j < 9; j++) {
				screenGraphics.drawString(GameData.infoTexts[charSelect][j],
						42 - 2, 40 + 2 + (j - 4) * 15, 0);
			}
			break;
		case 23:
			screenGraphics.setFont(menuFont);
			screenGraphics.setColor(0, 0, 0x16);
			screenGraphics.fillRect(33, 49, 63, 35);
			screenGraphics.setColor(0xB9, 0xB9, 0xB9);
			screenGraphics.drawRect(34, 50, 60, 32);
			screenGraphics.setColor(255, 140, 0);
			screenGraphics.drawString("儲存遊戲", 38, 52, 0);
			screenGraphics.setColor(0, 255, 255);
			screenGraphics.drawString("1.是  2.否", 38, 67, 0);
			break;
		// Standings after a computer seat runs out. Only seats with points above zero are listed,
		// packed into consecutive 35-pixel rows. Seat charIndex 0 is labelled as the player and
		// the rest as computer.
		case 25: {
			screenGraphics.setFont(menuFont);
			screenGraphics.setColor(129, 184, 27);
			screenGraphics.fillRect(0, 0, 128, 128);
			screenGraphics.setColor(0, 0, 0x16);
			screenGraphics.fillRect(0, 0, 128, 16);

			screenGraphics.setColor(255, 140, 0);
			screenGraphics.drawString("牌局結束 目前戰績", 8, 2, 0);
			int rowY = 0;
			int row = 0;
			for (int h1 = 0; h1 < 4; h1++) {
				if (players[h1].remainingPoints > 0) {
					rowY = 20 + row * 35;
					screenGraphics.setColor(3, 90, 0);
					screenGraphics.fillRect(35, rowY + 1, 90, 16);

					screenGraphics.setColor(0x3F, 0x3F, 0x3F);
					screenGraphics.fillRect(35, rowY + 17, 90, 14);
					if (players[h1].charIndex == 0) {
						screenGraphics.setColor(255, 255, 255);
						screenGraphics.drawString("玩家", 36,
								rowY + 18, 0);
					} else {
						screenGraphics.setColor(255, 255, 0);
						screenGraphics.drawString("電腦", 36,
								rowY + 18, 0);
					}
					screenGraphics.setColor(255, 0, 0);
					screenGraphics.fillRect(79, rowY + 2, 45, 14);
					screenGraphics.setColor(255, 255, 0);
					screenGraphics.drawString(
							String.valueOf((players[h1].remainingPoints)),
							92, rowY + 2, 0);
					screenGraphics.setColor(0, 255, 0);
					screenGraphics.drawString(
							GameData.playerNames[players[h1].playerIndex],
							38, rowY + 2, 0);
					screenGraphics.drawImage(
							pieceImages[players[h1].playerIndex], 0,
							rowY, 0);
					row++;

				}
			}
			break;
		}
		case 26:
			screenGraphics.setFont(menuFont);
			screenGraphics.setColor(0xE3, 0xCC, 0xF3);
			screenGraphics.fillRect(25, 40, 72, 42);
			screenGraphics.setColor(0x52, 0x2C, 0x67);
			screenGraphics.drawRect(25, 40, 72, 42);
			screenGraphics.setColor(0, 0, 0);
			screenGraphics.drawString("1.繼續遊戲", 25 + 7, 48, 0);
			screenGraphics.drawString("2.退出牌局", 25 + 6, 64, 0);
			break;
		default:
			break;
		}
		g.drawImage(backBuffer, 0, 0, 0);
	}

	// 繪製四家玩家
	void drawAllPlayers(Graphics g) {

		// Draws in seat-number order rather than turn order. The g argument is ignored and
		// screenGraphics is used.
		for (int i = 0; i < 4; i++) {
			players[i].paint(screenGraphics);
		}
	}

	void drawPlayerStatus(Graphics g) {
		// Draws the arrow beside the seat whose turn it is; seat 0 always uses a fixed
		// bottom-right spot. It also draws the human's claim bar (state 7), the draw box (state 2)
		// or the discard selection box (state 4).
		if (seatOrder[currentTurn] == 2) // 繪製目前輪到的玩家箭頭
		{ // 對家
			screenGraphics.drawImage(arrowImage,
					(GameData.characterTable[seatOrder[currentTurn]][15]) + 14,
					GameData.characterTable[seatOrder[currentTurn]][16], 0);
		} else if (seatOrder[currentTurn] == 0)
		{ // 玩家
			screenGraphics.drawImage(arrowImage, 120, 128 - 35, 0);

		} else { // 上下家
			screenGraphics.drawImage(
					arrowImage,
					(GameData.characterTable[seatOrder[currentTurn]][15]) + 14,
					(GameData.characterTable[seatOrder[currentTurn]][16]) - 4, 0);
		}
		if (players[0].state == 7) { // 吃碰槓胡選擇列

			// actionFlags[5] is set when the hand holds a flower. It hides the background, arrow
			// and candidate panel, while the icons for actions 0-4 are still drawn.
			if (!players[0].actionFlags[5]) {
				screenGraphics.drawImage(stateBackImage, 21, 128 - 88, 0);
				// The arrow sits above the icon of the selected action, with icons 14 pixels
				// apart.
				screenGraphics.drawImage(arrowImage, 24 + 14 * players[0].nextState,
						128 - 93, 0);
				drawHandPanel(screenGraphics, players[0], players[0].nextState);
			}

			for (int i = 0; i < 5; ++i) {
				if (players[0].actionFlags[i]) {
					ImageUtil.drawClipped(
							screenGraphics,
							stateImage,
							21 + (i * 14),
							128 - 88, i, 14, 15);
				}
			}
		}
		if (players[0].state == 2) { // 繪製摸牌框的位置
			screenGraphics.setColor(255, 0, 0);
			screenGraphics.drawRect(120, 128 - 30, 8, 14);
		}
		if (players[0].state == 4) { // 繪製選牌框
			// A selected tile whose x would reach 128 or beyond is boxed in the rightmost column,
			// matching where such tiles are drawn.
			if (players[0].startX + (players[0].lastTileIndex * 8) >= 128) {
				screenGraphics.setColor(0, 0, 255);
				screenGraphics.drawRect(128 - 8, 128 - 30, 9, 14);
			} else {
				screenGraphics.setColor(0, 0, 255);
				screenGraphics.drawRect(
						players[0].startX
								+ (players[0].lastTileIndex * 8) - 1,
						players[0].startY, 9, 14);
			}
		}
		screenGraphics.setFont(menuFont);
		screenGraphics.setColor(0, 0, 0xFF);
		screenGraphics.setFont(menuFont);
		screenGraphics.setColor(255, 0, 0);
	}

	public void releaseResources() {
	}

	// 遊戲載入
	public void loadImages() {
		// All loads share one try block, so the first file that fails leaves every later image in
		// the list unloaded. File names are built from the loop index, for example mj00.png to
		// mj04.png.
		try {
			titleImage = Image.createImage("/images/title01.png");
			menuImage = Image.createImage("/images/title_menu.png");
			wordImage = Image.createImage("/images/word00.png");
			stateImage = Image.createImage("/images/state01.png");
			listenImage = Image.createImage("/images/listern.png");
			bonusWordImage = Image.createImage("/images/eat_bon_word00.png");
			stateBackImage = Image.createImage("/images/state00.png");
			diceImage = Image.createImage("/images/dice00.png");
			arrowImage = Image.createImage("/images/arrow.png");
			word2Image = Image.createImage("/images/word2.png");
			leaderImage = Image.createImage("/images/leader.png");
			doorImage = Image.createImage("/images/door.png");
			for (int i = 0; i < 5; i++) {
				tileImages[i] = Image.createImage("/images/mj0" + i + ".png");
				smallTileImages[i] = Image.createImage("/images/45mj0" + i
						+ ".png");
			}
			for (int i = 0; i < 6; i++) {
				pieceImages[i] = Image.createImage("/images/p0" + i + ".png");
				eyeImages[i] = Image.createImage("/images/eye0" + i + ".png");
			}
		} catch (Exception e) {
		}

	}

	// 產生四家隨機玩家
	public void assignSeats() {
		// Seat 0 keeps the human's chosen character, and seats 1-3 get distinct random characters
		// from the other five. Draws already taken are rejected and retried, which ends because
		// three of the five remaining characters are needed. Every seat starts with 10000 points;
		// the human gets skill 4 and the others a random skill.
		boolean[] taken = new boolean[6];
		int playerCount = 1; // 1 -> 3
		roundIndex = windIndex = cycleCount = 0;
		dealerSeat = 0; // 自家為莊家
		players[0].remainingPoints = 10000;
		players[0].skill = 4;
		taken[charSelect] = true;

		do {
			int playerType = RandomUtil.nextBounded(6);
			if (!taken[playerType]) {
				players[playerCount].remainingPoints = 10000;
				players[playerCount].skill = RandomUtil.nextBounded(5);
				taken[playerType] = true;
				players[playerCount++].playerIndex = playerType;
			}
		} while (playerCount < 4);

	}

	// 當玩家操作鍵盤
	public void keyPressed(int keyCode) {
		// key is the game action mapped from keyCode. Some branches test the raw keyCode instead,
		// for number keys, star and the codes -6/-7.
		PlayerHand p;
		// 用來取得鍵值
		int key = getGameAction(keyCode);
		switch (screenState) {
		case 0:
			screenState = 10;
			soundPlayer.stopPlayback();
			break;
		case 3:
			tickCounter = 0;
			titleImage = null;
			menuImage = null;
			try {
				titleImage = Image.createImage("/images/title01.png");
				menuImage = Image.createImage("/images/title_menu.png");
			} catch (Exception e) {
			}
			screenState = 10;
			break;

		case 4:
			// The raw codes -6 and -7 open the options menu from the table view.
			if (keyCode == -6 || keyCode == -7) {
				optionCursor = 0;
				screenState = 13;
				break;
			}
			if (keyCode == Canvas.KEY_NUM7) { // 7 鍵
				screenState = 17;
				for (int j = 0; j < 4; j++)
					players[j].snapshotTiles(false);
				break;
			}
			if (keyCode == Canvas.KEY_STAR && players[0].state != 7) { // ＊鍵
				screenState = 20;
				break;
			}

			// State 7 is the claim choice. Left/right move to the nearest available action in that
			// direction and stay put if there is none. Star cancels. Keys 1-3 choose a chow
			// candidate by index, and FIRE takes candidate 0.
			if (players[0].state == 7) {
				if (key == Canvas.RIGHT) {
					for (int i = (players[0].nextState + 1); i < 5; ++i) {
						if (players[0].actionFlags[i]) {
							players[0].nextState = i;
							break;
						}
					}
				}
				if (key == Canvas.LEFT) {
					for (int i = (players[0].nextState - 1); i >= 0; --i) {
						if (players[0].actionFlags[i]) {
							players[0].nextState = i;
							break;
						}
					}

				}
				if (keyCode == Canvas.KEY_STAR) { // ＊鍵取消執行
					// When the human's claim jumped over the normal next seat, cancelling gives
					// the turn to that skipped seat. Its options are recomputed, and the computer
					// loop resumes.
					if (pendingSeat != -1) {
						players[0].clearCandidates();
						currentTurn = pendingSeat;
						if (updateHandStatus(players[seatOrder[currentTurn]])) {
							players[seatOrder[currentTurn]].setNextState(7);
						} else {
							players[seatOrder[currentTurn]].setNextState(2);
						}
						players[0].state = 2;
						screenState = 1;
					} else {
						// Otherwise the claim came during the human's own turn. The human goes to
						// discard selection if isMeld, selfDrawn or canListen is set, and back to
						// drawing if not.
						if (players[0].isMeld || players[0].selfDrawn
								|| players[0].canListen) {
							players[0].state = 4; // 進入到選牌介面
						} else
							players[0].state = 2;
						players[0].clearCandidates();
					}
				}
				if (keyCode == Canvas.KEY_NUM1) { // 執行 1
					doAction(players[0], players[0].nextState, 0);
				}
				if (keyCode == Canvas.KEY_NUM2) { // 執行 2
					doAction(players[0], players[0].nextState, 1);
				}
				if (keyCode == Canvas.KEY_NUM3) { // 執行 3
					doAction(players[0], players[0].nextState, 2);
				}
				if (key == Canvas.FIRE) {
					doAction(players[0], players[0].nextState, 0);
				}
			}
			else if (players[0].state == 2) {
				players[0].setNextState(2);
				players[0].updateState();
			} else if (players[0].state == 4) { // 選擇要打出的牌
				if (key == Canvas.LEFT) {
					if ((--players[0].lastTileIndex) < 0)
						players[0].lastTileIndex = players[0].tileCount - 1;
				}
				if (key == Canvas.RIGHT) {
					if ((++players[0].lastTileIndex) > players[0].tileCount - 1)
						players[0].lastTileIndex = 0;
				}
				if (key == Canvas.FIRE) {
					p = players[seatOrder[dealerIndex]];
					// While listening, only the tile in the last hand position may be discarded.
					// Any other FIRE press is ignored.
					if (p.isListening
							&& p.lastTileIndex != p.tileCount - 1)
						return;
					players[seatOrder[dealerIndex]]
							.discardAt(players[seatOrder[dealerIndex]].lastTileIndex);
					players[seatOrder[dealerIndex]].setNextState(6);
					screenState = 1;
				}
			}

			break;
		case 5:
			resetRound();
			screenState = 15;
			break;
		case 8:// 結算完成
			// Key presses step through scoring. The first shows the table, the second sets
			// scorePopup so the next paint moves the points, and the third leaves.
			if (viewPhase == 0) {
				viewPhase = 1;
			} else if (!scorePopup) {
				scorePopup = true;
			} else if (scorePopup) {

				// loseState 1 means the highest-numbered seat at zero or fewer points, drawn last
				// by drawScoreRow, is a computer seat, which leads to the standings screen.
				if (loseState == 1) {
					screenState = 25;
					break;
				}
				viewPhase = 0;
				if (players[0].remainingPoints <= 0) {
					screenState = 3;
				} else {
					// 重新開始下一局
					resetRound();
					screenState = 15;

				}
			}
			break;

		case 10:
			if (key == Canvas.LEFT || key == Canvas.UP) {
				if ((--menuCursor) < 0) {
					menuCursor = 4;
				}
			}
			if (key == Canvas.RIGHT || key == Canvas.DOWN) {
				if ((++menuCursor) > 4) {
					menuCursor = 0;
				}
			}
			if (key == Canvas.FIRE) {
				if (menuCursor == 0) {
					titleImage = null;
					try {
						titleImage = Image.createImage("/images/select_p.png");
					} catch (Exception e) {
					}
					screenState = 22;
				}
				if (menuCursor == 1) {
					// Loading is offered only when a progress record exists.
					if (scores.progressRecordId >= 1) {
						scores.loadProgress(); // 載入進度
						menuImage = null;
						titleImage = null;
						try {
							titleImage = Image
									.createImage("/images/16MJ_desk.png");
							menuImage = Image
									.createImage("/images/game_menu.png");
						} catch (Exception e) {
						}
						resetRound();
						screenState = 15;
					}
				} else if (menuCursor == 2) {
					screenState = 21;
				} else if (menuCursor == 3) {
					// 說明
					returnScreen = 10;
					screenState = 14;
				} else if (menuCursor == 4) {
					scores.saveSettings();
					midlet.destroyApp(true);
				}

			}
			break;

		case 12:
			// Every fourth key press here raises roundLevel, and from level 2 the dice screen
			// always chooses drawFirst dealing.
			if ((++tickCounter) > 3) {
				roundLevel++;
				tickCounter = 0;
			}
			soundPlayer.stopPlayback();
			screenState = 11;
			break;

		case 13: // 遊戲選單
			if (key == Canvas.LEFT || key == Canvas.UP) {
				if ((--optionCursor) < 0) {
					optionCursor = 4;
				}
			}
			if (key == Canvas.RIGHT || key == Canvas.DOWN) {
				if ((++optionCursor) > 4) {
					optionCursor = 0;
				}
			}
			if (key == Canvas.FIRE) {
				if (optionCursor == 0) {
					screenState = 4;
				} else if (optionCursor == 1) {
					soundPlayer.enabled = !soundPlayer.enabled;
				} else if (optionCursor == 2) {
					screenState = 17;
					for (int j = 0; j < 4; j++)
						players[j].snapshotTiles(false);
				} else if (optionCursor == 3) {
					returnScreen = 4;
					screenState = 14;
				} else if (optionCursor == 4) { // 退出
					// Quitting records the human's points when they beat the third stored score,
					// then asks whether to save progress.
					if (players[0].remainingPoints > scores.scores[2]) {
						scores.insertScore(players[0].remainingPoints,
								players[0].playerIndex, -1);
					}
					screenState = 23;
				}

			}
			break;

		case 14: // 說明頁
			if (helpPage == 0)
				helpPage = 1;
			else {
				screenState = returnScreen;
				helpPage = 0;
			}
			break;

		case 17: // 觀看四家牌
			if (boardLayout == 0)
				boardLayout = 1;
			else {
				boardLayout = 0;
				screenState = 4;
			}
			break;

		case 20:
			screenState = 4;
			break;
		case 21:
			screenState = 10;
			break;

		case 22:
			if (key == Canvas.LEFT || key == Canvas.UP) {
				if ((--charSelect) < 0) {
					charSelect = 5;
				}
			}
			if (key == Canvas.RIGHT || key == Canvas.DOWN) {
				if ((++charSelect) > 5) {
					charSelect = 0;
				}
			}
			if (key == Canvas.FIRE) {
				players[0].playerIndex = charSelect;
				assignSeats();
				menuImage = null;
				titleImage = null;
				try {
					titleImage = Image.createImage("/images/16MJ_desk.png");
					menuImage = Image.createImage("/images/game_menu.png");
				} catch (Exception e) {
				}
				tickCounter = 0;
				screenState = 11;
			}
			break;

		case 23:
			// Only key 1 saves progress. Any key then returns to the title menu.
			if (keyCode == Canvas.KEY_NUM1) {
				scores.saveProgress();
			}
			titleImage = null;
			menuImage = null;
			try {
				titleImage = Image.createImage("/images/title01.png");
				menuImage = Image.createImage("/images/title_menu.png");
			} catch (Exception e) {
			}
			screenState = 10;
			optionCursor = 0;
			break;

		case 25:
			screenState = 26;
			break;
		case 26:
			// Continuing keeps the human's points but draws three new opponents, each reset to
			// 10000 points.
			if (keyCode == Canvas.KEY_NUM1) {
				int tempScore = players[0].remainingPoints;
				assignSeats();
				players[0].remainingPoints = tempScore;
				screenState = 11;
			} else if (keyCode == Canvas.KEY_NUM2) {
				titleImage = null;
				menuImage = null;
				try {
					titleImage = Image.createImage("/images/title01.png");
					menuImage = Image.createImage("/images/title_menu.png");
				} catch (Exception e) {
				}
				int tempScore = players[0].remainingPoints;
				if (tempScore > scores.scores[2]) {
					scores.insertScore(players[0].remainingPoints,
							players[0].playerIndex, -1);
				}
				screenState = 10;
				optionCursor = 0;
			}
			break;

		default:
			break;
		}

	}

	public void keyReleased(int keyCode) {
	}

	void clearPendingFlag() {
		pendingFlag = 0;
	}

	void setPendingFlag() {
		pendingFlag = 1;
	}

	/**
	 * brush 0 draws a full-size face, where value 9 gives frame 9 of the first strip, also used
	 * for hidden tiles. brush 1 draws a small face, and brush 2 always draws that frame 9. brush 3
	 * draws a kong as three small tiles plus a fourth raised 2 pixels on the middle one.
	 */
	static void drawTile(Graphics g, int x, int y, int j, int brush) {
		if (brush == 0) {
			if (j <= 9) {
				ImageUtil.drawClipped(g, tileImages[0], x, y, j, 8, 15);
			} else if (j <= 18) {
				ImageUtil.drawClipped(g, tileImages[1], x, y, j - 10, 8, 15);
			} else if (j <= 28) {
				ImageUtil.drawClipped(g, tileImages[2], x, y, j - 20, 8, 15);
			} else if (j <= 38) {
				ImageUtil.drawClipped(g, tileImages[3], x, y, j - 30, 8, 15);
			} else if (j <= 47) {
				ImageUtil.drawClipped(g, tileImages[4], x, y, j - 40, 8, 15);
			}

		}
		if ((brush == 1)) {
			drawSmallTile(g, x, y, j);
		} else if ((brush == 2)) {
			ImageUtil.drawClipped(g, tileImages[0], x, y, 9, 8, 15);
		} else if (brush == 3) {
			for (int i = 0; i < 3; ++i) {
				drawSmallTile(g, (x + 8 * i), y, j);
			}
			y -= 2;
			drawSmallTile(g, (x + 8), y, j);
			return;
		}
	}

	/**
	 * Small faces use the same tens grouping as drawTile, except that the first strip covers only
	 * values up to 8.
	 */
	static void drawSmallTile(Graphics g, int x, int y, int j) {
		if (j <= 8) {
			ImageUtil.drawClipped(g, smallTileImages[0], x, y, j, 8, 13);
		} else if (j <= 18) {
			ImageUtil.drawClipped(g, smallTileImages[1], x, y, j - 10, 8, 13);
		} else if (j <= 28) {
			ImageUtil.drawClipped(g, smallTileImages[2], x, y, j - 20, 8, 13);
		} else if (j <= 38) {
			ImageUtil.drawClipped(g, smallTileImages[3], x, y, j - 30, 8, 13);
		} else if (j <= 47) {
			ImageUtil.drawClipped(g, smallTileImages[4], x, y, j - 40, 8, 13);
		}

	}

	void onHandChanged() {

	}

	/**
	 * Applies a chosen action to a hand. Types are 5 flowers, 4 win, 3 listen, 2 kong, 1 pung and
	 * 0 chow; index picks the chow candidate. Unless the pauseAfter exit is taken, it stores the
	 * current screen and shows the claim word (9).
	 */
	static void doAction(PlayerHand p, int actionType, int index) {
		selectedPlayer = p.charIndex;
		if (actionType == 5) {
			// Flowers set aside during the pre-turn screen lead to next state 1; at other times
			// they lead to 4.
			p.extractSpecialTiles();
			if (screenState != 19) {
				p.setNextState(4);
			} else {
				p.setNextState(1);
			}
			soundPlayer.play(5, 1);
		} else if (actionType == 4) { // 胡牌
			// A discard win adds the discard to the hand. A self-drawn win already holds the tile
			// and only records wonBySelfDraw.
			if (!p.selfDrawn) {
				p.insertTile(discardTile);
			} else {
				wonBySelfDraw = true;
			}
			p.hasWon = true;
			p.nextState = 4;
			screenState = 8;
			soundPlayer.play(6, 1);

		} else if (actionType == 3) { // 聽牌
			p.isListening = true;
			p.nextState = 3;
			if (p.canListen) {
				p.setNextState(4);
			} else {
				p.setNextState(2);
			}
			if (pauseAfter) {
				screenState = 5;
				return;
			}
			soundPlayer.play(5, 1);
		} else if (actionType == 2) { // 槓牌
			p.isSecondTurn = true;
			p.nextState = 2;
			// A kong is stored as -2 followed by two copies of the tile, the layout the snapshot
			// drawing code expects. The tile value is read before any hand slot is removed.
			p.addMeldTile(-2);
			for (int i = 0; i < 2; i++) {
				p.addMeldTile(p.tiles[p.kongSet[1]]);
			}
			// 從手牌移除
			for (int i = 0; i < 4; i++) {
				if (p.kongSet[i] != -1)
					p.removeTileAt(p.kongSet[i]);
			}
			p.kongMelds = p.kongMelds + 1;
			compactHand(p);
			p.setNextState(2);
			// After a kong the hand shrinks. Listening stays on only if tryMelds still passes on
			// the new hand.
			if (p.isListening) {
				if (!tileWall.tryMelds(p, p.tileCount)) {
					p.isListening = false;
				}
			}
			soundPlayer.play(5, 1);
		} else if (actionType == 1) { // 碰牌
			p.nextState = 1;
			for (int i = 0; i < 3; i++) {
				// The three meld values are copied from the hand before removeTileAt runs, because
				// removal changes the slots the indices point to.
				p.addMeldTile(p.tiles[p.pongSet[1]]);
			}
			// 從手牌移除
			for (int i = 0; i < 3; i++) {
				if (p.pongSet[i] != -1)
					p.removeTileAt(p.pongSet[i]);
			}
			p.pongMelds = p.pongMelds + 1;

			compactHand(p);

			if (p.charIndex == 0 && !advanceRequested) {
				p.setNextState(4); // for Player
			} else {
				p.setNextState(3);
			}
			soundPlayer.play(5, 1);
			if (pauseAfter) {
				screenState = 5;
				return;
			}
		} else if (actionType == 0) { // 吃牌
			p.nextState = 0;
			// An index beyond the available candidates, such as key 3 with two candidates, does
			// nothing and skips the claim word.
			if (index >= p.actionCount)
				return;
			for (int i = 0; i < 3; i++) {
				p.addMeldTile(p.pendingValues[index][i]);
			}
			for (int i = 0; i < 3; i++) {
				if (p.pendingSets[index][i] != -1)
					p.removeTileAt(p.pendingSets[index][i]);
			}
			p.chowMelds = p.chowMelds + 1;
			compactHand(p);
			if (p.charIndex == 0 && !advanceRequested) {
				p.setNextState(4); // for Player
			} else {
				p.setNextState(3);
			}
			soundPlayer.play(5, 1);
			if (pauseAfter) {
				screenState = 5;
				return;
			}
		}
		returnScreen = screenState;
		screenState = 9;
	}

	// 繪製螢幕上方可選擇的吃碰槓組合
	void drawHandPanel(Graphics g, PlayerHand p, int brush) {
		// brush is the selected action. The chow candidates are drawn 40 pixels apart and numbered
		// 1 upward to match the number keys. In every set a -1 index shows discardTile in that
		// place.
		screenGraphics.setFont(menuFont);
		int baseX = 10;
		int baseY = 8;
		if (brush <= 2) {
			screenGraphics.setColor(84, 202, 252);
			screenGraphics.drawRect(0, 5, 128, 20);
			screenGraphics.setColor(20, 114, 188);
			screenGraphics.fillRect(1, 6, 127, 19);
		}
		if (brush == 5) {
			ImageUtil.drawClipped(g, bonusWordImage,
					GameData.characterTable[selectedPlayer][11],
					GameData.characterTable[selectedPlayer][12],
					players[selectedPlayer].nextState, 23, 17);
		} else if (brush == 0) { // 吃
			for (int i = 0; i < p.actionCount; ++i) {
				int currentX = baseX + i * 40;
				screenGraphics.setColor(255, 255, 0); // 黃色
				screenGraphics.drawString(String.valueOf(i + 1), currentX - 8,
						baseY - 2, 0);
				for (int j = 0; j < 3; ++j) {
					if (p.pendingSets[i][j] == -1) // 以打出的牌代入
					{
						drawTile(g, currentX + j * 8, baseY, discardTile, 0);
					} else {
						drawTile(g, currentX + j * 8, baseY,
								p.tiles[p.pendingSets[i][j]], 0);
					}
				}
			}
		} else if (brush == 1) { // 碰
			g.setColor(255, 255, 0); // 黃色
			screenGraphics.drawString(String.valueOf(1),
					baseX - 8, baseY - 2, 0);
			for (int j = 0; j < 3; ++j) {
				if (p.pongSet[j] == -1) // 以打出的牌代入
				{
					drawTile(g, baseX + j * 8, baseY, discardTile, 0);
				} else {
					drawTile(g, baseX + j * 8, baseY, p.tiles[p.pongSet[j]], 0);
				}
			}
		} else if (brush == 2) { // 槓
			screenGraphics.setColor(255, 255, 0); // 黃色
			screenGraphics.drawString(String.valueOf(1), baseX - 8, baseY - 2,
					0);
			for (int k = 0; k < 4; k++) {
				if (p.kongSet[k] == -1) // 以打出的牌代入
				{
					drawTile(g, baseX + k * 8, baseY, discardTile, 0);
				} else {
					drawTile(g, baseX + k * 8, baseY, p.tiles[p.kongSet[k]], 0);
				}
			}
		}
	}

	// 將空位移除後把手牌往前排並排序
	static void compactHand(PlayerHand p) {
		// Scans all 17 slots, keeps the non-negative values in order, copies the first tileCount
		// of them back and sorts. Example: {3,-1,5,-1,7} with tileCount 3 becomes {3,5,7}.
		int keyCount = 0;
		int[] temp = new int[17];
		for (int i = 0; i < 17; i++) {
			if (p.tiles[i] >= 0) {
				temp[keyCount++] = p.tiles[i];
			}

		}
		for (int i = 0; i < p.tileCount; ++i)
			p.tiles[i] = temp[i];
		RandomUtil.sortAscending(p.tiles, p.tileCount);
	}

	/**
	 * For each hand tile, collects the positions of equal tiles and stores the first set of
	 * exactly four in kongSet, with no -1 slot because the whole kong is in hand. Example:
	 * {2,2,2,2,5} gives positions 0-3. used is cleared after each miss so every tile is counted
	 * afresh.
	 */
	public static boolean hasFourOfKind(PlayerHand p) {
		boolean match = false;
		int keyCount = 1;
		boolean[] used = new boolean[17];
		int[] indices = new int[4];
		for (int i = 0; i < p.tileCount; i++) {
			keyCount = 1;
			indices[0] = i;
			for (int j = 0; j < p.tileCount; j++) {
				if ((!used[j]) && (i != j)) {
					if (p.tiles[i] == p.tiles[j]) {
						if (keyCount >= 4) {
							keyCount = 0;
						}
						indices[keyCount++] = j;
						used[j] = true;
					}
				}
			}
			if (keyCount == 4) {
				p.setKongSet(indices[0], indices[1], indices[2], indices[3]);
				match = true;
				return match;
			} else {
				for (int k = 0; k < 17; k++) {
					used[k] = false;
				}
			}
		}
		return match;
	}

	void drawHelp(Graphics g, int part) {
		screenGraphics.setFont(menuFont);
		screenGraphics.setColor(156, 22, 20);
		screenGraphics.fillRect(0, 0, 128, 128);
		// Page 0 lists the controls and page 1 explains claiming. Key presses on screen 14 step
		// from page 0 to page 1 and then back to returnScreen.
		if (part == 0) {
			screenGraphics.setColor(255, 243, 201);
			screenGraphics.drawString("操作說明：", 0, 0, 0);
			screenGraphics.setColor(0xFFFFFF);
			screenGraphics.drawString("[1]左右鍵：選擇麻將            ", 0, 17, 0);
			screenGraphics.drawString("[2]確定鍵：進/捨牌              ", 0, 32, 0);
			screenGraphics.drawString("[3]系統鍵：遊戲選單             ", 0, 47, 0);
			screenGraphics.drawString("[4]７鍵：觀看四家牌             ", 0, 62, 0);
			screenGraphics.drawString("[5]＊鍵：遊戲狀態  　           ", 0, 77, 0);
		} else if (part == 1) {
			screenGraphics.setColor(255, 243, 201);
			screenGraphics.drawString("遊戲說明：", 0, 0, 0);
			screenGraphics.setColor(0xFFFFFF);
			screenGraphics.drawString("當有吃碰狀況發生時            ", 0, 17, 0);
			screenGraphics.drawString("狀態列將會出現，可            ", 0, 32, 0);
			screenGraphics.drawString("用左右鍵選擇執行，            ", 0, 47, 0);
			screenGraphics.drawString("＊鍵可以取消執行。            ", 0, 62, 0);
			screenGraphics.drawString("如有多組可按對應              ", 0, 77, 0);
			screenGraphics.drawString("數字鍵或確定鍵。         　   ", 0, 92, 0);
			screenGraphics.drawString("可以儲存一組紀錄。            ", 0, 107, 0);
		}
	}

	/**
	 * tag 0 draws a 3×7 white block with edge lines on three sides. Other tags draw a 3×3 block
	 * with edges on the right and bottom.
	 */
	static void drawSeparator(Graphics g, int x, int y, int tag) {
		if (tag == 0) {
			// FFFFFF
			screenGraphics.setColor(255, 255, 255);
			screenGraphics.fillRect(x, y, 3, 7);
			// 767926
			screenGraphics.setColor(118, 121, 38);
			screenGraphics.drawLine(x + 3, y, x + 3, y + 7);
			// 4E9141
			screenGraphics.setColor(78, 145, 65);
			screenGraphics.drawLine(x, y, x + 3, y);
			// ABAAB1
			screenGraphics.setColor(171, 170, 177);
			screenGraphics.drawLine(x, y + 7, x + 3, y + 7);
		} else {
			// FFFFFF
			screenGraphics.setColor(255, 255, 255);
			screenGraphics.fillRect(x, y, 3, 3);
			// 767926
			screenGraphics.setColor(118, 121, 38);
			screenGraphics.drawLine(x + 3, y, x + 3, y + 2);
			// ABAAB1
			screenGraphics.setColor(171, 170, 177);
			screenGraphics.drawLine(x, y + 3, x + 3, y + 3);
		}
	}

	/**
	 * Four rows 32 pixels apart, one per seat number: page 0 shows hands and other pages show name
	 * and point rows.
	 */
	void drawBoardSeats(Graphics g, int page) {
		if (page == 0) {
			for (int k = 0; k < 4; ++k) {
				drawSeatRow(g, 0, k * 32, k);
			}
		} else {
			for (int k = 0; k < 4; ++k) {
				drawScoreRow(g, k, 0, k * 32, 0);
			}
		}
	}

	/**
	 * 繪製一位玩家的頭像與手牌，每行最多 10 張
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param k
	 *            玩家編號
	 */
	void drawSeatRow(Graphics g, int x, int y, int k) {
		// The first ten tiles go on the lower line (y + 17) and later ones wrap to an upper line
		// at y + 3.
		int placementY = y + 17;
		screenGraphics.drawImage(pieceImages[players[k].playerIndex], x, y, 0);

		if (players[k].dealerCount>0) {
			screenGraphics.drawImage(leaderImage, x + 112, y + 2, 0);
		}
		if (players[k].isListening) {
			screenGraphics.drawImage(listenImage, x, y, 0);
		}
		screenGraphics.setColor(0x64, 0x72, 0x24);
		screenGraphics.drawLine(x + 35, y + 33, x + 35 + 93, y + 33);

		for (int i = 0; i < players[k].snapshotCount; ++i) {
			int drawX = x + 35 + (i * 8);
			int currentCell = (i / 10); // 10個放一行
			if (currentCell > 0) {
				drawX = x + 35 + ((i % 10) * 8);
				placementY = y + 3;
			}
			// Kong entries are drawn as a stack and skip the two copies that follow the -2 marker.
			// Entries below meldCount are small meld tiles. Seat 0's hand is always shown face up,
			// and other hands only when revealAll is set.
			if (players[k].snapshot[i] == -2) {
				// 槓
				drawTile(g, drawX, placementY + 2,
						players[k].snapshot[i + 1], 3);
				i += 2;
			} else if (i < players[k].meldCount) {
				// 吃_碰
				drawTile(g, drawX, placementY + 2,
						players[k].snapshot[i], 1);
			} else if (k == 0) {
				drawTile(g, drawX, placementY, players[k].snapshot[i], 0);
			} else {
				if (revealAll) {
					drawTile(g, drawX, placementY, players[k].snapshot[i], 0);
				} else {
					drawTile(g, drawX, placementY, 9, 0);
				}

			}
		}

	}

	/**
	 * 手牌中有花牌時設定對應旗標
	 * 
	 * @param who
	 *            目標角色資料
	 * @return boolean 是否有花牌
	 */
	static boolean markFlowerHand(PlayerHand who) {
		// Stops at the first tile valued 40 or more.
		for (int i = 0; i < who.tileCount; i++) {
			// Values from 40 up are flowers. actionFlags[5] hides the claim selection bar in
			// drawPlayerStatus.
			if (who.tiles[i] >= 40) {
				who.actionFlags[5] = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * brush 0 draws a seat's name, points, portrait and flowers. brush 1 draws the settlement row:
	 * a loss marker and loseState for seats at zero or fewer points, then the win, self-draw or
	 * discard label. Until scorePopup is set the pending change is shown too.
	 */
	public void drawScoreRow(Graphics g, int k, int x, int y, int brush) {

		int placementX = x + 35;
		screenGraphics.setFont(menuFont);
		if (brush == 0) {
			// 3 : 90 : 0 綠
			screenGraphics.setColor(3, 90, 0);
			screenGraphics.fillRect(placementX, y + 1, 90, 16);
			// FF0000 紅
			screenGraphics.setColor(255, 0, 0);
			screenGraphics.fillRect(placementX + 44, y + 2, 45, 14);

			// FFFF00
			screenGraphics.setColor(255, 255, 0);
			screenGraphics.drawString(
					String.valueOf(players[k].remainingPoints),
					placementX + 47, y + 2, 0);
			screenGraphics.setColor(236, 159, 36);
			screenGraphics.drawString(
					GameData.playerNames[players[k].playerIndex],
					placementX + 1, y + 2, 0);

			screenGraphics.drawImage(pieceImages[players[k].playerIndex], x, y,
					0);

			players[k].drawFlowers(g, placementX + 2, y + 17);
			screenGraphics.setColor(0, 0, 0xFF);

		} else {
			int m = tileWall.score;
			// 3 : 90 : 0 綠
			screenGraphics.setColor(3, 90, 0);
			screenGraphics.fillRect(placementX, y + 1, 90, 16);
			screenGraphics.fillRect(placementX, y + 17, 35, 14);
			// FF0000 紅
			screenGraphics.setColor(255, 0, 0);
			screenGraphics.fillRect(placementX + 44, y + 2, 45, 14);
			// FFFF00
			screenGraphics.setColor(255, 255, 0);
			screenGraphics.drawString(
					String.valueOf(players[k].remainingPoints),
					placementX + 47, y + 2, 0);
			screenGraphics.setColor(236, 159, 36);
			screenGraphics.drawString(
					GameData.playerNames[players[k].playerIndex],
					placementX + 1, y + 2, 0);
			screenGraphics.drawImage(pieceImages[players[k].playerIndex], x, y,
					0);
			// Seat 0 at zero or fewer points sets loseState 2, and any other seat sets 1. The last
			// such seat drawn decides the value.
			if (players[k].remainingPoints <= 0) {
				screenGraphics.setColor(255, 0, 0);
				screenGraphics.drawString("失敗", x + 4, y + 1, 0);
				loseState = 1;
				if (k == 0)
					loseState = 2;
			}

			// 顯示胡牌、自摸與放槍的文字
			if (winner == k) {
				// A self-draw winner shows +3 × score. Example: score 300 shows +900, the dealer's
				// extra 100 not included.
				if (wonBySelfDraw) {
					ImageUtil.drawClipped(g, word2Image, x + 36, y + 17,
							1, 32, 14);
					if (!scorePopup) {
						screenGraphics.setColor(255, 0, 0);
						screenGraphics.drawString("+"
								+ String.valueOf(tileWall.score * 3), placementX
								+ 51, y + 18, 0);
					}
				} else {
					ImageUtil.drawClipped(g, word2Image, x + 36, y + 17,
							0, 32, 14);
					if (!scorePopup) {
						screenGraphics.setColor(255, 0, 0);
						screenGraphics.drawString("+" + String.valueOf(m),
								placementX + 51, y + 18, 0);
					}
				}
				return;
			} else if (lastDiscarder == k && !wonBySelfDraw) { // 放槍
				ImageUtil.drawClipped(g, word2Image, x + 36, y + 17,
						2, 32, 14);
				if (!scorePopup) {
					screenGraphics.setColor(255, 0, 0);
					screenGraphics.drawString("-" + String.valueOf(m),
							placementX + 51, y + 18, 0);
				}
				return;
			}
			// On a self-draw, every seat that is not the winner shows -score. On a discard win
			// only the discarder shows a loss, handled above.
			if (wonBySelfDraw) {
				if (!scorePopup) {
					screenGraphics.setColor(255, 0, 0);
					screenGraphics.drawString("-" + String.valueOf(m),
							placementX + 51, y + 18, 0);
				}
			}
		}

	}

}
