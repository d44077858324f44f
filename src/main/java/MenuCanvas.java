/*
 * Runs the menu side of the game as a state machine on screenState: paint draws whatever the
 * current state calls for, and keyPressed with its helper handleFire moves between states. A few
 * states advance from paint itself, so that step happens on the next redraw rather than on a key:
 * the loading bar (0) hands over to the sound prompt (1000), 10 becomes the level list (60), 63
 * starts a MusicThread and shows the loader, and 16 ends the MIDlet. Sound comes from one MIDI
 * Player built in loadAssets, which paint starts or stops on each redraw of the intro and main
 * menu according to soundOn. Text goes through the midlet's shared bitmap fonts and soft-key
 * canvas.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MenuCanvas extends Canvas {

    private Hyperfactory midlet;
    /**
     * Screen code, whose default 0 is the loading bar. handleFire maps main-menu rows to 10 plus
     * the row index, so Start Game gives 10 and Exit gives 16. Other codes used here are 1 for the
     * main menu, 60 for the level list, 61 to 63 for loading, 140 for the global list, and 1000
     * and 1001 for the sound prompt and the intro. Package access lets other classes in the
     * package read or set it.
     */
    int screenState;
    /**
     * Counts paints. It fills the loading bar in state 0 and paces the walking figures in state
     * 11. Nothing resets it between the two, so the instructions animation starts from the 78 the
     * bar left.
     */
    private int frameCounter;
    /**
     * Row under the cursor on the main and pause menus. On the global list it is instead the first
     * of the five visible rows, from 0 to 5. It goes back to 0 when Start Game is chosen.
     */
    int selectedIndex;
    /**
     * A value of 1 plays music and 0 is silent. It starts at 0 and is set by the sound prompt or
     * by toggling the Sound row.
     */
    private int soundOn;
    /**
     * Page number, held between 0 and 5 by the up and down keys in state 28.
     */
    private int infoPage;
    /**
     * Index into levelNames of the chosen level, copied from levelScroll when a level is
     * confirmed.
     */
    int selectedLevel;
    /**
     * Lines for the global list in state 140; nothing in this class fills it. paint reads the
     * first ten, and each needs a '.' before its first ','. An entry without a ',' makes the
     * substring calls throw.
     */
    String[] scoreEntries;
    private Player player;
    private VolumeControl volumeControl;
    /**
     * Volume step from 0 to 5, changed with left and right on the Sound row. startSound multiplies
     * it by 20 to fit VolumeControl's 0 to 100 scale, and the on-screen bar shows 5 px per step.
     */
    private int volumeLevel = 5;
    /**
     * Goes up once per loader paint; its remainder mod 4 picks the frame, so frames 0 to 3 repeat
     * in turn.
     */
    private int loaderTick;
    private Image volumeIcon;
    private Image volumeBarImage;
    private InputStream midiStream;
    private Image menuBackground;
    private Image menuTitle;
    private Image loadingImage;
    private Image soundImage;
    private Image introImage;
    private Image[] loaderFrames;
    /**
     * Row i leads to state 10 + i through handleFire. Row 2 is the exception: its label is
     * rewritten between Sound On and Sound Off and acts as the sound switch.
     */
    private String[] mainMenuItems = {
        "Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Fugumobile", "Exit"
    };
    /**
     * Twelve names, indexed by levelScroll and selectedLevel; the level list draws seven at a
     * time.
     */
    String[] levelNames = {
        "Feline Trap", "Bear Hug", "Dino Trouble", "Dog's Life", "Toad Load", "Grumpy Gorilla", "Lost Lamb", "Monkey Madness", "Penguin Land", "Piggy Back", "Moo World", "Raging Rhino"
    };
    /**
     * Only its length is read here, to wrap the down key on the pause menu (state 3).
     */
    private String[] pauseMenuItems = {
        "Continue Game", "New Game", "Main menu", "Exit"
    };
    private String[] globalScoreNotes;
    private String[] aboutLines;
    private String[] messageLines;
    private Image instructionsImage;
    Image[] upFrames;
    Image[] downFrames;
    Image[] leftFrames;
    Image[] rightFrames;
    private Image selectionImage;
    /**
     * Picks which figure is animated in state 11 and gets the selection image behind it.
     */
    private int walkDirection;
    private Image arrowDownImage;
    private Image arrowUpImage;
    /**
     * Advances on every third paint in state 11. Taken mod 4, it picks one of the first four walk
     * frames, so the fifth frame of each set is left for the figures that are not moving.
     */
    private int walkCounter;
    private Image mazeImage;
    /**
     * Index of the highlighted name in the level list, from 0 to 11. Up and down move it one row
     * without wrapping.
     */
    private int levelScroll;

    public MenuCanvas(Hyperfactory midlet) {
        String[] instructionLines = (new String[]{
            "Use the arrow keys or 2,4,6", "and 8 to move, # pauses, ", "* returns to menu"
        });
        globalScoreNotes = (new String[]{
            "Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset compatibility"
        });
        aboutLines = (new String[]{
            "Did you know that Fugu", "is a fatal delicacy?", "Now experience the ", "same heart pounding but ", "yet deliciously prepared", "menu of games @", "www.fugumobile.com.", "What r u waiting for?", "Get Hooked!"
        });
        messageLines = new String[0];
        walkDirection = 0;
        this.midlet = midlet;
        loadAssets();
    }

    final void loadAssets() {
        // All loads share one try, so a failure at any step skips every later one and leaves those
        // fields null. The player and its volume control come last; a handset that cannot create
        // them plays no sound.
        try {
            upFrames = new Image[5];
            downFrames = new Image[5];
            rightFrames = new Image[5];
            leftFrames = new Image[5];
            loaderFrames = new Image[4];
            for (int i = 0; i < upFrames.length; i++) {
                // The files are numbered from 1, so i = 0 loads /man/u1.png and i = 4 loads
                // /man/u5.png.
                upFrames[i] = Image.createImage((new StringBuffer()).append("/man/u").append(i + 1).append(".png").toString());
                downFrames[i] = Image.createImage((new StringBuffer()).append("/man/d").append(i + 1).append(".png").toString());
                rightFrames[i] = Image.createImage((new StringBuffer()).append("/man/r").append(i + 1).append(".png").toString());
                leftFrames[i] = Image.createImage((new StringBuffer()).append("/man/l").append(i + 1).append(".png").toString());
            }

            for (int j = 0; j < loaderFrames.length; j++) {
                // Loader files are numbered from 0, /loader/l0.png to /loader/l3.png.
                loaderFrames[j] = Image.createImage((new StringBuffer()).append("/loader/l").append(j).append(".png").toString());
            }

            volumeIcon = Image.createImage("/vol0.png");
            volumeBarImage = Image.createImage("/vol1.png");
            mazeImage = Image.createImage("/chmaze.png");
            selectionImage = Image.createImage("/sel.png");
            instructionsImage = Image.createImage("/inst.png");
            arrowDownImage = Image.createImage("/arrd.png");
            arrowUpImage = Image.createImage("/arru.png");
            menuBackground = Image.createImage("/menu.png");
            menuTitle = Image.createImage("/mtitle.png");
            loadingImage = Image.createImage("/loading.png");
            soundImage = Image.createImage("/sound.png");
            introImage = Image.createImage("/intro.png");
            midiStream = getClass().getResourceAsStream("/intro.mid");
            player = Manager.createPlayer(midiStream, "audio/midi");
            player.prefetch();
            player.realize();
            // getControl gives null if the player offers no volume control. startSound checks for
            // that, and then nothing plays.
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
        }
        catch (Exception exception) {
            System.out.println("asset error.... " + exception);
        }
    }

    /**
     * Each line sits lineSpacing px below the previous one, in the thin font with palette 0.
     */
    private void drawLines(Graphics graphics, String[] lines, int x, int y, int lineSpacing) {
        for (int i = 0; i < lines.length; i++) {
            midlet.thinFont.setPalette(0);
            midlet.thinFont.drawString(graphics, lines[i], x, y + i * lineSpacing, 20);
        }

    }

    public final void paint(Graphics graphics) {
        // The whole screen is cleared to white before every state. States that draw nothing else
        // (10 and 63) show blank, and 61 and 62 show a lone loader frame.
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
        switch (screenState) {
            // Sound prompt. Star or 5 go through handleFire and turn sound on, pound turns it off,
            // and both lead to the intro, state 1001.
            case 1000:
                graphics.drawImage(soundImage, midlet.centerX, midlet.centerY, 3);
                midlet.boldFont.setPalette(0);
                midlet.boldFont.drawString(graphics, "Yes(*)", 0, midlet.screenHeight, 36);
                midlet.boldFont.drawString(graphics, "No(#)", midlet.screenWidth, midlet.screenHeight, 40);
            	return;
            case 1001:
                // The choice is applied on every redraw of the intro. A fire key then leads to the
                // main menu, while pound does nothing here.
                if (soundOn == 1) {
                    startSound();
                } else {
                    stopSound();
                }
                graphics.drawImage(introImage, 0, 0, 20);
            return;

        case 0:
            graphics.drawImage(loadingImage, midlet.centerX, midlet.centerY, 3);
            // Grows by 2 per paint, so 40 paints take it from 0 to 80. The paint after that
            // switches to the sound prompt and holds the value at 78.
            if (frameCounter <= 78) {
                frameCounter += 2;
            } else {
                screenState = 1000;
                frameCounter = 78;
            }
            graphics.setColor(0);
            // The outline covers 81 by 7 px, and the red fill inside it is as wide as
            // frameCounter.
            graphics.drawRect(80, 240, 80, 6);
            graphics.setColor(0xff0000);
            graphics.fillRect(81, 241, frameCounter, 5);
            return;

        case 1:
            // The Sound row's label and the player are brought in line with soundOn on every
            // paint, which carries out the toggles made in handleFire.
            if (soundOn == 1) {
                mainMenuItems[2] = "Sound On";
                startSound();
            } else {
                mainMenuItems[2] = "Sound Off";
                stopSound();
            }

            graphics.drawImage(menuBackground, 0, 0, 20);
            graphics.drawImage(menuTitle, 16, 2, 20);
            drawMenu(graphics, mainMenuItems, selectedIndex, 90, 25);
            if (soundOn == 1) {
                graphics.drawImage(volumeIcon, 109, 137, 20);
                // The clip shows only the left 5 * volumeLevel px of the bar image, for example 15
                // px at level 3 and none at 0.
                graphics.setClip(118, 138, 5 * volumeLevel, 20);
                graphics.drawImage(volumeBarImage, 118, 138, 20);
                graphics.setClip(0, 0, midlet.screenWidth, midlet.screenHeight);
            }
            return;

        case 10:
            // Start Game passes through here. paint only hands over to the level list, which
            // appears on the next paint.
            screenState = 60;
            return;

        case 11:
            graphics.drawImage(instructionsImage, 0, 0, 20);
            graphics.drawImage(menuTitle, 16, 2, 20);
            // When the counter is not a multiple of 3, the else test increments it again. It
            // therefore moves by 2 on those paints, and the direction changes only when that
            // second value is a multiple of 20.
            if (frameCounter++ % 3 == 0) {
                walkCounter++;
            } else if (frameCounter++ % 20 == 0) {
                // walkDirection runs 0, 1, 2, 3 and back to 0, choosing up, down, left and right.
                if (walkDirection++ > 2) {
                    walkDirection = 0;
                }
            }
            switch (walkDirection) {
                default:
                    break;

                case 0:
                    // In each case the selection image marks the walking figure, and the other
                    // three are drawn in frame 4.
                    graphics.drawImage(selectionImage, 108, 102, 20);
                    graphics.drawImage(upFrames[walkCounter % 4], 108, 60,
                            20);
                    graphics.drawImage(downFrames[4], 108, 173, 20);
                    graphics.drawImage(leftFrames[4], 50, 120, 20);
                    graphics.drawImage(rightFrames[4], 165, 120, 20);
                    break;

                case 1:
                    graphics.drawImage(selectionImage, 108, 150, 20);
                    graphics.drawImage(downFrames[walkCounter % 4], 108, 173,
                            20);
                    graphics.drawImage(upFrames[4], 108, 60, 20);
                    graphics.drawImage(leftFrames[4], 50, 120, 20);
                    graphics.drawImage(rightFrames[4], 165, 120, 20);
                    break;

                case 2:
                    graphics.drawImage(selectionImage, 84, 126, 20);
                    graphics.drawImage(leftFrames[walkCounter % 4], 50, 120,
                            20);
                    graphics.drawImage(downFrames[4], 108, 173, 20);
                    graphics.drawImage(rightFrames[4], 165, 120, 20);
                    graphics.drawImage(upFrames[4], 108, 60, 20);
                    break;

                case 3:
                    graphics.drawImage(selectionImage, 134, 126, 20);
                    graphics.drawImage(rightFrames[walkCounter % 4], 165, 120,
                            20);
                    graphics.drawImage(downFrames[4], 108, 173, 20);
                    graphics.drawImage(leftFrames[4], 50, 120, 20);
                    graphics.drawImage(upFrames[4], 108, 60, 20);
                    break;
            }
            midlet.softKeyCanvas.drawSoftKeys(graphics, 0, "Menu", "");
            return;

        default:
            return;

        case 13:
            graphics.drawImage(menuBackground, 0, 0, 20);
            graphics.drawImage(menuTitle, 16, 2, 20);
            midlet.boldFont.setPalette(0);
            midlet.boldFont.drawString(graphics, "TOP SCORE",
                    midlet.centerX, 80, 17);
            midlet.softKeyCanvas.drawSoftKeys(graphics, 0, "Menu", "");
            midlet.thinFont.setPalette(0);
            midlet.thinFont.drawString(graphics, "Rank", 57, 110, 17);
            // Rank column: five rows of scoreTable.names on alternating greys. The score column
            // beside it uses a darker pair of greys.
            for (int l = 0; l < 5; l++) {
                graphics.setColor(l % 2 == 0 ? 0xaaaaaa : 0xcccccc);
                graphics.fillRect(25, 130 + l * 20, 65, 20);
                midlet.thinFont.drawString(graphics,
                        midlet.scoreTable.names[l], 57, 130 + l * 20 + 10,
                        3);
            }

            midlet.thinFont.setPalette(0);
            midlet.thinFont.drawString(graphics, "Score", 155, 110, 17);
            for (int i1 = 0; i1 < 5; i1++) {
                graphics.setColor(i1 % 2 == 0 ? 0x999999 : 0xbbbbbb);
                graphics.fillRect(93, 130 + i1 * 20, 125, 20);
                String s = "";
                // A score of 0 counts as an empty slot and shows as ---.
                if (midlet.scoreTable.scores[i1] == 0) {
                    s = "---";
                } else {
                    s = String.valueOf(midlet.scoreTable.scores[i1]);
                }
                midlet.thinFont.drawString(graphics, s, 155,
                        130 + i1 * 20 + 10, 3);
            }

            return;

        case 14:
            graphics.drawImage(menuBackground, 0, 0, 20);
            graphics.drawImage(menuTitle, 16, 2, 20);
            midlet.boldFont
                    .drawString(graphics, "Global Scorecard", midlet.centerX, 70, 17);
            drawLines(graphics, globalScoreNotes, 50, 110, 15);
            midlet.softKeyCanvas.drawSoftKeys(graphics, 0, "Menu", "Continue");
            return;

        case 15:
            graphics.drawImage(menuBackground, 0, 0, 20);
            graphics.drawImage(menuTitle, 16, 2, 20);
            midlet.boldFont.drawString(graphics, "About Fugumobile",
                    midlet.centerX, 70, 3);
            drawLines(graphics, aboutLines, 50, 90, 15);
            midlet.softKeyCanvas.drawSoftKeys(graphics, 0, "Menu", "");
            return;

        case 16:
            // Choosing Exit ends the app from paint: the timer is cancelled first, then the MIDlet
            // tells the system it is done.
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
            return;

        case 30:
            graphics.drawString(messageLines[0], 0, 0, 36);
            return;

        case 60:
            graphics.drawImage(mazeImage, 0, 0, 20);
            graphics.drawImage(menuTitle, 16, 2, 20);
            // Seven names are shown. Until levelScroll reaches 6 the window starts at the
            // highlighted name, which always sits on the top row at y 100, and each later name is
            // drawn 23 px lower. At 5 the window holds names 5 to 11.
            if (levelScroll < 6) {
                for (int k = levelScroll; k < 7 + levelScroll; k++) {
                    if (k == levelScroll) {
                        midlet.boldFont.drawString(graphics, levelNames[k],
                                30, 100 - (levelScroll - k) * 23, 20);
                    } else {
                        midlet.thinFont.drawString(graphics, levelNames[k],
                                30, 100 - (levelScroll - k) * 23, 20);
                    }
                }

            } else {
                // From 6 on, the window stays on names 5 to 11 and the bold name moves down
                // instead. For example, levelScroll 9 is drawn at 100 + 4 * 23 = 192.
                for (int i = 5; i < 12; i++) {
                    if (i == levelScroll) {
                        midlet.boldFont.drawString(graphics, levelNames[i],
                                30, 100 + (i - 5) * 23, 20);
                    } else {
                        midlet.thinFont.drawString(graphics, levelNames[i],
                                30, 100 + (i - 5) * 23, 20);
                    }
                }

            }
            // Only the down arrow shows on the first name and only the up arrow on the last; both
            // show on the names between.
            if (levelScroll == 0) {
                graphics.drawImage(arrowDownImage, midlet.centerX, 267,
                        17);
            } else if (levelScroll == levelNames.length - 1) {
                graphics.drawImage(arrowUpImage, midlet.centerX, 258,
                        17);
            } else {
                graphics.drawImage(arrowDownImage, midlet.centerX, 267,
                        17);
                graphics.drawImage(arrowUpImage, midlet.centerX, 258,
                        17);
            }
            return;

        case 61:
            graphics.setColor(255, 255, 255);
            loaderTick++;
            // Exactly one j equals loaderTick % 4, so one frame is drawn per paint.
            for (int j1 = 0; j1 < loaderFrames.length; j1++) {
                if (loaderTick % 4 == j1) {
                    graphics.drawImage(loaderFrames[j1], midlet.centerX,
                            midlet.centerY, 3);
                }
            }

            return;

        case 62:
            graphics.setColor(255, 255, 255);
            loaderTick++;
            for (int k1 = 0; k1 < loaderFrames.length; k1++) {
                if (loaderTick % 4 == k1) {
                    graphics.drawImage(loaderFrames[k1], midlet.centerX,
                            midlet.centerY, 3);
                }
            }

            return;

        case 63:
            // The state changes before the thread starts, so the next paint cannot start another
            // one. State 62 then keeps the loader spinning.
            screenState = 62;
            midlet.musicThread = new MusicThread(midlet);
            midlet.musicThread.start();
            return;

        case 140:
            graphics.drawImage(menuBackground, 0, 0, 20);
            graphics.drawImage(menuTitle, 16, 2, 20);
            midlet.thinFont.setPalette(0);
            midlet.thinFont.drawString(graphics, "Global ScoreCard", 125, 75,
                    3);
            for (int l1 = 0; l1 < 5; l1++) {
                graphics.setColor(l1 % 2 == 0 ? 0xaaaaaa : 0xcccccc);
                graphics.fillRect(40, 95 + l1 * 20, 170, 20);
            }

            midlet.softKeyCanvas.drawSoftKeys(graphics, 0, "Menu", "");
            // the name of each entry lies between the first '.' and the first ','
            String entryNames[] = new String[10];
            // An entry such as "1.abc,x-250" gives abc. All ten entries are read even though only
            // five are shown.
            for (int i2 = 0; i2 < 10; i2++) {
                entryNames[i2] = scoreEntries[i2].substring(scoreEntries[i2]
                        .indexOf('.') + 1,
                        scoreEntries[i2].indexOf(','));
            }

            // Shows five rows from selectedIndex on; selectedIndex stays within 0 to 5, so the row
            // index reaches at most 9. The left text is everything before the first ',' ("1.abc"
            // in the example) and the right text everything after the first '-' ("250").
            for (int j2 = selectedIndex; j2 < 5 + selectedIndex; j2++) {
                midlet.thinFont.drawString(graphics, scoreEntries[j2]
                        .substring(0, scoreEntries[j2].indexOf(',')), 45,
                        95 + 20 * (j2 - selectedIndex) + 10, 6);
                midlet.thinFont.drawString(graphics, scoreEntries[j2]
                        .substring(scoreEntries[j2].indexOf('-') + 1), 205,
                        95 + 20 * (j2 - selectedIndex) + 10, 10);
            }

            int rank = -1;
            // The rank is the 1-based position of the first of the ten entries whose name equals
            // the player's name. With no match, or no player name, it stays -1.
            for (int j3 = 0; j3 < 10; j3++) {
                if (midlet.playerProfile.name != null
                        && entryNames[j3] != null
                        && entryNames[j3].equals(midlet.playerProfile.name)) {
                    rank = j3 + 1;
                    break;
                } else {
                    rank = -1;
                }
            }

            if (rank <= 0) {
                midlet.thinFont.drawString(graphics, "You are out of rank.",
                        115, 210, 3);
            } else {
                midlet.thinFont.drawString(graphics, (new StringBuffer())
                        .append("Your Rank is ").append(rank).append(".")
                        .toString(), 117, 210, 3);
            }
            midlet.softKeyCanvas.drawSoftKeys(graphics, 0, "Menu", "");
            return;
        }
    }

    /**
     * Items are spaced space px apart from startYPosition. The selected one is bold with palette 0
     * and the rest are thin with palette 3.
     */
    private void drawMenu(Graphics graphics, String menu[], int selectedMenuItem,
            int startYPosition, int space) {
        // With the main menu's start of 90 and spacing of 25, row 6 (Exit) lands at y 240.
        for (int i = 0; i < menu.length; i++) {
            if (i == selectedMenuItem) {
                midlet.boldFont.setPalette(0);
                midlet.boldFont.drawString(graphics, menu[i], 35, startYPosition + i * space, 20);
            } else {
                midlet.thinFont.setPalette(3);
                midlet.thinFont.drawString(graphics, menu[i], 35, startYPosition + i * space, 20);
            }
        }

    }

    private void startSound() {
        // Without a player or a volume control nothing plays, so a handset where loadAssets
        // stopped early stays silent.
        if (player == null || volumeControl == null) {
            return;
        }
        try {
            player.start();
            // Levels 0 to 5 become 0 to 100. A MediaException is dropped, and the menu keeps
            // working without sound.
            volumeControl.setLevel(volumeLevel * 20);
        } catch (MediaException mediaexception) {
        }
    }

    private void stopSound() {
        // Needs only the player, so a missing volume control does not keep the music from being
        // stopped.
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (MediaException mediaexception) {
        }
    }

    public final void keyPressed(int keyCode) {
        // Any exception from the key handling is dropped, so a key press never propagates an error
        // out of the canvas.
        try
        {
            // The codes in each group act the same.
            switch (keyCode) {
                case -22:
                case 22:
                case KEY_POUND:
                    // Pound on the scorecard note (its Continue key) starts a MusicThread and
                    // shows the loader. On the sound prompt it turns sound off. On the level list
                    // it goes back to the main menu.
                    switch (screenState) {
                    case 14:
                    	 screenState = 61;
                         midlet.musicThread = new MusicThread(midlet);
                         midlet.musicThread.start();
                         return;
                    case 1000:
                    	soundOn = 0;
                    	screenState = 1001;
                        return;
                    case 60:
                    	screenState = 1;
                        return;
                    default:
                    	return;
                    }

                case -21:
                case 21:
                case KEY_STAR:
                	handleFire();                    
                	return;
                case -20:
                case 20:
                case KEY_NUM5:
                    handleFire();
                    return;

                case KEY_NUM4:
                case 2:
                case -2:
                    // Left and right change the volume only while the Sound row of the main menu
                    // is selected, and keep it between 0 and 5.
                    if (screenState == 1 && selectedIndex == 2 && volumeLevel > 0) {
                        volumeLevel--;
                    }
                    return;

                case KEY_NUM6:
                case 5:
                case -5:
                    if (screenState == 1 && selectedIndex == 2 && volumeLevel < 5) {
                        volumeLevel++;
                    }
                    return;

                case KEY_NUM2:
                case 1:
                case -1:
                    // On the main menu, up wraps from the first row to Exit.
                    if (screenState == 1) {
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        } else {
                            selectedIndex = mainMenuItems.length - 1;
                        }
                    }
                    if (screenState == 140) {
                        // The test reads the value before the decrement: 3 gives 2, and 0 wraps to
                        // 5, the last window of the list.
                        selectedIndex = selectedIndex-- > 0 ? selectedIndex : 5;
                    } else if (screenState == 28 && infoPage > 0) {
                        infoPage--;
                    }
                    // The level list stops at the first name instead of wrapping.
                    if (screenState == 60 && levelScroll > 0) {
                        levelScroll--;
                    }
                    return;

                case KEY_NUM8:
                case -6:
                case 6:
                    if (screenState == 1) {
                        if (selectedIndex < mainMenuItems.length - 1) {
                            selectedIndex++;
                        } else {
                            selectedIndex = 0;
                        }
                    } else if (screenState == 3) {
                        // The pause menu cursor wraps from its last row back to 0.
                        selectedIndex = selectedIndex < pauseMenuItems.length - 1 ? selectedIndex + 1 : 0;
                    } else if (screenState == 28 && infoPage < 5) {
                        infoPage++;
                    }
                    if (screenState == 60 && levelScroll < levelNames.length - 1) {
                        levelScroll++;
                    }
                    if (screenState == 140) {
                        // Mirrors the up key, because the comparison reads the old value: 2 gives
                        // 3, and 5 wraps to 0.
                        selectedIndex = (selectedIndex++ < 5 ? selectedIndex : 0);
                    }
                    return;
            }
        } catch (Exception exception) {
        }
    }

    private void handleFire() {
        switch (screenState) {
            // On the Sound row a fire toggles the label and soundOn and stays on the menu, and
            // paint applies the change. Any other row opens state selectedIndex + 10.
            case 1:
	                if (selectedIndex == 2) 
	                {
	                	if (mainMenuItems[2].equals("Sound On")) 
	                	{
	                        mainMenuItems[2] = "Sound Off";
	                        soundOn = 0;
	                    } 
	                	else if (mainMenuItems[2].equals("Sound Off")) 
	                	{
	                        mainMenuItems[2] = "Sound On";
	                        soundOn = 1;
	                    }	                    
	                }
	                 else 
	                {
	                    screenState = selectedIndex + 10;                                    
	                }
                
                // Only Start Game resets the cursor, so going back from the level list with pound
                // lands on the first row.
                if (screenState == 10) {
                    selectedIndex = 0;
                }
            break;

            // Instructions, top score, the scorecard note, about and the global list all return to
            // the main menu, with the cursor where it was.
            case 11:
            case 13:
            case 14:
            case 15:
            case 140:
                screenState = 1;
            break;

            case 28:
                screenState = 2;
            break;

            case 60:
                // The highlighted name becomes the chosen level, and state 63 starts the music
                // thread on the next paint.
                selectedLevel = levelScroll;
                screenState = 63;
            return;

            case 1000:
                soundOn = 1;
                screenState = 1001;
            return;

            case 1001:           	
                screenState = 1;
            return;
        }
    }
}
