/*
 * Runs one level of a brick-breaking game on a MIDP canvas: a pad moved by keys, a ball that
 * knocks bricks out of a bit-mask wall, a bonus that drops from some knocked bricks and adds
 * fireballs, and fireballs shot up from the pad. The game thread calls step and then repaint;
 * step, keyPressed and commandAction are synchronized on the canvas, so a key press or command
 * never lands in the middle of a step, while paint reads the same fields without the lock. Play
 * ends by handing the BreachBall object a new screen: the menu when the last ball is lost, the
 * next level when every row is empty, or the save screen on Back.
 */
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The game screen. fireballs counts the fireballs left ('FIRE' mode while above 0) and balls the
 * balls left, the ball in play included. The loop runs on its own thread from the first
 * showNotify and is stopped before the display is handed on, whichever way the game leaves.
 */
public class SCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Takes the level to build, the fireball and ball counts carried over and the sprites; level
     * must be at least 1, since level 0 would give System.arraycopy a negative offset into LAYOUTS
     * and it would throw.
     */
    public SCanvas(BreachBall game, int level, int fireballs, int balls, Image borderImage, Image centerImage, Image ballImage, Image bricksImage, Image sidesImage, Image waterImage, Image fallingImage, Image fireballImage, int audioLevel) {
        this.game = game;
        this.level = level;
        this.fireballs = fireballs;
        this.balls = balls;
        this.borderImage = borderImage;
        this.centerImage = centerImage;
        this.ballImage = ballImage;
        this.bricksImage = bricksImage;
        this.sidesImage = sidesImage;
        this.waterImage = waterImage;
        this.fallingImage = fallingImage;
        this.fireballImage = fireballImage;
        this.audioLevel = audioLevel;

        // The wall is centred below the top border and the status line; the pad sits just above
        // the water. The level number goes on past 12, so the layouts repeat.
        this.left = (this.getWidth() - COLUMNS * bricksImage.getWidth()) / 2;
        this.top = borderImage.getHeight() + Font.getDefaultFont().getHeight() + 2;
        this.padWidth = 2 * sidesImage.getWidth() + centerImage.getWidth();
        this.padX = (this.getWidth() - this.padWidth) / 2;
        this.padY = this.getHeight() - waterImage.getHeight() - centerImage.getHeight() - 2;
        this.bricks = new int[ROWS];
        // Each layout is ROWS ints long, so level 3 copies LAYOUTS[10..14] and level 13 wraps to
        // offset 0; copying means the shared table is untouched as bricks lose their bits.
        System.arraycopy(LAYOUTS, (level - 1) % 12 * ROWS, this.bricks, 0, ROWS);
        // Places the first ball on the pad, which needs padX and padY set above.
        this.newBall();

        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    /**
     * The flag keeps a second thread from starting when the canvas is hidden and shown again; once
     * step or commandAction clears it, a later showNotify starts a fresh loop.
     */
    protected void showNotify() {
        if (!this.running) {
            this.running = true;
            new Thread(this).start();
        }
    }

    /**
     * Each pass steps, asks for a repaint and sleeps 30 ms, so there are at most about 33 steps a
     * second; a step that clears running still gets this pass's repaint before the loop exits.
     */
    public void run() {
        while (this.running) {
            this.step();
            this.repaint();
            try {
                Thread.sleep(30);
            }
            catch (InterruptedException e) {
            }
        }
    }

    /**
     * One step of the game: moves the pad, the ball, the bonus and the fireball.
     */
    synchronized void step() {
        // water is the y of the water's top edge; the ball and the bonus are lost when their
        // bottom edge reaches it.
        int width = this.getWidth();
        int border = this.borderImage.getWidth();
        int water = this.getHeight() - this.waterImage.getHeight();
        int ballWidth = this.ballImage.getWidth();
        int ballHeight = this.ballImage.getHeight();

        // move is -1, 0 or 1, so the pad moves 4 pixels a step, clamped between the two side
        // borders.
        this.padX = Math.max(border, Math.min(width - border - this.padWidth, this.padX + 4 * this.move));

        // The ball moves one axis at a time, so whatever it hits turns back only that axis.
        this.ballX += this.dx;
        // hitBrick removes the brick it meets, so bouncing off a brick is also knocking it out;
        // undoing the move keeps the ball outside the wall or border.
        if (this.ballX < border || this.ballX + ballWidth > width - border || this.hitBrick(this.ballX, this.ballY, ballWidth, ballHeight)) {
            this.ballX -= this.dx;
            this.dx = -this.dx;
        }
        this.ballY += this.dy;
        // Only the top border bounces here; the pad and water cases below are checked only when
        // nothing was hit on this axis.
        if (this.ballY < this.borderImage.getHeight() || this.hitBrick(this.ballX, this.ballY, ballWidth, ballHeight)) {
            this.ballY -= this.dy;
            this.dy = -this.dy;
        }
        else if (this.dy > 0 && this.onPad(this.ballX, this.ballY, ballWidth, ballHeight)) {
            // Where the ball lands on the pad, in six parts, sets its sideways speed: -3 to 3, never 0.
            int part = Math.max(0, Math.min(5, (this.ballX + ballWidth / 2 - this.padX) * 6 / this.padWidth));
            // Parts 0, 1 and 2 give -3, -2 and -1, parts 3, 4 and 5 give 1, 2 and 3; with a
            // 48-wide pad and the ball's centre 20 pixels in, 20 * 6 / 48 = 2 and dx becomes -1,
            // and the clamp covers a centre just past either end.
            this.dx = part < 3 ? part - 3 : part - 2;
            this.dy = -this.dy;
            // Sitting the ball right on the pad keeps it from still overlapping next step; the dy
            // > 0 test above also stops a rising ball being caught again.
            this.ballY = this.padY - ballHeight;
            this.tone(60);
        }
        else if (this.ballY + ballHeight >= water) {
            // The next ball starts on the pad; with none left the loop stops and the menu is
            // shown, and the early return skips the bonus, the fireball and the level-clear check.
            this.balls--;
            if (this.balls > 0) {
                this.newBall();
            }
            else {
                this.running = false;
                this.game.displayMenu();
                return;
            }
        }

        // The bonus falls 2 pixels a step; catching it adds 5 fireballs, and once it is caught or
        // reaches the water another can drop.
        if (this.falling) {
            this.fallY += 2;
            if (this.onPad(this.fallX, this.fallY, this.fallingImage.getWidth(), this.fallingImage.getHeight())) {
                this.fireballs += 5;
                this.falling = false;
            }
            else if (this.fallY + this.fallingImage.getHeight() >= water) {
                this.falling = false;
            }
        }

        if (this.firing) {
            // A fireball climbs 6 pixels a step and is spent on the top border or on the first
            // brick it knocks out, which frees the pad to fire again.
            this.fireY -= 6;
            if (this.fireY < this.borderImage.getHeight() || this.hitBrick(this.fireX, this.fireY, this.fireballImage.getWidth(), this.fireballImage.getHeight()))
                this.firing = false;
        }

        // With every row mask at 0 the level is cleared and the next one starts with the current
        // counts, so level 12 with 2 fireballs and 1 ball becomes level 13 with 2 and 1.
        for (int row = 0; row < ROWS; ++row)
            if (this.bricks[row] != 0)
                return;
        this.running = false;
        this.game.displayGame(this.level + 1, this.fireballs, this.balls);
    }

    /**
     * Draws back to front: black background, the top border, side borders tiled down to the water,
     * the water, standing bricks, pad, ball, then the bonus and fireball only while live, and the
     * status line last so nothing covers it.
     */
    protected void paint(Graphics g) {
        int width = this.getWidth();
        int water = this.getHeight() - this.waterImage.getHeight();

        g.setColor(0x000000);
        g.fillRect(0, 0, width, this.getHeight());
        for (int x = 0; x < width; x += this.borderImage.getWidth())
            g.drawImage(this.borderImage, x, 0, Graphics.TOP | Graphics.LEFT);
        for (int y = 0; y < water; y += this.borderImage.getHeight()) {
            g.drawImage(this.borderImage, 0, y, Graphics.TOP | Graphics.LEFT);
            // The right column is anchored by its right edge at x = width, so it ends flush with
            // the screen whatever the tile width.
            g.drawImage(this.borderImage, width, y, Graphics.TOP | Graphics.RIGHT);
        }
        for (int x = 0; x < width; x += this.waterImage.getWidth())
            g.drawImage(this.waterImage, x, water, Graphics.TOP | Graphics.LEFT);

        for (int row = 0; row < ROWS; ++row)
            for (int column = 0; column < COLUMNS; ++column)
                if ((this.bricks[row] & (0x80 >> column)) != 0)
                    g.drawImage(this.bricksImage, this.left + column * this.bricksImage.getWidth(), this.top + row * this.bricksImage.getHeight(), Graphics.TOP | Graphics.LEFT);

        g.drawImage(this.sidesImage, this.padX, this.padY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.centerImage, this.padX + this.sidesImage.getWidth(), this.padY, Graphics.TOP | Graphics.LEFT);
        // The same side image closes both ends; this copy is anchored by its right edge at padX +
        // padWidth.
        g.drawImage(this.sidesImage, this.padX + this.padWidth, this.padY, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(this.ballImage, this.ballX, this.ballY, Graphics.TOP | Graphics.LEFT);
        if (this.falling)
            g.drawImage(this.fallingImage, this.fallX, this.fallY, Graphics.TOP | Graphics.LEFT);
        if (this.firing)
            g.drawImage(this.fireballImage, this.fireX, this.fireY, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xFFFFFF);
        // Sits just under the top border, which is why top leaves a font height plus 2 above the
        // wall; for example "Level 3  Balls 2  FIRE 4".
        g.drawString("Level " + this.level + "  Balls " + this.balls + (this.fireballs > 0 ? "  FIRE " + this.fireballs : ""),
                width / 2, this.borderImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Arrows or 4 and 6 set the pad's direction for the following steps; fire or 5 launches only
     * when a fireball is left and none is in the air, otherwise the press does nothing.
     */
    protected synchronized void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (action == LEFT || keyCode == KEY_NUM4)
            this.move = -1;
        else if (action == RIGHT || keyCode == KEY_NUM6)
            this.move = 1;
        else if ((action == FIRE || keyCode == KEY_NUM5) && this.fireballs > 0 && !this.firing) {
            // One fireball is in flight at a time; it leaves from the middle of the pad.
            this.fireballs--;
            this.firing = true;
            this.fireX = this.padX + (this.padWidth - this.fireballImage.getWidth()) / 2;
            this.fireY = this.padY - this.fireballImage.getHeight();
        }
    }

    /**
     * Releasing any key stops the pad, even a key that did not move it.
     */
    protected void keyReleased(int keyCode) {
        this.move = 0;
    }

    /**
     * Back is the only command added; it stops the loop and hands the current level and counts to
     * the save screen.
     */
    public synchronized void commandAction(Command c, Displayable s) {
        if ( c.getCommandType() == Command.BACK ) {
            this.running = false;
            this.game.displaySave(this.level, this.fireballs, this.balls);
        }
    }

    /**
     * Centres the ball on the pad's top edge, heading 2 pixels right and 3 up per step.
     */
    private void newBall() {
        this.ballX = this.padX + (this.padWidth - this.ballImage.getWidth()) / 2;
        this.ballY = this.padY - this.ballImage.getHeight();
        this.dx = 2;
        this.dy = -3;
    }

    /**
     * Knocks off the first brick that the rectangle meets, and says whether there was one.
     */
    private boolean hitBrick(int x, int y, int width, int height) {
        int brickWidth = this.bricksImage.getWidth();
        int brickHeight = this.bricksImage.getHeight();
        for (int row = 0; row < ROWS; ++row)
            for (int column = 0; column < COLUMNS; ++column) {
                int brickX = this.left + column * brickWidth;
                int brickY = this.top + row * brickHeight;
                if ((this.bricks[row] & (0x80 >> column)) != 0 && overlap(x, y, width, height, brickX, brickY, brickWidth, brickHeight)) {
                    // Clearing the bit removes the brick from play, from paint and from the
                    // level-clear check in step.
                    this.bricks[row] &= ~(0x80 >> column);
                    // Note 72 sounds an octave above the pad's 60.
                    this.tone(72);
                    // One brick in four drops a bonus, while none is falling.
                    if (!this.falling && this.random.nextInt(4) == 0) {
                        this.falling = true;
                        // The bonus starts at the brick's top edge, centred across it.
                        this.fallX = brickX + (brickWidth - this.fallingImage.getWidth()) / 2;
                        this.fallY = brickY;
                    }
                    return true;
                }
            }
        return false;
    }

    private boolean onPad(int x, int y, int width, int height) {
        // The pad's hit box is padWidth wide and as tall as the centre image.
        return overlap(x, y, width, height, this.padX, this.padY, this.padWidth, this.centerImage.getHeight());
    }

    private static boolean overlap(int x, int y, int width, int height, int x2, int y2, int width2, int height2) {
        // Strict comparisons mean rectangles that only share an edge do not overlap: one at x 0 of
        // width 8 and one at x 8 give 8 < 8, false.
        return x < x2 + width2 && x2 < x + width && y < y2 + height2 && y2 < y + height;
    }

    /**
     * Each tone lasts 50 ms; audioLevel 2 gives volume 40.
     */
    private void tone(int note) {
        try {
            // audioLevel runs 0 to 5 and playTone's volume 0 to 100.
            Manager.playTone(note, 50, this.audioLevel * 20);
        }
        catch (MediaException e) {
            // No sound device: play goes on without the tone.
        }
    }

    private static final int ROWS = 5;
    private static final int COLUMNS = 8;
    /**
     * Twelve layouts of ROWS rows each; a row is a bit mask of COLUMNS bricks, 0x80 the leftmost.
     */
    private static final int[] LAYOUTS = {
        0xFF, 0xFF, 0x00, 0x00, 0x00,
        0xFF, 0x7E, 0x3C, 0x18, 0x00,
        0xAA, 0x55, 0xAA, 0x55, 0x00,
        0xFF, 0x81, 0x81, 0xFF, 0x00,
        0x18, 0x3C, 0x7E, 0xFF, 0x00,
        0xC3, 0xC3, 0x3C, 0x3C, 0xC3,
        0xFF, 0x00, 0xFF, 0x00, 0xFF,
        0x81, 0x42, 0x24, 0x18, 0x24,
        0xF0, 0xF0, 0x0F, 0x0F, 0xFF,
        0x66, 0xFF, 0xFF, 0x7E, 0x3C,
        0xFF, 0xDB, 0xFF, 0xDB, 0xFF,
        0xFF, 0xFF, 0xFF, 0xFF, 0xFF
    };

    private Command backCommand = new Command("Back", Command.BACK, 1);
    private BreachBall game;
    /**
     * These and the position fields below are package-private; the tests set and read them while
     * holding the canvas lock.
     */
    int level;
    int fireballs;
    int balls;
    int audioLevel;
    private Image borderImage;
    private Image centerImage;
    private Image ballImage;
    private Image bricksImage;
    private Image sidesImage;
    private Image waterImage;
    private Image fallingImage;
    private Image fireballImage;
    /**
     * Cleared by step or commandAction to end run's loop; showNotify checks it before starting a
     * thread.
     */
    private boolean running;
    private Random random = new Random();
    /**
     * One mask per row, copied from LAYOUTS; a brick stands while its bit is set.
     */
    int[] bricks;
    int left;
    int top;
    int padWidth;
    int padX;
    int padY;
    /**
     * -1, 0 or 1, set by keyPressed and reset by keyReleased.
     */
    private int move;
    int ballX;
    int ballY;
    /**
     * Pixels per step; after a pad hit dx is -3 to 3, and dy only changes sign here, so from
     * newBall it stays 3 up or down.
     */
    int dx;
    int dy;
    /**
     * Only one bonus falls at a time.
     */
    boolean falling;
    int fallX;
    int fallY;
    /**
     * Only one fireball flies at a time.
     */
    private boolean firing;
    private int fireX;
    private int fireY;
}
