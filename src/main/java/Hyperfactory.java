/*
 * Sets up the MIDlet and runs its lifecycle. The constructor loads two bitmap fonts and builds the
 * canvases and score objects, handing each a reference back to this MIDlet so they can reach its
 * shared fields. startApp schedules a repeating GameTimerTask on one Timer and shows the menu
 * canvas on first launch. pauseApp stops only the current task, and destroyApp shuts the timer
 * down.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Hyperfactory extends MIDlet {

    Display display;
    private Timer timer;
    GameTimerTask gameTask;
    MenuCanvas menuCanvas;
    SoftKeyCanvas softKeyCanvas;
    ScoreTable scoreTable;
    PlayerProfile playerProfile;
    ScoreBoard highScores;
    String gameName = "LostInTheJungle";
    /**
     * The screen is a fixed 240 by 320 with its centre precomputed, and drawing uses these numbers
     * rather than the canvas size.
     */
    int screenHeight = 320;
    int centerY = 160;
    int screenWidth = 240;
    int centerX = 120;
    BitmapFont thinFont;
    BitmapFont boldFont;
    MusicThread musicThread;

    public Hyperfactory() {
        // Five two-colour RGB palettes, given to both fonts.
        int[][] palettes = new int[5][];
        palettes[0] = new int[]{0xffffff, 0};
        palettes[1] = new int[]{0xffffff, 0xff0000};
        palettes[2] = new int[]{0xffffff, 0xffffff};
        palettes[3] = new int[]{0xffffff, 0x999999};
        palettes[4] = new int[]{0xffffff, 0x6600cc};
        // A load failure is printed and construction goes on; if Thin.fnt fails, Bold.fnt is not
        // tried.
        try {
            thinFont = BitmapFont.load("/Thin.fnt", palettes);
            boldFont = BitmapFont.load("/Bold.fnt", palettes);
        }catch(IOException iOException){
			System.out.println("fnt error....");
		}
        display = Display.getDisplay(this);
        timer = new Timer();
        menuCanvas = new MenuCanvas(this);
        menuCanvas.setFullScreenMode(true);
        softKeyCanvas = new SoftKeyCanvas(this);
        softKeyCanvas.setFullScreenMode(true);
        Startup.init();
        scoreTable = new ScoreTable(this);
        playerProfile = new PlayerProfile(this);
        highScores = new ScoreBoard(this);
    }

    public void startApp() {
        // The first tick runs at once, then one every 60 ms, about 16 per second. A task runs only
        // once, so each start schedules a new one; pauseApp cancels it.
        gameTask = new GameTimerTask(this);
        timer.schedule(gameTask, 0L, 60L);
        // On a resume the screen that was showing stays.
        if (display.getCurrent() == null) {
            display.setCurrent(menuCanvas);
        }
    }

    /**
     * Only the task is cancelled, so the Timer stays usable and startApp can schedule a fresh task
     * on it.
     */
    public void pauseApp() {
        gameTask.cancel();
    }

    public void destroyApp(boolean unconditional) {
        // A cancelled Timer accepts no more tasks, so this step cannot be undone.
        timer.cancel();
    }
}
