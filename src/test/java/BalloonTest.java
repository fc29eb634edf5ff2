/*
 * Checks Balloon scoring at chosen positions, with a 176x320 screen, speed 4 and gift width 16,
 * calling stepLeft and stepRight as a frame would.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The catch rules that a round's scores rest on. */
public class BalloonTest {
    /** A balloon of the given gift whose next stepLeft brings it to x, at the given jump height. */
    static Balloon at(int gift, int x, int height) {
        Balloon balloon = new Balloon(176, 320);
        balloon.spawn(0, gift);
        balloon.setSpeed(4);
        // Plus 4 because stepLeft subtracts the speed before scoring; stepRight does not move, so
        // there x stays 4 further right.
        balloon.x = x + 4;
        // Makes score's height, screenHeight - 25 - y, equal the given height.
        balloon.y = 320 - 25 - height;
        return balloon;
    }

    @Test
    public void catchNeedsTheJumpWithin15OfTheGiftInItsColumn() {
        // x 25 is 15 from column 10, under 16, and meter 65 is 15 above height 50, so it catches;
        // the next two miss by one pixel and one unit.
        assertEquals(100, at(0, 10 + 15, 50).stepLeft(65, 16));
        assertEquals(0, at(0, 10 + 16, 50).stepLeft(50, 16));
        assertEquals(0, at(0, 10, 50).stepLeft(66, 16));
        assertEquals(100, at(11, 50 - 15, 50).stepRight(35, 16));
    }

    @Test
    public void ownGiftPastUncaughtCostsOnceAndIsFreed() {
        Balloon balloon = at(6, 50 - 16, 80);
        assertEquals(0, balloon.stepLeft(80, 16));
        // x stays 34, 16 from column 50, so no catch, and 34 + 16 reaches 50, so -50.
        assertEquals(-50, balloon.stepRight(0, 16));
        assertEquals(-1, balloon.imageIndex);
        assertEquals(0, balloon.stepRight(0, 16));
    }

    @Test
    public void otherCharactersGiftPassesWithoutScoringUntilItLeavesTheScreen() {
        Balloon balloon = at(0, 50, 50);
        assertEquals(0, balloon.stepRight(50, 16));
        assertEquals(0, balloon.imageIndex);
        balloon.x = -16 + 4;
        balloon.scored = true;
        assertEquals(0, balloon.stepLeft(0, 16));
        assertEquals(0, balloon.imageIndex);
        // Freed because scored is set, not by position: x + 16 is 0, not below 0.
        assertEquals(0, balloon.stepRight(0, 16));
        assertEquals(-1, balloon.imageIndex);
    }

    @Test
    public void aCaughtGiftScoresOnceAndStepLeftLeavesItForStepRight() {
        Balloon balloon = at(3, 10, 40);
        assertEquals(100, balloon.stepLeft(40, 16));
        assertEquals(3, balloon.imageIndex);
        assertEquals(0, balloon.stepRight(40, 16));
        assertEquals(-1, balloon.imageIndex);
    }
}
