import java.util.Random;

/**
 * One gift flying in from the right. Gifts 0-5 belong to the left character (key 1, column x 10),
 * gifts 6-11 to the right one (key 2, column x 50).
 */
public final class Balloon {
    int x;
    int y;
    int imageIndex;
    int speed;
    int screenWidth;
    int screenHeight;
    boolean scored;
    Random random;

    public Balloon(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // -1 marks a free slot; stepRight puts it back to -1 once the gift is done with.
        this.imageIndex = -1;
        this.random = new Random();
    }

    /**
     * Enters just past the right edge at a height of 20..79 above the ground line, which a jump
     * (peak 91) passes through.
     */
    public void spawn(int offset, int gift) {
        this.x = this.screenWidth + offset;
        // nextInt() % 60 keeps the sign, -59..59, so the abs is 0..59 and the height 20..79.
        this.y = this.screenHeight - 25 - 20 - Math.abs(this.random.nextInt() % 60);
        this.imageIndex = gift;
        this.scored = false;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Moves the gift and scores it for the left character.
     */
    public int stepLeft(int meter, int width) {
        this.x -= this.speed;
        return this.score(this.imageIndex < 6, 10, meter, width);
    }

    /**
     * Scores the gift for the right character, then frees the slot once it is scored or gone.
     */
    public int stepRight(int meter, int width) {
        // This does not move the gift: stepLeft has moved it this tick, so stepLeft must run
        // first.
        int result = this.score(this.imageIndex >= 6, 50, meter, width);
        if (this.scored || this.x + width < 0) {
            this.imageIndex = -1;
        }
        return result;
    }

    private int score(boolean own, int column, int meter, int width) {
        if (!own || this.scored) {
            return 0;
        }
        // A catch: the gift is within one gift width of the character's column while the jump
        // meter is within 15 of the gift's height (screenHeight - 25 - y).
        int height = this.screenHeight - 25 - this.y;
        if (Math.abs(this.x - column) < width && Math.abs(meter - height) <= 15) {
            this.scored = true;
            return 100;
        }
        // Checked after the catch: once the right edge reaches the column (x 34, width 16, column
        // 50), an own gift costs 50, and only once.
        if (this.x + width <= column) {
            this.scored = true;
            return -50;
        }
        return 0;
    }
}
