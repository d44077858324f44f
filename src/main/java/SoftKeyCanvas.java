import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen; it also draws the soft key labels for MenuCanvas. A level is a maze of cells
 * the size of a man frame. The man starts at the top left and the way out is at the bottom right.
 */
public class SoftKeyCanvas extends Canvas {

    static final int CELL = 24;
    static final int COLUMNS = 9;
    static final int ROWS = 11;
    static final int LEFT_EDGE = 12;
    static final int TOP_EDGE = 24;
    // Directions 0 to 3 are up, down, left and right, as walkDirection orders them on the
    // instructions screen. Bit 1 << direction of a cell is set while its wall on that side stands.
    private static final int[] STEP_X = {0, 0, -1, 1};
    private static final int[] STEP_Y = {-1, 1, 0, 0};

    private Hyperfactory midlet;
    int[] walls;
    int level;
    int manX;
    int manY;
    private int direction;
    private int walkTicks;
    int score;
    boolean paused;

    public SoftKeyCanvas(Hyperfactory midlet) {
        this.midlet = midlet;
    }

    /**
     * Carves the level's maze with a depth-first random walk seeded with the level number, so
     * each level keeps its own maze, and puts the man at the start.
     */
    void startLevel(int level) {
        this.level = level;
        walls = new int[COLUMNS * ROWS];
        boolean[] visited = new boolean[COLUMNS * ROWS];
        int[] path = new int[COLUMNS * ROWS];
        int length = 1;
        Random random = new Random(level);
        for (int i = 0; i < walls.length; i++) {
            walls[i] = 15;
        }
        visited[0] = true;
        while (length > 0) {
            int cell = path[length - 1];
            int[] choices = new int[4];
            int count = 0;
            for (int d = 0; d < 4; d++) {
                int x = cell % COLUMNS + STEP_X[d];
                int y = cell / COLUMNS + STEP_Y[d];
                if (x >= 0 && x < COLUMNS && y >= 0 && y < ROWS && !visited[y * COLUMNS + x]) {
                    choices[count++] = d;
                }
            }
            if (count == 0) {
                length--;
            } else {
                int d = choices[random.nextInt(count)];
                int next = cell + STEP_X[d] + STEP_Y[d] * COLUMNS;
                walls[cell] &= ~(1 << d);
                // d ^ 1 is the opposite direction.
                walls[next] &= ~(1 << (d ^ 1));
                visited[next] = true;
                path[length++] = next;
            }
        }
        manX = 0;
        manY = 0;
        direction = 1;
        walkTicks = 0;
        score = (level + 1) * 1000;
        paused = false;
    }

    public void keyPressed(int keyCode) {
        switch (keyCode) {
            case -1:
            case 1:
            case KEY_NUM2:
                move(0);
                return;
            case -6:
            case 6:
            case KEY_NUM8:
                move(1);
                return;
            case -2:
            case 2:
            case KEY_NUM4:
                move(2);
                return;
            case -5:
            case 5:
            case KEY_NUM6:
                move(3);
                return;
            case -22:
            case 22:
            case KEY_POUND:
                paused = !paused;
                return;
            case -21:
            case 21:
            case KEY_STAR:
                midlet.menuCanvas.screenState = 1;
                midlet.display.setCurrent(midlet.menuCanvas);
                return;
        }
    }

    /**
     * The man steps one cell unless a wall stands between or the game is paused. At the way out
     * the score is kept, after the name is asked for the first time.
     */
    private void move(int d) {
        if (paused || (walls[manY * COLUMNS + manX] & (1 << d)) != 0) {
            return;
        }
        direction = d;
        manX += STEP_X[d];
        manY += STEP_Y[d];
        walkTicks = 4;
        if (manX == COLUMNS - 1 && manY == ROWS - 1) {
            if (midlet.playerProfile.name == null) {
                midlet.playerProfile.askName();
            } else {
                showScores();
            }
        }
    }

    /**
     * Puts the level's score in the top five and shows Top Score.
     */
    void showScores() {
        midlet.scoreTable.insert(midlet.playerProfile.name, score);
        midlet.menuCanvas.screenState = 13;
        midlet.display.setCurrent(midlet.menuCanvas);
    }

    /**
     * Each paint is one tick of the game: the score drops by one while not paused.
     */
    public void paint(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
        if (!paused && score > 0) {
            score--;
        }
        graphics.setColor(0x00c000);
        graphics.fillRect(LEFT_EDGE + (COLUMNS - 1) * CELL, TOP_EDGE + (ROWS - 1) * CELL, CELL, CELL);
        Image[][] frames = {
            midlet.menuCanvas.upFrames, midlet.menuCanvas.downFrames, midlet.menuCanvas.leftFrames, midlet.menuCanvas.rightFrames
        };
        // Walk frames 0 to 3 show on the four ticks after a step, then frame 4 stands.
        graphics.drawImage(frames[direction][walkTicks > 0 ? 4 - walkTicks-- : 4],
                LEFT_EDGE + manX * CELL, TOP_EDGE + manY * CELL, 20);
        graphics.setColor(0);
        for (int i = 0; i < walls.length; i++) {
            int x = LEFT_EDGE + i % COLUMNS * CELL;
            int y = TOP_EDGE + i / COLUMNS * CELL;
            if ((walls[i] & 1) != 0) {
                graphics.drawLine(x, y, x + CELL, y);
            }
            if ((walls[i] & 2) != 0) {
                graphics.drawLine(x, y + CELL, x + CELL, y + CELL);
            }
            if ((walls[i] & 4) != 0) {
                graphics.drawLine(x, y, x, y + CELL);
            }
            if ((walls[i] & 8) != 0) {
                graphics.drawLine(x + CELL, y, x + CELL, y + CELL);
            }
        }
        midlet.thinFont.setPalette(0);
        midlet.thinFont.drawString(graphics, midlet.menuCanvas.levelNames[level], LEFT_EDGE, 4, 20);
        midlet.thinFont.drawString(graphics, String.valueOf(score), midlet.screenWidth - LEFT_EDGE, 4, 24);
        if (paused) {
            midlet.boldFont.setPalette(1);
            midlet.boldFont.drawString(graphics, "Paused", midlet.centerX, midlet.centerY, 3);
        }
        drawSoftKeys(graphics, 0, "Menu", "Pause");
    }

    /**
     * The labels sit at the bottom left and bottom right in the bold font.
     */
    void drawSoftKeys(Graphics graphics, int palette, String left, String right) {
        midlet.boldFont.setPalette(palette);
        midlet.boldFont.drawString(graphics, left, 0, midlet.screenHeight, 36);
        midlet.boldFont.drawString(graphics, right, midlet.screenWidth, midlet.screenHeight, 40);
    }
}
