/*
 * Runs a MIDP game screen in which a background thread repaints every 80 ms and advances play,
 * while key events and paint calls switch on screenState to choose among the loading, intro, menu,
 * how-to, play, quiz, scorecard and score-list screens. During play, keys 1 and 2 launch two
 * meters that rise and fall; each Balloon tests itself against both meters, and the values it
 * returns feed two round scores that finishRound adds to the running total. Menu images and
 * per-level images are loaded and dropped in turn, and several paint methods lazily load a missing
 * image, drawing it only from the next frame on. Painting itself advances some state (loading
 * progress, scroll offsets, the meter animation on the level banner), so those move with the
 * repaint rate rather than with the game tick.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The constructor starts a thread that runs this object's run loop, so the game fields are shared
 * between that thread and the key and paint callbacks.
 */
public final class GameCanvas extends Canvas implements Runnable {
    JNJ midlet;
    /**
     * Horizontal shift of the building layers in backgrounds 1 and 3; it grows by one pixel per
     * painted frame and wraps at screenWidth.
     */
    int parallaxOffset;
    /**
     * Scroll position of the ground, road, grass and lamps; it grows by 2 + difficulty per painted
     * frame and wraps at screenWidth.
     */
    int scrollOffset;
    int cloudOffset;
    /**
     * Height of the left meter, passed to Balloon.stepLeft; it is 0 at rest and peaks at 91 after
     * startMeterA.
     */
    int meterA;
    int meterB;
    /**
     * Step added to meterA while meterStateA is 1; it starts at 13 and drops by one each step.
     */
    int meterSpeedA;
    int meterSpeedB;
    /**
     * Index into bubbleImages: 0..5 while idle, 6 while the meter is moving.
     */
    int frameA;
    int frameB;
    /**
     * 0 while idle, 1 while moving.
     */
    int meterStateA;
    int meterStateB;
    /**
     * Four reusable slots; a slot whose imageIndex is -1 is empty and may be filled by
     * spawnBalloon.
     */
    Balloon[] balloons;
    int screenWidth;
    int screenHeight;
    boolean soundOn;
    Random random;
    /**
     * Draws text and menus; paint hands it the current Graphics before any screen is drawn.
     */
    MenuRenderer renderer;
    Thread gameThread;
    /**
     * Selects what paint draws and how keys act; paint and keyPressed show what each value 0..16
     * does.
     */
    int screenState;
    /**
     * 0 while waiting for an answer, 1 after a wrong answer, 2 after a right one.
     */
    int quizPhase;
    int chosenAnswer;
    int howToPage;
    Image loadingImage;
    Image introImage;
    Image menuImage;
    Image[] bubbleImages;
    Image[] gemImages;
    Image bubbleBadge;
    Image gemBadge;
    Image[] cloudImages;
    Image balloonImage;
    Image skyImage;
    Image hkImage;
    Image lampImage;
    Image shImage;
    Image grassImage;
    Image[] buildingImages;
    Image singaporeImage;
    Image waterImage;
    Image roadImage;
    Image taibeiImage;
    Image lampImage2;
    Image sydneyImage;
    Image[] giftImages;
    Image[] digitImages;
    Image panelImage;
    Image[] imgTextImages;
    Image levelImage;
    Image gameOverImage;
    Image whiteImage;
    Image blackImage;
    Image timeImage;
    Image levelOverImage;
    Player introPlayer;
    Player wrongPlayer;
    Player correctPlayer;
    Player goodPlayer;
    Player badPlayer;
    /**
     * Current level, 0..4; it also chooses the background and scales balloon speed, spawn interval
     * and scroll speed.
     */
    int difficulty;
    /**
     * Round scores, reset by startLevel and clamped at zero during play.
     */
    int leftScore;
    int rightScore;
    int totalScore;
    boolean paused;
    boolean blinkA;
    boolean blinkB;
    /**
     * Play ticks in this round; the round ends at 1000, about 80 seconds at the loop's 80 ms
     * sleep.
     */
    int tick;
    /**
     * Shared counter: it is the loading-bar width in state 0 and the ticks since the last spawn
     * during play.
     */
    int progress;
    int nextBalloonSlot;
    int questionIndex;
    /**
     * Correct key number (1..3) for each quiz question index; its length also bounds the random
     * question pick.
     */
    int[] answerKeys;

