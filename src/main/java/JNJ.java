import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: makes the score store and the game canvas on the first start and shows the canvas.
 */
public final class JNJ extends MIDlet {
    ScoreStore scoreStore;
    GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause, so the game is made only once.
        if (this.canvas == null) {
            this.scoreStore = new ScoreStore(this);
            this.canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    void exitGame() {
        // The platform does not call destroyApp after notifyDestroyed, so it is called here first.
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
