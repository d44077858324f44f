import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * One tick of the game clock: the canvas on the display is repainted, and its paint moves it on.
 */
public class GameTimerTask extends TimerTask {

    private Hyperfactory midlet;

    public GameTimerTask(Hyperfactory midlet) {
        this.midlet = midlet;
    }

    public void run() {
        Displayable current = midlet.display.getCurrent();
        if (current instanceof Canvas) {
            ((Canvas) current).repaint();
        }
    }
}
