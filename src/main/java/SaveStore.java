/*
 * Keeps the game's persistent data in three MIDP record stores: five score records, each holding a
 * score and an extra value, in the money store, one progress record in the game store and one
 * settings record in the state store. The constructor opens or creates the stores. It then calls
 * initRecords, which seeds the score records on first launch, loads scores and settings, and
 * counts saved games. Score data sits in static arrays shared by the static score methods and
 * every instance. saveProgress copies MahjongCanvas fields into static arrays before writing them,
 * and loadProgress reads them back in the same order. Every store error is caught and ignored.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveStore {

    public static RecordStore moneyStore = null;
    public static RecordStore gameStore = null;
    public static RecordStore stateStore = null;
    /**
     * The score arrays hold slotCount + 1 = 5 entries, one per record, but sorting and ranked
     * insertion use only the first slotCount (4).
     */
    public static int slotCount = 4;
    public static int[] scores = new int[slotCount + 1];
    public static int[] recordIds = new int[slotCount + 1];
    public static int[] scoreExtras = new int[slotCount + 1];
    public static int[] savedStats = new int[6];
    public static int[] savedValues = new int[4];
    public static boolean[] savedBools = new boolean[6];
    public static int[][] savedPairs = new int[4][2];
    /**
     * saveProgress adds a new record while this is 0 and otherwise overwrites record 1.
     */
    int progressRecordId = 0;   // record count in game store (0 = no save)
    int settingsRecordId = 0;
    boolean savedFlag = false;

    public SaveStore() {
        // The five score records are the first ids a fresh store hands out.
        recordIds[0] = 1;
        recordIds[1] = 2;
        recordIds[2] = 3;
        recordIds[3] = 4;
        recordIds[4] = 5;
        // If opening fails, a store stays null and the first call on it inside initRecords throws;
        // that catch swallows the error and the arrays keep their defaults.
        try {
            moneyStore = RecordStore.openRecordStore("MJ_REC_MONEY1", true);  // money store
            gameStore = RecordStore.openRecordStore("MJ_REC_GAME1", true);    // game store
            stateStore = RecordStore.openRecordStore("MJ_REC_STATE", true);   // state store
        } catch (Exception ex) {
        }
        initRecords();
    }

    /**
     * Save settings (sound flag) to state store record.
     */
    public void saveSettings() {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeBoolean(MahjongCanvas.soundPlayer.enabled);  // sound on/off
            byte[] bytes = byteStream.toByteArray();

            // A value of 0 means no settings record has been loaded or written yet, so one is
            // added; RMS gives the first record in a store id 1, which is why the id is then fixed
            // at 1.
            if (settingsRecordId == 0) {
                stateStore.addRecord(bytes, 0, bytes.length);
            } else {
                stateStore.setRecord(settingsRecordId, bytes, 0, bytes.length);
            }
            settingsRecordId = 1;
            byteStream.close();
            dataStream.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Load settings from state store record.
     */
    public void loadSettings() {
        // Starting at 0 means an empty store makes the next saveSettings add a record instead of
        // setting a missing one.
        settingsRecordId = 0;
        try {
            if (stateStore.getNumRecords() == 0) {
                return;
            }
            settingsRecordId = 1;
            byte[] bytes = stateStore.getRecord(settingsRecordId);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream dataStream = new DataInputStream(byteStream);
            MahjongCanvas.soundPlayer.enabled = dataStream.readBoolean();  // sound on/off
            byteStream.close();
            dataStream.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Save game progress to game store.
     */
    public void saveProgress() {
        // Copy current game state into save arrays
        savedStats[0] = MahjongCanvas.windIndex;
        savedStats[1] = MahjongCanvas.roundIndex;
        savedStats[2] = MahjongCanvas.dealerSeat;
        savedStats[3] = MahjongCanvas.handCount;
        savedStats[4] = MahjongCanvas.players[0].mode;
        savedStats[5] = MahjongCanvas.cycleCount;
        for (int i = 0; i < 4; i++) {
            savedValues[i] = MahjongCanvas.seatOrder[i];
            savedPairs[i][0] = MahjongCanvas.players[i].playerIndex;
            savedPairs[i][1] = MahjongCanvas.players[i].remainingPoints;
        }
        savedFlag = true;

        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            // Record layout: one boolean, then four groups of four ints (stat, seat order, player
            // index, points), then mode and cycle count, which comes to 1 + 18 × 4 = 73 bytes;
            // loadProgress must read in exactly this order.
            dataStream.writeBoolean(savedFlag);  // has saved data

            for (int i = 0; i < 4; i++) {
                dataStream.writeInt(savedStats[i]);         // stage, round, dealer, handCount
                dataStream.writeInt(savedValues[i]);        // seatOrder
                dataStream.writeInt(savedPairs[i][0]);      // playerIndex
                dataStream.writeInt(savedPairs[i][1]);      // remainingPoints
            }
            dataStream.writeInt(savedStats[4]);  // player mode
            dataStream.writeInt(savedStats[5]);  // continueCount

            byte[] bytes = byteStream.toByteArray();
            // The first save goes into an empty store and gets id 1, so every later save
            // overwrites record 1.
            if (progressRecordId == 0) {
                gameStore.addRecord(bytes, 0, bytes.length);
            } else {
                gameStore.setRecord(1, bytes, 0, bytes.length);
            }
            progressRecordId = 1;
            byteStream.close();
            dataStream.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Load game progress from game store and restore state.
     */
    public void loadProgress() {
        // A value of 0 means initRecords found no saved game, and the canvas state is left
        // unchanged.
        if (progressRecordId <= 0) {
            return;
        }
        try {
            byte[] bytes = gameStore.getRecord(progressRecordId);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream dataStream = new DataInputStream(byteStream);
            savedFlag = dataStream.readBoolean();  // has saved data

            for (int i = 0; i < 4; i++) {
                savedStats[i] = dataStream.readInt();
                savedValues[i] = dataStream.readInt();
                savedPairs[i][0] = dataStream.readInt();
                savedPairs[i][1] = dataStream.readInt();
            }
            savedStats[4] = dataStream.readInt();
            savedStats[5] = dataStream.readInt();

            byteStream.close();
            dataStream.close();
        } catch (Exception ex) {
        }

        // Restore game state from save arrays
        MahjongCanvas.windIndex = savedStats[0];
        MahjongCanvas.roundIndex = savedStats[1];
        MahjongCanvas.dealerSeat = savedStats[2];
        MahjongCanvas.handCount = savedStats[3];
        MahjongCanvas.players[0].mode = savedStats[4];
        MahjongCanvas.cycleCount = savedStats[5];
        for (int i = 0; i < 4; i++) {
            MahjongCanvas.seatOrder[i] = savedValues[i];
            MahjongCanvas.players[i].playerIndex = savedPairs[i][0];
            MahjongCanvas.players[i].remainingPoints = savedPairs[i][1];
        }
    }

    public void initRecords() {
        try {
            // Initialize money store if empty (first launch)
            if (moneyStore.getNumRecords() == 0) {
                scores[0] = 30000;
                scores[1] = 15000;
                scores[2] = 18000;
                scoreExtras[0] = 1;
                scoreExtras[1] = 2;
                scoreExtras[2] = 3;
                scores[3] = 0;
                sortScores();
                // The ids from addRecord replace the constructor's 1 to 5; on later launches those
                // preset ids are used to find the records.
                createScoreRecords();
            }
            loadScoreRecords();
            loadSettings();
            // progressRecordId = number of records in game store (0 = no saved game)
            progressRecordId = gameStore.getNumRecords();
        } catch (Exception ex) {
        }
    }

    /**
     * Insert a score into the sorted score list.
     * @param score score value
     * @param extra value stored alongside the score
     * @param slotIndex specific slot to update, or -1 to auto-insert
     */
    public static void insertScore(int score, int extra, int slotIndex) {
        // A caller-chosen slot skips sorting and writes only the score, keeping that slot's
        // existing extra value.
        if (slotIndex != -1) {
            scores[slotIndex] = score;
            saveScores();
            return;
        }
        sortScores();
        // The new score replaces the lowest of the four sorted entries only if it is strictly
        // greater, and the list is then sorted again. For example, inserting 20000 into 30000,
        // 18000, 15000, 0 gives 30000, 20000, 18000, 15000. A score equal to the lowest is not
        // inserted.
        if (score > scores[slotCount - 1]) {
            scores[slotCount - 1] = score;
            scoreExtras[slotCount - 1] = extra;
            sortScores();
            saveScores();
        }
    }

    /**
     * Bubble-sort scores descending, also moving scoreExtras in parallel.
     */
    public static void sortScores() {
        boolean done = false;
        do {
            done = true;
            // The loop compares indices 0 to slotCount - 1, so the entry at index slotCount is
            // never moved.
            for (int i = 0; i < slotCount - 1; i++) {
                if (scores[i] < scores[i + 1]) {
                    int savedScore = scores[i];
                    scores[i] = scores[i + 1];
                    scores[i + 1] = savedScore;

                    int savedExtra = scoreExtras[i];
                    scoreExtras[i] = scoreExtras[i + 1];
                    scoreExtras[i + 1] = savedExtra;

                    done = false;
                }
            }
        } while (!done);
    }

    /**
     * Write all score+extra pairs to their records.
     */
    public static void saveScores() {
        try {
            // Each record holds 8 bytes, the extra followed by the score. One try covers the whole
            // loop, so a failed setRecord skips every record after it.
            for (int i = 0; i < slotCount + 1; i++) {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);
                dataStream.writeInt(scoreExtras[i]);
                dataStream.writeInt(scores[i]);
                byte[] bytes = byteStream.toByteArray();
                moneyStore.setRecord(recordIds[i], bytes, 0, bytes.length);
                byteStream.close();
                dataStream.close();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Create score+extra records in the money store.
     */
    public void createScoreRecords() {
        // Each record has its own try, so one failure leaves that recordIds entry unchanged while
        // the other records are still added.
        for (int i = 0; i < slotCount + 1; i++) {
            try {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);
                dataStream.writeInt(scoreExtras[i]);
                dataStream.writeInt(scores[i]);
                byte[] bytes = byteStream.toByteArray();
                recordIds[i] = moneyStore.addRecord(bytes, 0, bytes.length);
                byteStream.close();
                dataStream.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Load all score+extra records from the money store.
     */
    public void loadScoreRecords() {
        for (int i = 0; i < slotCount + 1; i++) {
            try {
                // Fields are read in the order they were written: extra first, then score. If a
                // read fails, that slot keeps its current values.
                byte[] bytes = moneyStore.getRecord(recordIds[i]);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
                DataInputStream dataStream = new DataInputStream(byteStream);
                scoreExtras[i] = dataStream.readInt();
                scores[i] = dataStream.readInt();
                byteStream.close();
                dataStream.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Close whichever record stores are still open; errors are swallowed.
     */
    public void close() {
        // The array captures the store references as they are at this call, and a null one is
        // skipped.
        RecordStore[] stores = {moneyStore, gameStore, stateStore};
        for (int i = 0; i < stores.length; i++) {
            try {
                if (stores[i] != null) {
                    stores[i].closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }
}
