/*
 * Runs the whole MIDlet in a headless MIDP emulator and checks its screens, its game and its
 * stores end to end. start writes a JAD carrying the Score-Server property, launches the MIDlet
 * and takes its menu canvas. press sends key codes through the emulator's display, and waitFor
 * polls until a condition holds. shows compares painted pixels, and route solves a level's maze.
 * startScoreServer runs a stub score server as a child process and must come before start, so that
 * the JAD names its port.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each test starts the MIDlet as the handset does, headless, on a fresh in-memory record store,
 * and drives it with the handset's key codes while the game's own timer paints it.
 */
public class HyperfactoryTest {

    /**
     * UP, DOWN, LEFT and RIGHT are the codes SoftKeyCanvas.keyPressed maps to directions 0 to 3;
     * STAR and POUND are Canvas.KEY_STAR and Canvas.KEY_POUND.
     */
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, STAR = 42, POUND = 35;
    static final String NO_SERVER = "http://localhost:1/";

    Hyperfactory midlet;
    MenuCanvas menu;
    Process server;
    /**
     * Only start reads this, so a stub started later is seen by the next start alone.
     */
    String scoreServer = NO_SERVER;

    @After
    public void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    void start() throws Exception {
        File jad = File.createTempFile("game", ".jad");
        Files.write(jad.toPath(), ("Score-Server: " + scoreServer + "\n").getBytes());
        Headless.main(new String[] {"--device", "handset/device.xml", "--appclassloader", "system",
                "--propertiesjad", jad.getPath(), "Hyperfactory"});
        midlet = (Hyperfactory) MIDletBridge.getCurrentMIDlet();
        menu = midlet.menuCanvas;
    }

    /** Starts the game and answers the sound prompt with the given key, up to the main menu. */
    void startToMenu(int soundAnswer) throws Exception {
        start();
        assertEquals(0, menu.screenState);
        waitFor(() -> menu.screenState == 1000);
        press(soundAnswer);
        waitFor(() -> menu.screenState == 1001);
        press(FIRE);
        waitFor(() -> menu.screenState == 1);
    }

    void press(int... keys) throws Exception {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
            // The pause gives the game's timer time to paint between keys.
            Thread.sleep(120);
        }
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // At most 200 polls of 50 ms, about ten seconds; the final assert fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the menu screen has black ink on every pixel where the thin font draws the text. */
    boolean shows(String text, int x, int y, int anchor) {
        Image screen = Image.createImage(240, 320);
        Image expected = Image.createImage(240, 320);
        menu.paint(screen.getGraphics());
        midlet.thinFont.drawString(expected.getGraphics(), text, x, y, anchor);
        int[] actual = new int[240 * 320];
        int[] ink = new int[240 * 320];
        screen.getRGB(actual, 0, 240, 0, 0, 240, 320);
        expected.getRGB(ink, 0, 240, 0, 0, 240, 320);
        int count = 0;
        for (int i = 0; i < ink.length; i++) {
            // Any non-white pixel in the expected image counts as ink, since a fresh mutable image
            // is white and the font fills only its ink color.
            if ((ink[i] & 0xffffff) != 0xffffff) {
                count++;
                if ((actual[i] & 0xffffff) != 0) {
                    return false;
                }
            }
        }
        // count > 0 stops an empty text, or one drawn wholly off the screen, from passing.
        return count > 0;
    }

    /** The keys that walk the man from the start to the way out; every cell must be reached. */
    static int[] route(SoftKeyCanvas game) {
        int cells = game.walls.length;
        // Index changes for each direction, in the same order as the wall bits, so bit 1 << d
        // guards steps[d].
        int[] steps = {-SoftKeyCanvas.COLUMNS, SoftKeyCanvas.COLUMNS, -1, 1};
        int[] keys = {UP, DOWN, LEFT, RIGHT};
        int[] from = new int[cells];
        int[] key = new int[cells];
        int[] queue = new int[cells];
        int reached = 1;
        Arrays.fill(from, -1);
        // This marks the start as reached; queue[0] is already cell 0 by default.
        from[0] = 0;
        for (int head = 0; head < reached; head++) {
            for (int d = 0; d < 4; d++) {
                // next needs no bounds check: startLevel opens walls only toward cells inside the
                // grid, so the border bits stay set and the search never leaves it.
                int next = queue[head] + steps[d];
                if ((game.walls[queue[head]] & (1 << d)) == 0 && from[next] < 0) {
                    from[next] = queue[head];
                    key[next] = keys[d];
                    queue[reached++] = next;
                }
            }
        }
        // The carved maze must reach all 9 * 11 = 99 cells.
        assertEquals(cells, reached);
        int length = 0;
        // Walks back from the way out, cell cells - 1 at the bottom right, collecting keys in
        // reverse; the next loop puts them in order from the start. If the exit was reached from
        // its left neighbour, the last key is RIGHT.
        for (int c = cells - 1; c != 0; c = from[c]) {
            queue[length++] = key[c];
        }
        int[] path = new int[length];
        for (int i = 0; i < length; i++) {
            path[i] = queue[length - 1 - i];
        }
        return path;
    }

