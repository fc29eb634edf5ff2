/*
 * Drives the game inside MicroEmulator's headless launcher: the MIDlet starts once for the class,
 * then each test sends keys through the emulator's display and reads or sets the canvas's fields
 * to check the screen state reached. The key helpers queue a key and then wait on the event
 * thread, and the assertions that follow rely on the key having been handled by then. tick calls
 * the canvas's private advanceTick by reflection, so a paused round advances only when a test
 * asks. All tests share one MIDlet and one RecordStore, so each starts from its helpers' setup or
 * from what earlier tests left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the jobs of ../shared/JOBS.md on the MIDlet that MicroEmulator starts in this JVM, with
 * the emulator's own repaints running. Names are ordered: start-up comes first, exit last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    static JNJ midlet;
    static GameCanvas canvas;

    @BeforeClass
    public static void startEmulator() {
        // Loads application properties from JNJ.jad, where ScoreStore finds the server URL, and
        // starts the MIDlet class JNJ in this class loader so the tests can reach its fields.
        Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", "JNJ.jad", "JNJ"});
        midlet = (JNJ) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
    }

    /** Runs r on the emulator's event thread, where keys and paints are handled, and waits. */
    static void onEventThread(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the body on the display's event thread; the latch lets the test thread
        // wait for it.
        Display.getDisplay(midlet).callSerially(() -> {
            r.run();
            done.countDown();
        });
        try {
            // A body not finished within 10 s fails the test instead of hanging it.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
        catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }

    /** A phone key as the emulator hands it on: through the display's event queue. */
    static void key(int keyCode) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        // An empty run queued after the key; callers assert on state as soon as this returns.
        onEventThread(() -> { });
    }

    static void press(int gameAction) {
        key(canvas.getKeyCode(gameAction));
    }

    /** Waits up to 5 s for what the emulator's own threads bring about. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 polls 50 ms apart give the 5 s limit; the final check turns a timeout into a failed
        // assertion.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); ++i) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void toMenu(int item) {
        onEventThread(() -> {
            // setState resets menuIndex, so the item is set after it; running on the event thread
            // keeps these writes from interleaving with key handling and paints.
            canvas.renderer.setState(0);
            canvas.screenState = 2;
            canvas.paused = false;
            canvas.renderer.menuIndex = item;
        });
    }

    /** Starts a game from the menu: past the four how-to pages to the first level's banner. */
    static void startGame() {
        toMenu(0);
        // One press opens the how-to pages, three turn them, and the last leaves them for the
        // banner, state 8.
        for (int i = 0; i < 5; ++i) {
            press(Canvas.FIRE);
        }
        assertEquals(8, canvas.screenState);
    }

    /** Plays into the round from its banner, paused so that only the test ticks it. */
    static void playRound() {
        press(Canvas.FIRE);
        assertEquals(3, canvas.screenState);
        // '#' pauses at once; tests resume with another '#' when frames must run.
        key('#');
    }

    static void tick() throws Exception {
        // advanceTick is private, so reflection reaches it; it runs on the test thread, which is
        // why rounds are paused first.
        Method advance = GameCanvas.class.getDeclaredMethod("advanceTick");
        advance.setAccessible(true);
        advance.invoke(canvas);
    }

    static void waitForCurrent(Displayable displayable) throws InterruptedException {
        waitFor(() -> Display.getDisplay(midlet).getCurrent() == displayable);
    }

    static void sendName(String name) {
        midlet.scoreStore.nameBox.setString(name);
        // Calls the listener directly as if OK were chosen, on the event thread like a real
        // command.
        onEventThread(() -> midlet.scoreStore.commandAction(midlet.scoreStore.okCommand, midlet.scoreStore.nameBox));
    }

    @Test
    public void a_startUpFillsLoadingBarThenIntroThenMenu() throws Exception {
        // State 1 is the intro screen.
        waitFor(() -> canvas.screenState == 1);
        assertNotNull(canvas.introImage);
        assertEquals(Player.STARTED, canvas.introPlayer.getState());
        press(Canvas.FIRE);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void b_mainMenuWrapsAndOpensHelpThatScrolls() {
        toMenu(0);
        // Up from the first item wraps to the last.
        press(Canvas.UP);
        assertEquals("Exit", canvas.renderer.choices[canvas.renderer.menuIndex]);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(9, canvas.screenState);
        // Painting makes drawTextPage record the page height, which moveNext needs to stop at the
        // end.
        canvas.paint(Image.createImage(176, 320).getGraphics());
        press(Canvas.UP);
        assertEquals(0, canvas.renderer.topLine);
        for (int i = 0; i < 20; ++i) {
            press(Canvas.DOWN);
        }
        // Twenty presses exceed the scroll range, so topLine stops where the last line shows at
        // the bottom of a 7-line page.
        assertEquals(MenuRenderer.HELP.length - 7, canvas.renderer.topLine);
        press(Canvas.FIRE);
        assertEquals(2, canvas.screenState);
        // Item 5, About, opens state 12.
        toMenu(5);
        press(Canvas.FIRE);
        assertEquals(12, canvas.screenState);
    }

    @Test
    public void c_soundItemTogglesTunesAndLabel() {
        toMenu(2);
        press(Canvas.FIRE);
        assertFalse(canvas.soundOn);
        // Read through choices, which shares the array setSound writes.
        assertEquals("Sound: Off", canvas.renderer.choices[2]);
        press(Canvas.FIRE);
        assertTrue(canvas.soundOn);
        assertEquals("Sound: On", canvas.renderer.choices[2]);
    }

    @Test
    public void d_newGameShowsHowToPagesThenBannerThenRound() {
        Player intro = canvas.introPlayer;
        // The intro player is set aside during the press and put back right after it.
        canvas.introPlayer = null;
        toMenu(0);
        press(Canvas.FIRE);
        canvas.introPlayer = intro;
        assertEquals(5, canvas.screenState);
        assertEquals(0, canvas.difficulty);
        for (int page = 1; page <= 3; ++page) {
            press(Canvas.FIRE);
            assertEquals(page, canvas.howToPage);
        }
        press(Canvas.FIRE);
        assertEquals(8, canvas.screenState);
        assertNotNull(canvas.levelImage);
        press(Canvas.FIRE);
        assertEquals(3, canvas.screenState);
    }

    @Test
    public void e_roundScoresOwnGiftsCaughtAndMissed() throws Exception {
        startGame();
        playRound();
        // '#' resumes, keys 1 and 2 start both jumps, then '#' pauses again so only tick moves the
        // gifts.
        key('#');
        key('1');
        key('2');
        key('#');
        assertEquals(1, canvas.meterStateA);
        assertEquals(1, canvas.meterStateB);
        // The left character's gift meets its jump in its column; the right one's own gift gets
        // past it; the left gift passes the right character without scoring.
        Balloon left = canvas.balloons[0];
        Balloon right = canvas.balloons[1];
        left.spawn(0, 0);
        left.x = 10 + 2;
        right.spawn(0, 6);
        right.x = 50 - 16 + 1;
        canvas.meterStateA = canvas.meterStateB = 0;
        // The left meter equals the gift's height, so only x decides the catch.
        canvas.meterA = canvas.screenHeight - 25 - left.y;
        canvas.meterB = 0;
        canvas.leftScore = 0;
        // 120 leaves room for the -50 to show as 70.
        canvas.rightScore = 120;
        tick();
        assertEquals(100, canvas.leftScore);
        assertEquals(70, canvas.rightScore);
    }

    @Test
    public void f_pauseToggles_andLeavingTheScreenPauses() {
        startGame();
        playRound();
        assertTrue(canvas.paused);
        // Key -7 resumes here; hideNotify, called when the canvas leaves the screen, pauses again.
        key(-7);
        assertFalse(canvas.paused);
        canvas.hideNotify();
        assertTrue(canvas.paused);
    }

    @Test
    public void g_optionsResumeOrGoToMainMenu() {
        startGame();
        playRound();
        key('#');
        key('*');
        assertEquals(4, canvas.screenState);
        assertSame(MenuRenderer.OPTIONS, canvas.renderer.choices);
        press(Canvas.FIRE);
        assertEquals(3, canvas.screenState);
        key(-6);
        // Main Menu is the third options item.
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void h_timeUpUnder1000ShowsGameOverThenScorecardThenResults() throws Exception {
        startGame();
        playRound();
        canvas.totalScore = 300;
        canvas.leftScore = 400;
        canvas.rightScore = 500;
        // A tick count of 1000 ends the round on the next tick.
        canvas.tick = 1000;
        tick();
        assertEquals(14, canvas.screenState);
        press(Canvas.FIRE);
        assertEquals(7, canvas.screenState);
        // The round's 400 and 500 are added to the 300 already in the total: 1200.
        assertEquals(1200, canvas.totalScore);
        press(Canvas.FIRE);
        assertEquals(13, canvas.screenState);
    }

    @Test
    public void i_quizAfterEachGoodRoundUpToTheFifthLevel() throws Exception {
        startGame();
        Image screen = Image.createImage(176, 320);
        for (int level = 0; level < 5; ++level) {
            assertEquals(8, canvas.screenState);
            assertEquals(level, canvas.difficulty);
            // The banner over this level's own scenery: a missing picture would throw here.
            canvas.paint(screen.getGraphics());
            playRound();
            // 1000 in a level brings the question, with state 16 shown before it.
            canvas.leftScore = 1000;
            canvas.tick = 1000;
            tick();
            assertEquals(16, canvas.screenState);
            press(Canvas.FIRE);
            int total = canvas.totalScore;
            press(Canvas.FIRE);
            assertEquals(6, canvas.screenState);
            int right = canvas.answerKeys[canvas.questionIndex];
            // Even levels key the right answer; odd levels key right % 3 + 1, which is always
            // another answer: 1 gives 2, 3 gives 1.
            key('0' + (level % 2 == 0 ? right : right % 3 + 1));
            assertEquals(level % 2 == 0 ? total + 500 : total, canvas.totalScore);
            press(Canvas.FIRE);
        }
        // After the fifth level the game goes to the results prompt.
        assertEquals(13, canvas.screenState);
    }

    @Test
    public void j_resultsKeepTheScoreInTop5AcrossRestartsAndSendIt() throws Exception {
        // Runs the stub server as a single-file source program on port 8765.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/ScoreServer.java", "8765").redirectErrorStream(true).start();
        try {
            canvas.totalScore = 4321;
            canvas.screenState = 13;
            key('*');
            waitForCurrent(midlet.scoreStore.nameBox);
            // A name of only spaces trims to empty and is refused, so the results prompt stays.
            sendName(" ");
            assertEquals(13, canvas.screenState);
            sendName("Ann");
            assertEquals(10, canvas.screenState);
            assertEquals("Ann", midlet.scoreStore.names[0]);
            // A fresh ScoreStore reloads from the RecordStore, so this shows the entry was saved.
            assertEquals(4321, new ScoreStore(midlet).scores[0]);

            waitForCurrent(canvas);
            canvas.screenState = 13;
            key('#');
            waitForCurrent(midlet.scoreStore.nameBox);
            // Blocks until the stub writes its first byte of output, before the score is sent.
            server.getInputStream().read();
            sendName("Bo B");
            assertEquals(15, canvas.screenState);
            waitForCurrent(canvas);
            assertEquals("Bo B 4321", midlet.scoreStore.globalScores[0]);

            toMenu(4);
            press(Canvas.FIRE);
            assertEquals(11, canvas.screenState);
            key('*');
            // Yes on the prompt fetches without sending, so the list still holds one entry.
            assertEquals(15, canvas.screenState);
            assertEquals(Arrays.asList("Bo B 4321"), Arrays.asList(midlet.scoreStore.globalScores));
        }
        finally {
            server.destroy();
            server.waitFor();
        }
        // With the server stopped, the fetch fails and the message becomes the only line.
        canvas.screenState = 11;
        key('*');
        assertEquals("Server can't be reached", midlet.scoreStore.globalScores[0]);
        press(Canvas.FIRE);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void k_top5KeepsTheBestFirstAndDropsWhatDoesNotBeatTheFifth() {
        ScoreStore store = new ScoreStore(midlet);
        // Zeroes the scores loaded from the store so every sent score can enter.
        store.scores = new int[5];
        int[] sent = {500, 900, 100, 700, 300, 800, 200, 500, 400};
        for (int i = 0; i < sent.length; ++i) {
            store.addTopScore(i + "P" + sent[i], sent[i]);
        }
        assertEquals("[900, 800, 700, 500, 500]", Arrays.toString(store.scores));
        // The two 500s keep their arrival order; 100 and 300 enter and are pushed out, while 200
        // and 400 never beat the fifth.
        assertEquals("[1P900, 5P800, 3P700, 0P500, 7P500]", Arrays.toString(store.names));
    }

    @Test
    public void l_textIsCentredGlyphByGlyphWithinTheCallersClip() {
        Image image = Image.createImage(176, 20);
        MenuRenderer renderer = new MenuRenderer(176, 200);
        renderer.graphics = image.getGraphics();
        // The clip ends at row 10, cutting text drawn from row 4 after six of its eight rows.
        renderer.graphics.setClip(0, 0, 176, 10);
        renderer.font = canvas.blackImage;
        renderer.drawText("AB", 88, 4);
        assertEquals(10, renderer.graphics.getClipHeight());
        int[] row = new int[176];
        image.getRGB(row, 0, 176, 0, 5, 176, 1);
        // Pixels 82 to 93 are the two glyph cells; 81 and 94 keep the mutable image's initial
        // white.
        assertEquals(0xFFFFFF, row[81] & 0xFFFFFF);
        assertEquals(0, row[82] & 0xFFFFFF);
        assertEquals(0, row[93] & 0xFFFFFF);
        assertEquals(0xFFFFFF, row[94] & 0xFFFFFF);
        image.getRGB(row, 0, 176, 0, 10, 176, 1);
        // Row 10 lies outside the clip, so nothing was drawn there.
        assertEquals(0xFFFFFF, row[88] & 0xFFFFFF);
    }

    @Test
    public void z_exitEndsTheGame() throws InterruptedException {
        toMenu(6);
        // Sent without onEventThread; the test then waits until the emulator's current MIDlet is
        // no longer this game.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(canvas.getKeyCode(Canvas.FIRE));
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof JNJ));
    }
}
