/*
 * Checks SCanvas's rules by placing the ball, bonus and pad by hand, calling step or the key
 * handlers directly and reading the canvas fields. Positions are given relative to left, top, padX
 * and padY, and the offsets rest on the emulator's sprite sizes: the expected values show an
 * 8-pixel side border, a ball 6 pixels high and a pad moving 4 pixels a step. Screen changes are
 * awaited with next, since displayGame and displayMenu act through the display.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import org.junit.Before;
import org.junit.Test;

/**
 * Plays a New Game. Each test sets the scene and steps the game while it holds the canvas, so
 * the game's own thread waits meanwhile.
 */
public class SCanvasTest extends EmulatorTest {
    @Before
    public void newGame() throws Exception {
        this.canvas = (SCanvas) this.select(this.menu, 0);
    }

    @Test
    public void newGameStartsLevelOneWithThreeBalls() {
        assertGame(1, 0, 3, this.canvas);
    }

    @Test
    public void theBallKnocksOffABrickThatItHits() {
        synchronized (this.canvas) {
            // Level 1 has two full rows; the ball comes up just under the leftmost brick.
            this.canvas.ballX = this.canvas.left + 2;
            this.canvas.ballY = this.canvas.top + 17;
            this.canvas.dx = 0;
            this.canvas.dy = -3;
            this.canvas.step();
            assertArrayEquals(new int[] { 0xFF, 0x7F, 0, 0, 0 }, this.canvas.bricks);
            assertEquals(3, this.canvas.dy);
        }
    }

    @Test
    public void theBallBouncesOffTheBorderAndThePad() {
        synchronized (this.canvas) {
            // x 9 moved by -2 is 7, inside the 8-pixel border, so the move is undone and dx flips
            // to 2; dy 0 keeps y still.
            this.canvas.ballX = 9;
            this.canvas.ballY = 100;
            this.canvas.dx = -2;
            this.canvas.dy = 0;
            this.canvas.step();
            assertEquals(2, this.canvas.dx);

            // Landing on the pad's left end sends it up and to the left, on the right end to the right.
            this.canvas.ballX = this.canvas.padX - 2;
            this.canvas.ballY = this.canvas.padY - 8;
            this.canvas.dy = 3;
            this.canvas.step();
            assertEquals(-3, this.canvas.dy);
            assertTrue(this.canvas.dx < 0);
            // The dx of -3 from the previous landing applies first, yet the centre still lands in
            // the right half.
            this.canvas.ballX = this.canvas.padX + this.canvas.padWidth - 4;
            this.canvas.ballY = this.canvas.padY - 8;
            this.canvas.dy = 3;
            this.canvas.step();
            assertTrue(this.canvas.dx > 0);
        }
    }

    @Test
    public void thePadMovesWhileAKeyIsHeldAndStopsAtTheBorder() {
        synchronized (this.canvas) {
            int start = this.canvas.padX;
            // One step held and one after release move the pad exactly 4 pixels; 50 held steps are
            // enough to reach the left border at 8, and one step right from there gives 12.
            this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.LEFT));
            this.canvas.step();
            this.canvas.keyReleased(this.canvas.getKeyCode(Canvas.LEFT));
            this.canvas.step();
            assertEquals(start - 4, this.canvas.padX);
            this.canvas.keyPressed(Canvas.KEY_NUM4);
            for (int i = 0; i < 50; ++i)
                this.canvas.step();
            assertEquals(8, this.canvas.padX);

