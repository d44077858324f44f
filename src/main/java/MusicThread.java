/**
 * The work done while a loader shows: in state 61 it fetches the Global Scorecard, in state 62 it
 * builds the chosen level and shows the game.
 */
public class MusicThread extends Thread {

    private Hyperfactory midlet;

    public MusicThread(Hyperfactory midlet) {
        this.midlet = midlet;
    }

    public void run() {
        MenuCanvas menu = midlet.menuCanvas;
        if (menu.screenState == 61) {
            String[] entries = midlet.highScores.fetch();
            if (entries == null) {
                // Back to the notes, which say retrieval depends on the network.
                menu.screenState = 14;
            } else {
                menu.scoreEntries = entries;
                menu.selectedIndex = 0;
                menu.screenState = 140;
            }
        } else if (menu.screenState == 62) {
            midlet.softKeyCanvas.startLevel(menu.selectedLevel);
            midlet.display.setCurrent(midlet.softKeyCanvas);
        }
    }
}