    @Test
    public void startFillsLoadingBarThenSoundPromptAndIntroLeadToMenu() throws Exception {
        startToMenu(STAR);
        assertEquals(1, field(menu, "soundOn"));
        // A handset that cannot create the MIDI player leaves it null; the menu still paints.
        Field player = MenuCanvas.class.getDeclaredField("player");
        player.setAccessible(true);
        player.set(menu, null);
        menu.paint(Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void mainMenuWrapsBothWays() throws Exception {
        startToMenu(POUND);
        press(UP);
        assertEquals(6, menu.selectedIndex);
        // 56 is Canvas.KEY_NUM8: UP wrapped the index to 6, DOWN wraps it to 0, and the digit key
        // moves it on to 1.
        press(DOWN, 56);
        assertEquals(1, menu.selectedIndex);
    }

    @Test
    public void soundTogglesOnItemTwoAndVolumeStaysWithinZeroToFive() throws Exception {
        startToMenu(POUND);
        String[] items = (String[]) field(menu, "mainMenuItems");
        Player player = (Player) field(menu, "player");
        assertEquals("Sound Off", items[2]);
        press(DOWN, DOWN, FIRE);
        assertEquals("Sound On", items[2]);
        waitFor(() -> player.getState() == Player.STARTED);
        press(RIGHT, LEFT, 52, LEFT);
        assertEquals(2, field(menu, "volumeLevel"));
        press(DOWN, RIGHT);
        assertEquals(2, field(menu, "volumeLevel"));
        press(UP, FIRE);
        assertEquals("Sound Off", items[2]);
        waitFor(() -> player.getState() != Player.STARTED);
    }

    @Test
    public void instructionsWalkTheManInTurnAndMenuReturns() throws Exception {
        startToMenu(POUND);
        press(DOWN, FIRE);
        waitFor(() -> menu.screenState == 11);
        for (int frame = 1; frame < 4; frame++) {
            final int next = frame;
            waitFor(() -> next == (Integer) field(menu, "walkDirection"));
        }
        press(STAR);
        waitFor(() -> menu.screenState == 1);
    }

    @Test
    public void topScoreShowsEmptySlotsAsDashes() throws Exception {
        startToMenu(POUND);
        press(DOWN, DOWN, DOWN, FIRE);
        waitFor(() -> menu.screenState == 13);
        // Anchor 3 is HCENTER | VCENTER; rows start at 130 and lie 20 apart, so this y is the
        // middle of the fifth row, which a fresh store leaves empty.
        assertTrue(shows("---", 155, 130 + 4 * 20 + 10, 3));
        press(STAR);
        waitFor(() -> menu.screenState == 1);
    }

    @Test
    public void aboutShowsItsLinesAndMenuReturns() throws Exception {
        startToMenu(POUND);
        press(UP, UP, FIRE);
        waitFor(() -> menu.screenState == 15);
        assertTrue(shows("Did you know that Fugu", 50, 90, 20));
        press(STAR);
        waitFor(() -> menu.screenState == 1);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        startToMenu(POUND);
        press(UP, FIRE);
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    void startScoreServer(String scores) throws Exception {
        int port;
        // Binding port 0 yields a free port, released again before the child process binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The stub runs as a single-file Java source program with the port and the scores file as
        // its arguments.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java",
                String.valueOf(port), scores).inheritIO().start();
        final int listening = port;
        // Polls until a TCP connect succeeds, so the MIDlet never asks before the stub listens.
        waitFor(() -> {
            try (Socket socket = new Socket("localhost", listening)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        scoreServer = "http://localhost:" + port + "/";
    }

    void openScorecard() throws Exception {
        startToMenu(POUND);
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        waitFor(() -> menu.screenState == 14);
        // The fetch that follows ends in state 140 with ten entries or back in state 14.
        press(POUND);
    }

    @Test
    public void globalScorecardShowsTheTenBestAndThePlayersRank() throws Exception {
        startScoreServer("stubs/scores.txt");
        openScorecard();
        waitFor(() -> menu.screenState == 140);
        assertEquals("1.Ann,-5200", menu.scoreEntries[0]);
        assertEquals("10.Ola,-700", menu.scoreEntries[9]);
        press(DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(5, menu.selectedIndex);
        press(DOWN);
        assertEquals(0, menu.selectedIndex);
        press(UP);
        assertEquals(5, menu.selectedIndex);
        // The rank line is painted from the player's name at paint time, so setting the field
        // before shows is enough.
        midlet.playerProfile.name = "Cy";
        assertTrue(shows("Your Rank is 3.", 117, 210, 3));
        midlet.playerProfile.name = null;
        assertTrue(shows("You are out of rank.", 115, 210, 3));
        press(STAR);
        waitFor(() -> menu.screenState == 1);
    }

    @Test
    public void globalScorecardGoesBackToTheNotesWithoutTenEntries() throws Exception {
        openScorecard();
        // Joining the fetch thread makes sure it finished against NO_SERVER before the state is
        // checked.
        midlet.musicThread.join();
        assertEquals(14, menu.screenState);
        assertNull(menu.scoreEntries);
        File few = File.createTempFile("scores", ".txt");
        // These lines hold no ',' so fetch returns null at the first one, before the count of ten
        // matters.
        Files.write(few.toPath(), "Ann 10\nBob 20\n".getBytes());
        startScoreServer(few.getPath());
        // A new start is needed so that the JAD carries the stub's port.
        start();
        assertNull(midlet.highScores.fetch());
    }

    @Test
    public void chosenLevelIsPlayedToTheWayOutAndItsScoreKept() throws Exception {
        startToMenu(POUND);
        press(FIRE);
        waitFor(() -> menu.screenState == 60);
        press(DOWN, DOWN, POUND);
        waitFor(() -> menu.screenState == 1);
        press(FIRE, FIRE);
        waitFor(() -> midlet.display.getCurrent() == midlet.softKeyCanvas);
        SoftKeyCanvas game = midlet.softKeyCanvas;
        assertEquals(2, game.level);
        press(route(game));
        waitFor(() -> midlet.display.getCurrent() instanceof TextBox);
        TextBox nameBox = (TextBox) midlet.display.getCurrent();
        nameBox.setString("Ann");
        // Stands in for the OK command; commandAction ignores its command argument.
        midlet.playerProfile.commandAction(null, nameBox);
        waitFor(() -> menu.screenState == 13 && midlet.display.getCurrent() == menu);
        assertEquals("Ann", midlet.scoreTable.names[0]);
        // Level 2 starts at (2 + 1) * 1000 = 3000 and each paint takes one point off, so a quick
        // run lands between 2000 and 3000.
        assertTrue(midlet.scoreTable.scores[0] > 2000 && midlet.scoreTable.scores[0] < 3000);
        // A fresh profile reads record 2 back, which shows the name was saved.
        assertEquals("Ann", new PlayerProfile(midlet).name);
    }

    @Test
    public void wallsStopTheManAndEachLevelKeepsItsMaze() throws Exception {
        start();
        SoftKeyCanvas game = midlet.softKeyCanvas;
        game.startLevel(5);
        int[] maze = game.walls.clone();
        midlet.display.setCurrent(game);
        press(UP, LEFT);
        // At the top-left start the border walls block UP and LEFT, so manX + manY stays 0.
        assertEquals(0, game.manX + game.manY);
        int open = route(game)[0];
        press(open);
        assertEquals(1, game.manX + game.manY);
        game.startLevel(5);
        // Random is seeded with the level number, so level 5 rebuilds the same walls and level 6
        // gives others.
        assertArrayEquals(maze, game.walls);
        game.startLevel(6);
        assertFalse(Arrays.equals(maze, game.walls));
    }

    @Test
    public void pauseFreezesTheScoreAndTheMan() throws Exception {
        start();
        SoftKeyCanvas game = midlet.softKeyCanvas;
        game.startLevel(0);
        midlet.display.setCurrent(game);
        // Level 0 starts at 1000, so a lower score shows the timer is painting the game.
        waitFor(() -> game.score < 1000);
        press(POUND);
        int frozen = game.score;
        // While the game is paused, move returns at once and paint skips the decrement.
        press(route(game)[0]);
        assertEquals(frozen, game.score);
        assertEquals(0, game.manX + game.manY);
        press(POUND);
        waitFor(() -> game.score < frozen);
        // The handset pauses and resumes the MIDlet: the game stays on screen and its clock runs.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertEquals(game, midlet.display.getCurrent());
        int resumed = game.score;
        waitFor(() -> game.score < resumed);
        press(STAR);
        waitFor(() -> midlet.display.getCurrent() == menu && menu.screenState == 1);
    }

    @Test
    public void scoreTableKeepsTheFiveBestInOrderAndSavesThem() throws Exception {
        start();
        ScoreTable table = midlet.scoreTable;
        assertFalse(table.insert("Zero", 0));
        int[] scores = {300, 500, 100, 400, 200, 600};
        for (int i = 0; i < scores.length; i++) {
            assertTrue(table.insert("P" + i, scores[i]));
        }
        // P2's 100 is the lowest of the six and drops out.
        assertArrayEquals(new int[] {600, 500, 400, 300, 200}, table.scores);
        assertEquals("P5", table.names[0]);
        assertEquals("P4", table.names[4]);
        // The while loop passes every score >= 200, so a tie with the fifth reaches place 5 and is
        // refused.
        assertFalse(table.insert("Tie", 200));
        assertNotEquals("Tie", table.names[4]);
        // A new table loads record 1, so equal scores show that the insert was saved.
        assertArrayEquals(table.scores, new ScoreTable(midlet).scores);
    }
}