    /**
     * Sets defaults, loads the images used on every screen and the five MIDI players, then starts
     * the game thread last, so the first repaint already finds loadingImage and state 0.
     */
    public GameCanvas(JNJ midlet) {
        this.difficulty = 0;
        this.leftScore = 0;
        this.rightScore = 0;
        this.totalScore = 0;
        this.paused = false;
        this.blinkA = false;
        this.blinkB = false;
        this.tick = 0;
        this.progress = 0;
        this.nextBalloonSlot = 0;
        this.parallaxOffset = 0;
        this.scrollOffset = 0;
        this.cloudOffset = 0;
        this.meterA = 0;
        this.meterB = 0;
        this.meterSpeedA = 0;
        this.meterSpeedB = 0;
        this.frameA = 0;
        this.frameB = 0;
        this.meterStateA = 0;
        this.meterStateB = 0;
        this.screenState = 0;
        this.quizPhase = 0;
        this.chosenAnswer = 0;
        this.howToPage = 0;
        this.soundOn = true;
        this.answerKeys = new int[]{2, 1, 2, 3, 2, 2, 1, 1};
        super.setFullScreenMode(true);
        this.midlet = midlet;
        this.random = new Random();
        // Layout coordinates throughout assume this fixed 176×320 size rather than getWidth and
        // getHeight.
        this.screenWidth = 176;
        this.screenHeight = 320;
        this.renderer = new MenuRenderer(this.screenWidth, 200);
        this.whiteImage = GameCanvas.loadImage("/text/white.png");
        this.blackImage = GameCanvas.loadImage("/text/black.png");
        this.bubbleBadge = GameCanvas.loadImage("/p/n1.png");
        this.gemBadge = GameCanvas.loadImage("/p/n2.png");
        this.cloudImages = new Image[2];
        this.cloudImages[0] = GameCanvas.loadImage("/bg/cloud1.png");
        this.cloudImages[1] = GameCanvas.loadImage("/bg/cloud2.png");
        this.balloonImage = GameCanvas.loadImage("/bg/balloon.png");
        this.loadingImage = GameCanvas.loadImage("/loading.png");
        this.giftImages = new Image[16];
        for (int i = 0; i < 16; ++i) {
            this.giftImages[i] = GameCanvas.loadImage("/gift/" + i + ".png");
        }
        this.digitImages = new Image[10];
        for (int i = 0; i < 10; ++i) {
            this.digitImages[i] = GameCanvas.loadImage("/panel/" + i + ".png");
        }
        this.timeImage = GameCanvas.loadImage("/btime.png");
        this.imgTextImages = new Image[4];
        for (int i = 0; i < 4; ++i) {
            this.imgTextImages[i] = GameCanvas.loadImage("/imgtxt/" + i + ".png");
        }
        this.levelOverImage = GameCanvas.loadImage("/levelover.png");
        // All five players share one try block, so the first failure skips the rest and leaves
        // each later player null; playSound and stopSound check every player for null.
        try {
            this.introPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
            this.introPlayer.prefetch();
            this.introPlayer.realize();
            this.wrongPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/wrong_item.mid"), "audio/midi");
            this.wrongPlayer.prefetch();
            this.wrongPlayer.realize();
            this.correctPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/correct_item.mid"), "audio/midi");
            this.correctPlayer.prefetch();
            this.correctPlayer.realize();
            this.goodPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/good.mid"), "audio/midi");
            this.goodPlayer.prefetch();
            this.goodPlayer.realize();
            this.badPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/bad.mid"), "audio/midi");
            this.badPlayer.prefetch();
            this.badPlayer.realize();
        }
        catch (IOException ex) {}
        catch (MediaException ex) {}
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Starts player 0 (intro), 1 (wrong answer), 2 (right answer), 3 (played for a balloon result
     * of 100) or 4 (played for -50). It does nothing when sound is off, for any other id or when
     * the player is null, and MediaException is ignored.
     */
    private void playSound(int id) {
        if (this.soundOn) {
            try {
                switch (id) {
                    case 0: {
                        if (this.introPlayer != null) {
                            this.introPlayer.start();
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.wrongPlayer != null) {
                            this.wrongPlayer.start();
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.correctPlayer != null) {
                            this.correctPlayer.start();
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (this.goodPlayer != null) {
                            this.goodPlayer.start();
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (this.badPlayer != null) {
                            this.badPlayer.start();
                            break;
                        }
                        break;
                    }
                }
            }
            catch (MediaException ex) {}
        }
    }

    /**
     * Only ids 0..2 can be stopped; a player that failed to load is skipped.
     */
    private void stopSound(int id) {
        try {
            switch (id) {
                case 0: {
                    if (this.introPlayer != null) {
                        this.introPlayer.stop();
                    }
                    break;
                }
                case 1: {
                    if (this.wrongPlayer != null) {
                        this.wrongPlayer.stop();
                    }
                    break;
                }
                case 2: {
                    if (this.correctPlayer != null) {
                        this.correctPlayer.stop();
                    }
                    break;
                }
            }
        }
        catch (MediaException ex) {}
    }

    /**
     * Resets the round state, builds four fresh balloon slots, swaps in the graphics for level
     * 0..4, seeds the first balloon and shows the level banner (state 8) until Select starts play;
     * totalScore and difficulty are left as they are.
     */
    private void startLevel(int level) {
        this.parallaxOffset = 0;
        this.scrollOffset = 0;
        this.cloudOffset = 0;
        this.tick = 0;
        this.leftScore = 0;
        this.rightScore = 0;
        this.meterA = 0;
        this.meterB = 0;
        this.meterSpeedA = 0;
        this.meterSpeedB = 0;
        this.frameA = 0;
        this.frameB = 0;
        this.meterStateA = 0;
        this.meterStateB = 0;
        this.balloons = new Balloon[4];
        for (int i = 0; i < 4; ++i) {
            this.balloons[i] = new Balloon(this.screenWidth, this.screenHeight);
        }
        // The old level images are released before the new ones load, so both sets are not
        // referenced at once.
        this.unloadLevelImages();
        this.levelImage = GameCanvas.loadImage("/l" + (level + 1) + ".png");
        this.loadLevelImages(level);
        // A balloon appears here only if nextBalloonSlot points at an empty slot.
        this.spawnBalloon();
        this.screenState = 8;
    }

    /**
     * Clears every per-level image reference and requests a collection; levelImage, menuImage and
     * gameOverImage are left untouched here.
     */
    private void unloadLevelImages() {
        this.bubbleImages = null;
        this.gemImages = null;
        this.panelImage = null;
        this.skyImage = null;
        this.singaporeImage = null;
        this.waterImage = null;
        this.roadImage = null;
        this.shImage = null;
        this.grassImage = null;
        this.buildingImages = null;
        this.hkImage = null;
        this.lampImage = null;
        this.taibeiImage = null;
        this.lampImage2 = null;
        this.sydneyImage = null;
        System.gc();
    }

    /**
     * Loads the seven bubble and gem meter frames used by every level, plus the background pieces
     * that paintBackground reads for the same level number. menuImage is released first, so the
     * next menu paint reloads it.
     */
    private void loadLevelImages(int level) {
        this.menuImage = null;
        System.gc();
        this.bubbleImages = new Image[7];
        this.gemImages = new Image[7];
        for (int i = 0; i < 7; ++i) {
            this.bubbleImages[i] = GameCanvas.loadImage("/p/b" + (i + 1) + ".png");
            this.gemImages[i] = GameCanvas.loadImage("/p/g" + (i + 1) + ".png");
        }
        // A level outside 0..4 gets only the meter frames.
        switch (level) {
            case 0: {
                this.skyImage = GameCanvas.loadImage("/bg/sky.png");
                this.singaporeImage = GameCanvas.loadImage("/bg/singapore.png");
                this.waterImage = GameCanvas.loadImage("/bg/water.png");
                this.roadImage = GameCanvas.loadImage("/bg/road4.png");
                break;
            }
            case 1: {
                this.skyImage = GameCanvas.loadImage("/bg/sky.png");
                this.shImage = GameCanvas.loadImage("/bg/sh.png");
                this.grassImage = GameCanvas.loadImage("/bg/grass.png");
                this.buildingImages = new Image[3];
                this.buildingImages[0] = GameCanvas.loadImage("/bg/blg2.png");
                this.buildingImages[1] = GameCanvas.loadImage("/bg/blg3.png");
                this.buildingImages[2] = GameCanvas.loadImage("/bg/blg4.png");
                break;
            }
            case 2: {
                this.skyImage = GameCanvas.loadImage("/bg/sky.png");
                this.hkImage = GameCanvas.loadImage("/bg/hk.png");
                this.lampImage = GameCanvas.loadImage("/bg/lamp.png");
                break;
            }
            case 3: {
                this.skyImage = GameCanvas.loadImage("/bg/sky.png");
                this.taibeiImage = GameCanvas.loadImage("/bg/taibei.png");
                this.grassImage = GameCanvas.loadImage("/bg/grass.png");
                this.buildingImages = new Image[3];
                this.buildingImages[0] = GameCanvas.loadImage("/bg/blg0.png");
                this.buildingImages[1] = GameCanvas.loadImage("/bg/blg3.png");
                this.buildingImages[2] = GameCanvas.loadImage("/bg/blg5.png");
                break;
            }
            case 4: {
                this.skyImage = GameCanvas.loadImage("/bg/sky.png");
                this.grassImage = GameCanvas.loadImage("/bg/grass.png");
                this.lampImage2 = GameCanvas.loadImage("/bg/lamp2.png");
                this.sydneyImage = GameCanvas.loadImage("/bg/sydney.png");
                break;
            }
        }
    }

    /**
     * Adds both round scores to totalScore and shows the scorecard; it is reached by Select from
     * either the game-over screen or the level-over screen.
     */
    private void finishRound() {
        this.totalScore += this.leftScore;
        this.totalScore += this.rightScore;
        this.screenState = 7;
    }

    @Override
    public final void paint(Graphics g) {
        // The renderer draws into g, so its graphics reference is refreshed on every paint.
        this.renderer.graphics = g;
        switch (this.screenState) {
            case 0: {
                this.paintLoadingScreen(g);
                break;
            }
            case 1: {
                this.paintIntro(g);
                break;
            }
            case 2:
            case 4: {
                this.paintMenu(g);
                break;
            }
            case 3: {
                if (!this.paused) {
                    this.paintGameScene(g);
                    break;
                }
                // Paused play draws only the PAUSE bar and skips paintGameScene, so the scroll
                // offsets that paintGameScene advances stay where they are.
                this.paintLabelBar(g, this.screenWidth / 2, 96);
                this.renderer.font = this.whiteImage;
                this.renderer.drawText("PAUSE", this.screenWidth / 2, 100);
                break;
            }
            case 5: {
                this.paintHowTo(g);
                break;
            }
            case 6: {
                this.paintQuiz(g);
                break;
            }
            case 7: {
                this.paintScorecard(g);
                break;
            }
            case 8: {
                // level intro: the scene is shown frozen under the level banner
                this.paintGameScene(g);
                g.drawImage(this.levelImage, this.screenWidth / 2, 100, 3);
                // tickState does nothing in state 8, so paint animates the idle meter frames here
                // instead.
                this.animateMeters();
                break;
            }
            // States 9 and 12 show a scrollable text page that the renderer prepared in
            // setState(2) or setState(4) from activateMainMenuItem.
            case 9:
            case 12: {
                this.paintMenuBackground(g);
                this.renderer.font = this.blackImage;
                g.setColor(0);
                this.renderer.drawTextPage(80, 14, 7);
                break;
            }
            case 10: {
                this.paintTopFive(g);
                break;
            }
            case 11: {
                this.paintMenuBackground(g);
                this.renderer.font = this.blackImage;
                this.renderer.drawGlobalScorecardPrompt();
                break;
            }
            case 13: {
                this.paintMenuBackground(g);
                this.renderer.font = this.blackImage;
                this.renderer.drawResultsPrompt();
                break;
            }
            case 14: {
                this.paintGameOver(g);
                break;
            }
            case 15: {
                this.paintGlobalScores(g, this.midlet.scoreStore.globalScores);
                break;
            }
            case 16: {
                this.paintLevelOver(g);
                break;
            }
        }
    }

    /**
     * Routes each key to the handler for the current screenState; only state 0 (loading) has no
     * case, so keys are ignored there.
     */
    @Override
    public final void keyPressed(int key) {
        switch (this.screenState) {
            case 2:
            case 4: {
                this.handleMenuKey(key);
                break;
            }
            case 1: {
                this.handleIntroKey(key);
                break;
            }
            case 3: {
                this.handlePauseKey(key);
                break;
            }
            case 5: {
                // Each Select shows the next of the four how-to pages, and the last one starts the
                // level.
                if (this.getGameAction(key) != Canvas.FIRE) {
                    break;
                }
                switch (this.howToPage) {
                    case 0:
                    case 1:
                    case 2: {
                        ++this.howToPage;
                        break;
                    }
                    case 3: {
                        this.startLevel(this.difficulty);
                        break;
                    }
                }
                break;
            }
            case 6: {
                this.handleQuizKey(key);
                break;
            }
            case 9:
            case 12: {
                switch (this.getGameAction(key)) {
                    case Canvas.UP: {
                        this.renderer.movePrevious();
                        break;
                    }
                    case Canvas.DOWN: {
                        this.renderer.moveNext();
                        break;
                    }
                    case Canvas.FIRE: {
                        this.returnToMenu();
                        break;
                    }
                }
                break;
            }
            case 11: {
                this.handleGlobalScorecardKey(key);
                break;
            }
            case 7: {
                this.handleScorecardKey(key);
                break;
            }
            case 16: {
                this.handleLevelOverKey(key);
                break;
            }
            case 8: {
                // Select on the level banner starts play, and only then does tickState begin
                // counting ticks.
                if (this.getGameAction(key) != Canvas.FIRE) {
                    break;
                }
                this.screenState = 3;
                break;
            }
            case 13: {
                this.handleResultsKey(key);
                break;
            }
            case 10:
            case 15: {
                if (this.getGameAction(key) != Canvas.FIRE) {
                    break;
                }
                this.returnToMenu();
                break;
            }
            // Select on the game-over picture still goes through finishRound, so the round score
            // is added and the scorecard follows.
            case 14: {
                if (this.getGameAction(key) != Canvas.FIRE) {
                    break;
                }
                this.finishRound();
                break;
            }
        }
    }

    /**
     * An endless loop that repaints, advances the game state and then sleeps 80 ms; exceptions
     * from the sleep are ignored and the loop has no exit condition.
     */
    @Override
    public final void run() {
        while (true) {
            this.repaint();
            this.tickState();
            try {
                Thread.sleep(80L);
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Only unpaused play (state 3) advances the game here; every other screen changes only through
     * paint and key handling.
     */
    private void tickState() {
        switch (this.screenState) {
            case 3: {
                if (!this.paused) {
                    this.advanceTick();
                    break;
                }
                break;
            }
            case 0:
            case 1:
            case 2: {
                break;
            }
        }
    }

    /**
     * Counts a play tick and moves the balloons and meters; once tick reaches 1000 it switches to
     * an end-of-round screen instead, which leaves state 3 and so stops further ticks.
     */
    private void advanceTick() {
        if (this.tick >= 1000) {
            this.showGameOver();
        }
        else {
            ++this.tick;
            this.updateBalloons();
            this.animateMeters();
            return;
        }
    }

    /**
     * For each occupied slot, the balloon is tested against each meter in turn and the returned
     * values are added to that side's score. A result of 100 plays sound 3 and -50 plays sound 4.
     * Scores are clamped after every balloon, so -50 on a side holding 30 leaves 0. Speed is 2 + 2
     * × difficulty: 2 at level 0, 10 at level 4.
     */
    private void updateBalloons() {
        ++this.progress;
        for (int i = 0; i < 4; ++i) {
            this.balloons[i].setSpeed(2 + this.difficulty * 2);
            if (this.balloons[i].imageIndex != -1) {
                // The width comes from the gift image at the balloon's imageIndex, so an occupied
                // slot needs imageIndex within 0..15.
                int leftResult = this.balloons[i].stepLeft(this.meterA, this.giftImages[this.balloons[i].imageIndex].getWidth());
                switch (leftResult) {
                    case 100: {
                        this.playSound(3);
                        break;
                    }
                    case -50: {
                        this.playSound(4);
                        break;
                    }
                }
                this.leftScore += leftResult;
                int rightResult = this.balloons[i].stepRight(this.meterB, this.giftImages[this.balloons[i].imageIndex].getWidth());
                switch (rightResult) {
                    case 100: {
                        this.playSound(3);
                        break;
                    }
                    case -50: {
                        this.playSound(4);
                        break;
                    }
                }
                this.rightScore += rightResult;
                if (this.leftScore < 0) {
                    this.leftScore = 0;
                }
                if (this.rightScore < 0) {
                    this.rightScore = 0;
                }
            }
        }
        // A spawn is tried once progress reaches 30 ticks at level 0, falling to 10 at level 4; if
        // the target slot is still busy, progress keeps growing and the attempt repeats every
        // tick.
        if (this.progress >= 30 - this.difficulty * 5) {
            this.spawnBalloon();
        }
    }

    /**
     * Fills only the slot at nextBalloonSlot, and only when it is empty, then resets progress and
     * moves the cursor round 0..3; a busy slot blocks spawning without the other slots being
     * tried.
     */
    private void spawnBalloon() {
        if (this.balloons[this.nextBalloonSlot].imageIndex == -1) {
            this.progress = 0;
            // The first argument ranges over -19..19 because nextInt() may be negative; Math.abs
            // folds the second into 0..11.
            this.balloons[this.nextBalloonSlot].spawn(this.random.nextInt() % 20, Math.abs(this.random.nextInt() % 12));
            this.nextBalloonSlot = this.nextBalloonSlot == 3 ? 0 : (this.nextBalloonSlot + 1);
        }
    }

    // state 0 cycles the six idle frames every other tick; state 1 moves the meter until it drops back to zero
    private void animateMeters() {
        // From speed 13 the meter climbs 13, 25, 36, … to 91 after 13 steps, then falls and
        // reaches exactly 0 on step 27, when it returns to idle at frame 0.
        switch (this.meterStateA) {
            case 0: {
                this.blinkA = !this.blinkA;
                if (this.blinkA) {
                    ++this.frameA;
                    this.frameA %= 6;
                }
                break;
            }
            case 1: {
                this.meterA += this.meterSpeedA;
                --this.meterSpeedA;
                if (this.meterA <= 0) {
                    this.meterStateA = 0;
                    this.frameA = 0;
                    break;
                }
                break;
            }
        }
        switch (this.meterStateB) {
            case 0: {
                this.blinkB = !this.blinkB;
                if (this.blinkB) {
                    ++this.frameB;
                    this.frameB %= 6;
                }
                break;
            }
            case 1: {
                this.meterB += this.meterSpeedB;
                --this.meterSpeedB;
                if (this.meterB <= 0) {
                    this.meterStateB = 0;
                    this.frameB = 0;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Launches the left meter only from idle, so pressing key 1 again mid-flight does nothing;
     * frame 6 selects the moving sprite and hides its badge in paintMeters.
     */
    private void startMeterA() {
        if (this.meterStateA == 0) {
            this.meterStateA = 1;
            this.frameA = 6;
            this.meterSpeedA = 13;
        }
    }

    /**
     * Works like startMeterA, but for the right meter, triggered by key 2.
     */
    private void startMeterB() {
        if (this.meterStateB == 0) {
            this.meterStateB = 1;
            this.frameB = 6;
            this.meterSpeedB = 13;
        }
    }

    /**
     * Hiding the canvas during play pauses it, so ticks stop until the pause key toggles play back
     * on.
     */
    @Override
    protected final void hideNotify() {
        if (this.screenState == 3) {
            this.paused = true;
        }
    }

    /**
     * During play the pause keys toggle pause, the other pair opens the options menu (state 4),
     * and 1 or 2 launches a meter; while paused, only the toggle has any effect.
     */
    private void handlePauseKey(int key) {
        switch (key) {
            // Beside '#' and '*', -7 and -6 are the usual soft key codes on many handsets.
            case Canvas.KEY_POUND:
            case -7: {
                this.paused = !this.paused;
                break;
            }
            case Canvas.KEY_STAR:
            case -6: {
                if (!this.paused) {
                    this.renderer.setState(1);
                    this.screenState = 4;
                    break;
                }
                break;
            }
            case Canvas.KEY_NUM1: {
                if (!this.paused) {
                    this.startMeterA();
                    break;
                }
                break;
            }
            case Canvas.KEY_NUM2: {
                if (!this.paused) {
                    this.startMeterB();
                    break;
                }
                break;
            }
        }
    }

    /**
     * On the global scorecard prompt, '*' or its soft key asks scoreStore for view 0, and '#' or
     * its soft key returns to the main menu.
     */
    private void handleGlobalScorecardKey(int key) {
        switch (key) {
            case Canvas.KEY_STAR:
            case -6: {
                this.midlet.scoreStore.setView(0);
                break;
            }
            case Canvas.KEY_POUND:
            case -7: {
                this.returnToMenu();
                break;
            }
        }
    }

    /**
     * On the results prompt, the two key pairs ask scoreStore for view 2 or view 3.
     */
    private void handleResultsKey(int key) {
        switch (key) {
            case Canvas.KEY_STAR:
            case -6: {
                this.midlet.scoreStore.setView(2);
                break;
            }
            case Canvas.KEY_POUND:
            case -7: {
                this.midlet.scoreStore.setView(3);
                break;
            }
        }
    }

    /**
     * Select leaves the intro: the intro picture is released and the menu picture loaded now, so
     * the first menu paint draws it instead of taking paintMenuBackground's loading branch.
     */
    private void handleIntroKey(int key) {
        if (this.getGameAction(key) == Canvas.FIRE) {
            this.introImage = null;
            this.menuImage = GameCanvas.loadImage("/menu.png");
            this.screenState = 2;
            this.renderer.setState(0);
        }
    }

    /**
     * One handler serves both the main menu (state 2) and the in-game options menu (state 4); only
     * Select behaves differently between them.
     */
    private void handleMenuKey(int key) {
        switch (this.getGameAction(key)) {
            case Canvas.UP: {
                this.renderer.moveUp();
                break;
            }
            case Canvas.DOWN: {
                this.renderer.moveDown();
                break;
            }
            case Canvas.FIRE: {
                if (this.screenState == 2) {
                    this.activateMainMenuItem();
                    break;
                }
                if (this.screenState == 4) {
                    this.activateOptionItem();
                    break;
                }
                break;
            }
        }
    }

    /**
     * Clears the level and the running total before a new game.
     */
    private void resetGame() {
        this.difficulty = (this.totalScore = 0);
    }

    /**
     * Starts a new game on the first how-to page; the first level loads only after the fourth
     * page.
     */
    private void startNewGame() {
        this.renderer.setState(6);
        this.screenState = 5;
        this.howToPage = 0;
        this.resetGame();
    }

    /**
     * Acts on renderer.menuIndex: 0 starts a new game, 1 and 5 open text pages, 2 toggles sound, 3
     * shows the top five, 4 opens the global scorecard prompt and 6 exits.
     */
    private void activateMainMenuItem() {
        switch (this.renderer.menuIndex) {
            case 0: {
                // The intro music is stopped before play begins.
                this.stopSound(0);
                this.startNewGame();
                break;
            }
            case 1: {
                this.renderer.setState(2);
                this.screenState = 9;
                break;
            }
            case 2: {
                // Turning sound on replays the intro music, and turning it off stops it.
                this.soundOn = !this.soundOn;
                this.renderer.setSound(this.soundOn);
                if (this.soundOn) {
                    this.playSound(0);
                    break;
                }
                this.stopSound(0);
                break;
            }
            case 5: {
                this.renderer.setState(4);
                this.screenState = 12;
                break;
            }
            case 4: {
                this.renderer.setState(3);
                this.screenState = 11;
                break;
            }
            case 3: {
                this.screenState = 10;
                break;
            }
            case 6: {
                this.midlet.exitGame();
                break;
            }
        }
    }

    /**
     * Options menu reached from play: 0 resumes the current level, 1 restarts from level 0, 2
     * returns to the main menu and 3 exits.
     */
    private void activateOptionItem() {
        switch (this.renderer.menuIndex) {
            case 0: {
                // Painting the menu released the level graphics through paintMenuBackground, so
                // they are reloaded before play resumes; the round state itself is kept.
                this.loadLevelImages(this.difficulty);
                this.screenState = 3;
                break;
            }
            case 1: {
                this.startNewGame();
                break;
            }
            case 2: {
                this.returnToMenu();
                break;
            }
            case 3: {
                this.midlet.exitGame();
                break;
            }
        }
    }

    private void returnToMenu() {
        this.renderer.setState(0);
        this.screenState = 2;
    }

    /**
     * In phase 0 only keys 1 to 3 give an answer. After a wrong answer (phase 1), up and down move
     * the renderer's selection and Select continues; after a right answer, Select continues. Both
     * paths lead to nextLevel.
     */
    private void handleQuizKey(int key) {
        switch (this.quizPhase) {
            case 0: {
                switch (key) {
                    case Canvas.KEY_NUM1:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM3: {
                        // The KEY_NUM codes are consecutive, so KEY_NUM2 minus KEY_NUM0 gives 2,
                        // the form answerKeys uses.
                        this.chosenAnswer = key - Canvas.KEY_NUM0;
                        this.checkAnswer();
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (this.getGameAction(key)) {
                    case Canvas.UP: {
                        this.renderer.selectPrevious();
                        break;
                    }
                    case Canvas.DOWN: {
                        this.renderer.selectNext();
                        break;
                    }
                    case Canvas.FIRE: {
                        this.nextLevel();
                        break;
                    }
                }
                break;
            }
            case 2: {
                if (this.getGameAction(key) != Canvas.FIRE) {
                    break;
                }
                this.nextLevel();
                break;
            }
        }
    }

    private void checkAnswer() {
        // questionIndex is picked at random in handleScorecardKey, as the question the renderer
        // shows.
        if (this.chosenAnswer == this.answerKeys[this.questionIndex]) {
            // A right answer is worth 500 points and plays sound 2; a wrong one plays sound 1 and
            // adds nothing.
            this.quizPhase = 2;
            this.totalScore += 500;
            this.playSound(2);
        }
        else {
            this.quizPhase = 1;
            this.playSound(1);
        }
    }

    /**
     * While levels remain (0..4), this raises difficulty and starts that level; for example, from
     * difficulty 3 it starts level 4. After level 4 the results prompt is shown instead.
     */
    private void nextLevel() {
        if (this.difficulty < 4) {
            this.startLevel(++this.difficulty);
        }
        else {
            this.showResults();
        }
    }

    private void showResults() {
        this.renderer.setState(5);
        this.screenState = 13;
    }

    private void showGameOver() {
        // A round under 1000 ends the game, so it shows the game-over picture instead.
        this.screenState = this.leftScore + this.rightScore < 1000 ? 14 : 16;
    }

    private void handleScorecardKey(int key) {
        if (this.getGameAction(key) == Canvas.FIRE) {
            // Total round score under 1000 ends the run on the results screen; otherwise a quiz
            // question picked at random follows.
            if (this.leftScore + this.rightScore < 1000) {
                this.showResults();
            }
            else {
                // With eight keys, Math.abs of nextInt() % 8 gives 0..7, always a valid index.
                this.questionIndex = Math.abs(this.random.nextInt() % this.answerKeys.length);
                this.renderer.setQuestion(this.questionIndex);
                this.quizPhase = 0;
                this.screenState = 6;
            }
        }
    }

    /**
     * Select on the level-over picture records the round the same way the game-over screen does.
     */
    private void handleLevelOverKey(int key) {
        if (this.getGameAction(key) == Canvas.FIRE) {
            this.finishRound();
        }
    }

    /**
     * Draws play from back to front: background, balloons, meters, score panel, then the timer at
     * y 208. Each call also scrolls the background one step.
     */
    private void paintGameScene(Graphics g) {
        this.paintBackground(g, this.difficulty);
        this.paintBalloons(g);
        this.paintMeters(g, this.frameA, this.meterA, this.frameB, this.meterB);
        this.paintPanelScore(g, this.leftScore, this.rightScore);
        this.paintTimer(g, this.tick, 208);
    }

    /**
     * The loading bar grows 5 pixels per paint inside a 100-pixel frame centred on the 176-wide
     * screen (38 + 100 + 38), so it fills after 20 paints. Then the intro picture loads, state 1
     * begins and the intro music starts.
     */
    private void paintLoadingScreen(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.loadingImage, 88, 100, 3);
        g.setColor(16711680);
        g.fillRect(38, 180, this.progress, 8);
        g.setColor(0);
        g.drawRect(38, 180, 100, 8);
        this.progress += 5;
        if (this.progress >= 100) {
            this.loadingImage = null;
            this.introImage = GameCanvas.loadImage("/intro.png");
            this.screenState = 1;
            this.playSound(0);
        }
    }

    private void paintIntro(Graphics g) {
        // Anchor 20 is TOP | LEFT, so the picture is placed from the top-left corner.
        g.drawImage(this.introImage, 0, 0, 20);
    }

    /**
     * One label bar per renderer choice, 18 pixels apart from y 76, sits under the text that
     * drawChoices renders with the two fonts.
     */
    private void paintMenu(Graphics g) {
        this.paintMenuBackground(g);
        for (int i = 0; i < this.renderer.choices.length; ++i) {
            this.paintLabelBar(g, 88, 76 + i * 18);
        }
        this.renderer.drawChoices(80, 18, this.whiteImage, this.blackImage);
    }

    /**
     * Page p shows gifts 3p..3p+2 down the left at y 92, 122 and 152, with gift 12 (pages 0 and 1)
     * or gift 13 (pages 2 and 3) on the right; pages 0 and 2 add a fourth row at y 182. Page 1,
     * for example, shows gifts 3, 4 and 5 on the left.
     */
    private void paintHowTo(Graphics g) {
        this.paintMenuBackground(g);
        for (int i = 0; i < 3; ++i) {
            g.drawImage(this.giftImages[i + 3 * this.howToPage], 28, 110 + i * 30 - 18, 3);
            g.drawImage(this.giftImages[12 + this.howToPage / 2], this.screenWidth - 25, 110 + i * 30 - 18, 3);
        }
        switch (this.howToPage) {
            case 0: {
                g.drawImage(this.giftImages[14], 28, 182, 3);
                g.drawImage(this.giftImages[12], this.screenWidth - 25, 182, 3);
                break;
            }
            case 2: {
                g.drawImage(this.giftImages[15], 28, 182, 3);
                g.drawImage(this.giftImages[13], this.screenWidth - 25, 182, 3);
                break;
            }
        }
        this.renderer.font = this.blackImage;
        this.renderer.drawHowTo(this.howToPage);
    }

    /**
     * Draws three answer boxes at y 105, 123 and 141, each with a label bar beside it, then the
     * renderer's question and, once an answer is given, the matching feedback.
     */
    private void paintQuiz(Graphics g) {
        this.paintMenuBackground(g);
        for (int i = 0; i < 3; ++i) {
            g.setColor(40928);
            g.fillRect(20, 105 + i * 18, 20, 16);
            g.setColor(16777215);
            g.drawRect(20, 105 + i * 18, 20, 16);
            GameCanvas.paintLabelBar(g, 110, 105 + i * 18);
        }
        this.renderer.font = this.blackImage;
        this.renderer.drawQuestion();
        switch (this.quizPhase) {
            case 1: {
                this.renderer.drawWrongFeedback();
                break;
            }
            case 2: {
                this.renderer.drawRightFeedback();
                break;
            }
        }
    }

    /**
     * Shows the two round scores left-aligned at x 90 and the running total centred on the screen;
     * anchor 17 is TOP | HCENTER.
     */
    private void paintScorecard(Graphics g) {
        this.paintMenuBackground(g);
        this.paintLabelBar(g, this.screenWidth / 2, 78);
        this.renderer.font = this.whiteImage;
        this.renderer.drawText("SCORECARD", this.screenWidth / 2, 84);
        g.drawImage(this.imgTextImages[0], 88, 110, 17);
        g.drawImage(this.imgTextImages[2], 59, 130, 20);
        g.drawImage(this.imgTextImages[3], 52, 146, 20);
        g.drawImage(this.imgTextImages[1], 44, 170, 20);
        g.setColor(16711680);
        this.paintDigits(g, this.leftScore, 90, 131);
        this.paintDigits(g, this.rightScore, 90, 147);
        this.paintAlignedDigits(g, this.totalScore, this.screenWidth / 2, 186, Graphics.HCENTER);
    }

    /**
     * Lists five names and scores from scoreStore in rows 18 pixels apart starting at y 104, under
     * the Name and Score headers; both arrays must hold at least five entries.
     */
    private void paintTopFive(Graphics g) {
        this.paintMenuBackground(g);
        this.renderer.font = this.blackImage;
        for (int i = 0; i < 5; ++i) {
            this.renderer.drawText(this.midlet.scoreStore.scores[i] + "", 128, 140 + 18 * i - 36);
        }
        for (int i = 0; i < 5; ++i) {
            this.renderer.drawText(this.midlet.scoreStore.names[i], 48, 140 + 18 * i - 36);
        }
        this.renderer.drawText("Name", 48, 89);
        this.renderer.drawText("Score", 128, 89);
        this.renderer.drawText("TOP 5", this.screenWidth / 2, 74);
    }

    /**
     * Draws at most ten lines, 10 pixels apart from y 96; a null entry leaves its row blank.
     */
    private void paintGlobalScores(Graphics g, String[] scores) {
        this.paintMenuBackground(g);
        this.renderer.font = this.blackImage;
        this.renderer.drawText("GLOBAL SCORECARD", this.screenWidth / 2, 80);
        for (int i = 0; i < 10 && i < scores.length; ++i) {
            if (scores[i] != null) {
                this.renderer.drawText(scores[i], this.screenWidth / 2, 96 + i * 10);
            }
        }
    }

    /**
     * Each cloud is drawn twice, one screen width apart, so it wraps with the offset. The hot-air
     * balloon moves right with the round's tick at x = 10 + tick × 240 / 750: at tick 500 it is at
     * x 170, and its left edge passes x 176 at tick 519.
     */
    private void paintClouds(Graphics g, int offset) {
        g.drawImage(this.cloudImages[0], 0 - offset, 56, 20);
        g.drawImage(this.cloudImages[0], 0 - offset + this.screenWidth, 56, 20);
        g.drawImage(this.cloudImages[1], 120 - offset, 60, 20);
        g.drawImage(this.cloudImages[1], 120 - offset + this.screenWidth, 60, 20);
        g.drawImage(this.balloonImage, 10 + this.tick * 240 / 750, 76, 20);
    }

    /**
     * Draws the sky, the scrolling ground and the scenery for background 0..4, then advances
     * scrollOffset by 2 + difficulty and cloudOffset by one, both wrapped at 176. With
     * scrollOffset 170, the two ground strips land at x -170 and x 6.
     */
    private void paintBackground(Graphics g, int background) {
        // The sky image is tiled every 10 pixels across the screen width.
        for (int i = 0; i < this.screenWidth; i += 10) {
            g.drawImage(this.skyImage, i, 50, 20);
        }
        // Each strip is drawn twice, a screen width apart, so wrapping the offset at the screen
        // width gives a seamless loop.
        GameCanvas.paintGround(g, -this.scrollOffset + this.screenWidth);
        GameCanvas.paintGround(g, -this.scrollOffset);
        switch (background) {
            case 0: {
                g.drawImage(this.singaporeImage, 0, 58, 20);
                // At level 0 scrollOffset grows by 2 per frame and 176 is even, so scrollOffset /
                // 2 % 2 flips between 0 and 1 each frame and the water shifts by one pixel and
                // back.
                g.drawImage(this.waterImage, 91 + this.scrollOffset / 2 % 2, 112 + this.scrollOffset / 2 % 2, 20);
                // Four road copies 88 pixels apart cover two screen widths, so the wrap leaves no
                // gap.
                g.drawImage(this.roadImage, -this.scrollOffset + this.screenWidth, 115, 20);
                g.drawImage(this.roadImage, -this.scrollOffset + this.screenWidth + 88, 115, 20);
                g.drawImage(this.roadImage, -this.scrollOffset + 88, 115, 20);
                g.drawImage(this.roadImage, -this.scrollOffset, 115, 20);
                this.paintClouds(g, this.cloudOffset);
                break;
            }
            case 1: {
                g.drawImage(this.shImage, 0, 50, 20);
                g.drawImage(this.buildingImages[0], 0 - this.parallaxOffset, 115, 20);
                g.drawImage(this.buildingImages[0], 0 + this.screenWidth - this.parallaxOffset, 115, 20);
                g.drawImage(this.buildingImages[1], 53 - this.parallaxOffset, 123, 20);
                g.drawImage(this.buildingImages[1], 53 + this.screenWidth - this.parallaxOffset, 123, 20);
                g.drawImage(this.buildingImages[2], 117 - this.parallaxOffset, 116, 20);
                g.drawImage(this.buildingImages[2], 117 + this.screenWidth - this.parallaxOffset, 116, 20);
                g.drawImage(this.grassImage, -this.scrollOffset + this.screenWidth, 165, 20);
                g.drawImage(this.grassImage, -this.scrollOffset, 165, 20);
                this.paintClouds(g, this.cloudOffset);
                // The buildings move one pixel per frame, slower than the ground's 2 + difficulty,
                // which makes them a parallax layer.
                ++this.parallaxOffset;
                this.parallaxOffset %= this.screenWidth;
                break;
            }
            case 2: {
                g.drawImage(this.hkImage, 0, 50, 20);
                g.drawImage(this.lampImage, -this.scrollOffset + this.screenWidth, 115, 20);
                g.drawImage(this.lampImage, -this.scrollOffset, 115, 20);
                this.paintClouds(g, this.cloudOffset);
                break;
            }
            case 3: {
                g.drawImage(this.taibeiImage, 0, 50, 20);
                g.drawImage(this.buildingImages[0], 0 - this.parallaxOffset, 73, 20);
                g.drawImage(this.buildingImages[0], this.screenWidth - this.parallaxOffset, 73, 20);
                g.drawImage(this.buildingImages[1], 60 - this.parallaxOffset, 122, 20);
                // 236 and 316 are 60 and 140 plus the 176-pixel screen width, the wrapped copies
                // of the two buildings.
                g.drawImage(this.buildingImages[1], 236 - this.parallaxOffset, 122, 20);
                g.drawImage(this.buildingImages[2], 140 - this.parallaxOffset, 110, 20);
                g.drawImage(this.buildingImages[2], 316 - this.parallaxOffset, 110, 20);
                g.drawImage(this.grassImage, -this.scrollOffset + this.screenWidth, 160, 20);
                g.drawImage(this.grassImage, -this.scrollOffset, 160, 20);
                this.paintClouds(g, this.cloudOffset);
                ++this.parallaxOffset;
                this.parallaxOffset %= this.screenWidth;
                break;
            }
            case 4: {
                g.drawImage(this.sydneyImage, 0, 93, 20);
                g.drawImage(this.lampImage2, -this.scrollOffset + this.screenWidth, 100, 20);
                g.drawImage(this.lampImage2, -this.scrollOffset + this.screenWidth + 88, 100, 20);
                g.drawImage(this.lampImage2, -this.scrollOffset + 88, 100, 20);
                g.drawImage(this.lampImage2, -this.scrollOffset, 100, 20);
                this.paintClouds(g, this.cloudOffset);
                break;
            }
        }
        this.scrollOffset += 2 + this.difficulty;
        this.scrollOffset %= this.screenWidth;
        ++this.cloudOffset;
        this.cloudOffset %= this.screenWidth;
    }

    private void paintLevelOver(Graphics g) {
        g.drawImage(this.levelOverImage, 0, 0, 20);
    }

    /**
     * Fills one 176 × 58 strip from y 175 with four lane dashes 44 pixels apart; it is called at
     * -offset and at -offset + 176.
     */
    private static void paintGround(Graphics g, int x) {
        g.setColor(6710886);
        g.fillRect(x, 175, 176, 58);
        g.setColor(16777215);
        for (int i = 0; i < 4; ++i) {
            g.fillRect(x + i * 44, 190, 20, 2);
        }
    }

    /**
     * Each meter sprite is anchored bottom-left (36) at y = 320 - height × 50 / 100 - 125, so a
     * resting meter sits at 195 and the peak of 91 raises it to 150. The badge, centred over the
     * sprite with its top at y 110, is drawn only while the frame is not 6.
     */
    private void paintMeters(Graphics g, int frameA, int valueA, int frameB, int valueB) {
        int barHeightA = valueA * 50 / 100;
        int barHeightB = valueB * 50 / 100;
        if (frameA != 6) {
            g.drawImage(this.bubbleBadge, this.bubbleImages[frameA].getWidth() / 2 + 10, this.screenHeight - 110 - 100, 17);
        }
        if (frameB != 6) {
            g.drawImage(this.gemBadge, this.gemImages[frameB].getWidth() / 2 + 50, this.screenHeight - 110 - 100, 17);
        }
        g.drawImage(this.bubbleImages[frameA], 10, this.screenHeight - barHeightA - 25 - 100, 36);
        g.drawImage(this.gemImages[frameB], 50, this.screenHeight - barHeightB - 25 - 100, 36);
    }

    private void paintBalloons(Graphics g) {
        for (int i = 0; i < 4; ++i) {
            this.paintBalloon(g, this.balloons[i]);
        }
    }

    /**
     * Maps balloon.y into the play strip by halving its distance from y 295 and lifting the result
     * 130 pixels: y 295 draws at 165 and y 195 at 115. Empty slots draw nothing.
     */
    private void paintBalloon(Graphics g, Balloon balloon) {
        if (balloon.imageIndex != -1) {
            g.drawImage(this.giftImages[balloon.imageIndex], balloon.x, this.screenHeight - 25 + (balloon.y + 25 - this.screenHeight) * 50 / 100 - 130, 36);
        }
    }

    /**
     * The panel picture is loaded lazily on the first paint after it was released and drawn from
     * the next paint on; the scores are drawn at x 71 and x 143.
     */
    private void paintPanelScore(Graphics g, int leftValue, int rightValue) {
        if (this.panelImage != null) {
            g.drawImage(this.panelImage, 0, 0, 20);
        }
        else {
            this.panelImage = GameCanvas.loadImage("/panel/panel.png");
        }
        g.setColor(16711680);
        this.paintDigits(g, leftValue, 71, 38);
        this.paintDigits(g, rightValue, 143, 38);
    }

    // shows the remaining time as two digits, counting down from 80 over 1000 ticks
    private void paintTimer(Graphics g, int timer, int y) {
        // At tick 500 this gives 40, and at tick 13 it gives 80 - 1 = 79. Only the tens digit (x
        // 154) and the ones digit (x 162) are drawn.
        int secondsLeft = 80 - timer * 80 / 1000;
        g.drawImage(this.timeImage, this.screenWidth, y, 40);
        g.drawImage(this.digitImages[secondsLeft % 10], this.screenWidth - 78 + 64, y - 11, 20);
        g.drawImage(this.digitImages[secondsLeft / 10 % 10], this.screenWidth - 78 + 56, y - 11, 20);
    }

    /**
     * Counts digits by dividing by ten at most ten times, which covers any int, then draws from
     * the last digit leftwards, 8 pixels apart, with the first digit at x: 305 puts 3 at x, 0 at x
     * + 8 and 5 at x + 16. The value must be non-negative, because temp % 10 indexes digitImages.
     */
    private void paintDigits(Graphics g, int value, int x, int y) {
        int temp = value;
        int digitCount = 1;
        for (int i = 0; i < 10; ++i) {
            if (value / 10 != 0) {
                ++digitCount;
                value /= 10;
            }
        }
        for (int i = 0; i < digitCount; ++i) {
            g.drawImage(this.digitImages[temp % 10], x + digitCount * 8 - 8 * i - 8, y, 20);
            temp /= 10;
        }
    }

    /**
     * Draws the same way as paintDigits after shifting x for the alignment: 1250 centred on 88 has
     * four digits, so it starts at x 72.
     */
    private void paintAlignedDigits(Graphics g, int value, int x, int y, int alignment) {
        int temp = value;
        int digitCount = 1;
        for (int i = 0; i < 10; ++i) {
            if (value / 10 != 0) {
                ++digitCount;
            }
            value /= 10;
        }
        // HCENTER shifts left by half the width (4 pixels per digit) to centre on x; RIGHT shifts
        // by the full width to right-align; any other value leaves x as the left edge.
        switch (alignment) {
            case Graphics.HCENTER: {
                x -= digitCount * 4;
                break;
            }
            case Graphics.RIGHT: {
                x -= digitCount * 8;
                break;
            }
        }
        for (int i = 0; i < digitCount; ++i) {
            g.drawImage(this.digitImages[temp % 10], x + digitCount * 8 - 8 * i - 8, y, 20);
            temp /= 10;
        }
    }

    /**
     * An outlined bar 120 wide and 16 high, centred horizontally on x with its top at y.
     */
    private static void paintLabelBar(Graphics g, int x, int y) {
        g.setColor(15597640);
        g.fillRect(x - 60, y, 120, 16);
        g.setColor(0);
        g.drawRect(x - 60, y, 120, 16);
    }

    /**
     * When the menu picture is missing, this paint only releases the game-over, banner, panel and
     * level images and loads the menu picture, which is drawn from the next paint on.
     */
    private void paintMenuBackground(Graphics g) {
        if (this.menuImage != null) {
            g.drawImage(this.menuImage, 0, 0, 20);
        }
        else {
            this.gameOverImage = null;
            this.levelImage = null;
            this.panelImage = null;
            this.unloadLevelImages();
            this.menuImage = GameCanvas.loadImage("/menu.png");
        }
    }

    /**
     * Uses the same lazy pattern: the first paint drops the level images and loads the game-over
     * picture, and later paints draw it centred (anchor 3) at y 100.
     */
    private void paintGameOver(Graphics g) {
        if (this.gameOverImage != null) {
            g.drawImage(this.gameOverImage, this.screenWidth / 2, 100, 3);
        }
        else {
            this.unloadLevelImages();
            this.gameOverImage = GameCanvas.loadImage("/go.png");
        }
    }

    /**
     * Loads a resource image; on IOException it prints the path and returns null.
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        }
        catch (IOException ex) {
            System.out.println(path);
            return null;
        }
    }

}
