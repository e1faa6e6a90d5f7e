/*
 * MIDlet entry point for the game: the constructor builds one MahjongCanvas, keeps it in a static
 * field and gives it two soft-key commands whose presses come back to commandAction. startApp
 * shows that canvas, and destroyApp closes whichever SaveStore record stores are open, closes the
 * canvas's scores and then tells the platform the MIDlet has ended.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MJ16 extends MIDlet implements CommandListener
{
    private Display display = Display.getDisplay(this);
    private Command emptyCommand;
    private Command menuCommand;

    /**
     * Static so that commandAction and other classes can reach the one canvas as MJ16.canvas; it
     * is set in the constructor, before the platform calls startApp.
     */
    public static MahjongCanvas canvas;

    public MJ16(){
        canvas = new MahjongCanvas(this);  //把遊戲主體Canvas抓出
        // In MIDP a lower priority number ranks higher, so the labelled menu command (0) is placed
        // ahead of the blank one (1).
        emptyCommand = new Command("", Command.SCREEN, 1);   //設定一些指令
        menuCommand = new Command("選單", Command.SCREEN, 0);
        canvas.addCommand(emptyCommand);          //設定其交談方式
        canvas.addCommand(menuCommand);
        canvas.setCommandListener(this);          //設定指令監聽
    }

    //  MIDlet Start
    public void startApp(){
        display.setCurrent(canvas);
    }

    //  MIDlet Pause
    public void pauseApp(){
    }

    //  MIDlet Destroy
    public void destroyApp(boolean unconditional){
        // Each store is closed only if it was opened; any exception is discarded so the display,
        // scores and notifyDestroyed steps below still run.
        try {
            if (SaveStore.moneyStore != null)
                SaveStore.moneyStore.closeRecordStore();
            if (SaveStore.gameStore != null)
                SaveStore.gameStore.closeRecordStore();
            if (SaveStore.stateStore != null)
                SaveStore.stateStore.closeRecordStore();
        } catch (Exception e){}

        display.setCurrent(null);
        canvas.scores.close();
        notifyDestroyed();
    }

    //指令動作
    public void commandAction(Command c, Displayable s)
    {
        // Both soft keys do the same thing: they toggle between screen states 4 and 13, restarting
        // optionCursor. Every other screen state ignores them.
        if (c == menuCommand) {
            // screenState is read here through the class and below through the instance; both name
            // the same static field.
            if (MahjongCanvas.screenState == 4){
                MJ16.canvas.optionCursor = 0;
                MJ16.canvas.screenState = 13;
            }else if (MJ16.canvas.screenState == 13){
                MJ16.canvas.optionCursor = 0;
                MJ16.canvas.screenState = 4;
            }

        }else if (c == emptyCommand) {
            if (MJ16.canvas.screenState == 4){
                MJ16.canvas.optionCursor = 0;
                MJ16.canvas.screenState = 13;
            }else if (MJ16.canvas.screenState == 13){
                MJ16.canvas.optionCursor = 0;
                MJ16.canvas.screenState = 4;
            }
        }
    }
}