            this.canvas.keyReleased(Canvas.KEY_NUM4);
            this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.RIGHT));
            this.canvas.step();
            this.canvas.keyReleased(this.canvas.getKeyCode(Canvas.RIGHT));
            assertEquals(12, this.canvas.padX);
            this.canvas.keyPressed(Canvas.KEY_NUM6);
            for (int i = 0; i < 50; ++i)
                this.canvas.step();
            // The right limit is the screen width less the border and the pad.
            assertEquals(this.canvas.getWidth() - 8 - this.canvas.padWidth, this.canvas.padX);
        }
    }

    @Test
    public void aLostBallCostsABallAndTheLastOneEndsTheGame() throws Exception {
        synchronized (this.canvas) {
            // The first drop costs a ball and puts a new one on the pad, 6 pixels above padY; with
            // one ball left the next drop ends the game.
            this.dropBall();
            assertEquals(2, this.canvas.balls);
            assertEquals(this.canvas.padY - 6, this.canvas.ballY);
            this.canvas.balls = 1;
            this.dropBall();
        }
        assertTrue(this.next(this.canvas) instanceof SMenu);
    }

    @Test
    public void clearingTheLastBrickStartsTheNextLevel() throws Exception {
        // Back and No stop the New Game's loop; then level 12 starts as Load Game starts it.
        this.press(this.canvas, Command.BACK);
        SSave save = (SSave) this.next(this.canvas);
        this.press(save, Command.CANCEL);
        Displayable menu = this.next(save);
        this.game.displayGame(12, 2, 1);
        SCanvas canvas = (SCanvas) this.next(menu);
        synchronized (canvas) {
            // A single brick at row 0, column 0; the ball moved 3 up from top + 9 meets it, and
            // clearing it empties every row.
            canvas.bricks = new int[] { 0x80, 0, 0, 0, 0 };
            canvas.ballX = canvas.left + 2;
            canvas.ballY = canvas.top + 9;
            canvas.dx = 0;
            canvas.dy = -3;
            canvas.step();
        }
        // Level 13 keeps the 2 fireballs and 1 ball, and (13 - 1) % 12 = 0 picks the first layout.
        SCanvas next = (SCanvas) this.next(canvas);
        assertGame(13, 2, 1, next);
        // Past level 12 the layouts start again from level 1's.
        assertArrayEquals(new int[] { 0xFF, 0xFF, 0, 0, 0 }, next.bricks);
    }

    @Test
    public void aCaughtBonusGivesFireballsThatKnockOffBricks() {
        synchronized (this.canvas) {
            // With dx and dy 0 the ball rests on the pad; 5 with no fireballs does nothing, so 40
            // steps leave level 1's wall whole.
            this.canvas.dx = 0;
            this.canvas.dy = 0;
            this.canvas.keyPressed(Canvas.KEY_NUM5);
            for (int i = 0; i < 40; ++i)
                this.canvas.step();
            assertArrayEquals(new int[] { 0xFF, 0xFF, 0, 0, 0 }, this.canvas.bricks);

            // A bonus 9 above the pad falls 2 in one step onto it and is caught, giving 5
            // fireballs.
            this.canvas.falling = true;
            this.canvas.fallX = this.canvas.padX;
            this.canvas.fallY = this.canvas.padY - 9;
            this.canvas.step();
            assertEquals(5, this.canvas.fireballs);

            // Firing spends a fireball at once; stepping until row 1 changes lets it climb from
            // the pad's middle to the wall.
            this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.FIRE));
            assertEquals(4, this.canvas.fireballs);
            for (int i = 0; i < 40 && this.canvas.bricks[1] == 0xFF; ++i)
                this.canvas.step();
            // The pad's middle is under the fourth column.
            assertArrayEquals(new int[] { 0xFF, 0xEF, 0, 0, 0 }, this.canvas.bricks);
            // The fireball ended at the brick, so 5 fires again and spends another.
            this.canvas.keyPressed(Canvas.KEY_NUM5);
            assertEquals(3, this.canvas.fireballs);
        }
    }

    /**
     * Lets the ball fall past the pad into the water.
     */
    private void dropBall() {
        // 10 pixels right of the pad at padY and moving 3 down, the ball misses the pad and
        // reaches the water in one step.
        this.canvas.ballX = this.canvas.padX + this.canvas.padWidth + 10;
        this.canvas.ballY = this.canvas.padY;
        this.canvas.dx = 0;
        this.canvas.dy = 3;
        this.canvas.step();
    }

    private SCanvas canvas;
}
