/*
 * Plays one of twelve bundled MIDI tracks on a background thread. play first stops anything
 * already playing (stopThread joins the old thread, closePlayer stops and closes its Player), then
 * builds a Player from /melody/ and starts a thread whose run realizes and starts it and then
 * polls stopRequested every 100 ms. EndOfMediaListener counts finished passes in loopCount,
 * restarting the player until the count is used up and then setting stopRequested so run returns;
 * the Player stays open until the next play or stopPlayback closes it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MusicPlayer implements Runnable
{
    /**
     * Must match the length of trackFiles; play uses it as the upper bound for trackNum.
     */
    private final int trackCount = 12;
    private final String trackFiles[] = {
        "open.mid", "select.mid", "playdice.mid", "inmj.mid", "throwmj.mid", "eat.mid", "wo.mid", "water.mid",
        "game_over.mid", "win.mid", "show_girl.mid", "add.mid"
    };
    private int volume;
    private Player player;
    private Thread playerThread;
    /**
     * volatile because the listener and the calling thread write it while the thread in run reads
     * it in its polling loop.
     */
    private volatile boolean stopRequested;
    private int loopCount;
    /**
     * When false, play still stops the current track but starts nothing.
     */
    boolean enabled;

    //================================================================
    //==初值設定
    //================================================================
    public MusicPlayer()
    {
        volume = 0;
        loopCount = -1;
        enabled = true;
    }

    //================================================================
    //==音量設定
    //================================================================
    public void setVolume(int vol)
    {
        if(vol <= 0)
            return;
        try
        {
            volume = vol;
        }
        catch(Exception ex)
        {
            volume = 0;
        }
    }

    //================================================================
    //==播放指定音效
    //================================================================
    public void play(int trackNum, int loops)
    {
        //停止音效
        stopPlayback();
        //若要使用音效功能
        if(enabled && trackNum < trackCount)
        {
            //播放音效
            try
            {
                String trackResource = "/melody/" + trackFiles[trackNum];
                player = Manager.createPlayer(getClass().getResourceAsStream(trackResource), "audio/midi");
                // A loops of 0 becomes 999 passes. Example: loops 2 gives loopCount 2, so the
                // track plays twice before the listener stops the thread.
                if(loops == 0)
                    loopCount = 999;
                else
                    loopCount = loops;
                player.addPlayerListener(new EndOfMediaListener());
                startThread();
            }
            catch(Exception ex)
            {
                // Any failure while creating or starting the player leaves neither a thread nor a
                // Player behind.
                stopThread();
                closePlayer();
            }
        }
    }

    //================================================================
    //==啟動一條thread
    //================================================================
    public void startThread()
    {
        try
        {
            playerThread = new Thread(this);
            // Cleared before start so the new thread does not see a stop left over from the
            // previous track and return at once.
            stopRequested = false;
            playerThread.start();
        }
        catch(Exception ex) { }
    }

    //================================================================
    //==停止thread
    //================================================================
    public void stopThread()
    {
        try
        {
            if(playerThread != null)
            {
                stopRequested = true;
                // Waits for the old thread to see the flag and end, so a following startThread
                // cannot clear the flag before it is read.
                playerThread.join();
                playerThread = null;
            }
        }
        catch(Exception ex){}
    }

    //================================================================
    //==關閉player資源
    //================================================================
    public void closePlayer()
    {
        try
        {
            if(player != null)
            {
                player.stop();
                player.close();
                // Nulling player afterwards makes a second call do nothing.
                player = null;
            }
        }
        catch(Exception ex){}
    }

    //================================================================
    //==停止音效
    //================================================================
    public void stopPlayback()
    {
        //停止thread
        stopThread();
        //停止音效播放器
        closePlayer();
    }

    //================================================================
    //==thread(播放)
    //================================================================
    public void run()
    {
        if(player != null)
        {
            try
            {
                player.realize();
                player.start();
            }
            catch(Exception ex) { }
            // The thread only waits here; playback itself runs in the Player, and the loop gives
            // stopThread a thread to join once stopRequested is set.
            while(!stopRequested) 
                try
                {
                    Thread.sleep(100L);
                }
                catch(Exception ex) { }
        }
    }

    //================================================================
    //==播放結束監聽類別
    //================================================================
    class EndOfMediaListener implements PlayerListener
    {
                public void playerUpdate(Player p, String event, Object eventData)
                {
            if(event == PlayerListener.END_OF_MEDIA)
                try
                {
                    // Each END_OF_MEDIA uses one pass: with loopCount 2 the first end makes it 1
                    // and restarts the player, the second makes it 0 and ends the polling loop in
                    // run.
                    loopCount--;
                    if(loopCount <= 0)
                        stopRequested = true;
                    else
                        player.start();
                }
                catch(Exception ex){}
        }
    }
}
