/*
 * A MIDlet that loads eight images once, when it is constructed, and then switches the display
 * among a menu, settings, help, level list, game canvas and save prompt. Each display method makes
 * a new screen, hands it this object so the screen can call back, and drops references to screens
 * it leaves. The images are passed into every new game canvas, and audioLevel is shared state: the
 * settings screen writes it and displayGame passes its current value to the canvas. startApp must
 * run before any display method, because display is assigned there.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class BreachBall extends MIDlet {
    public BreachBall()
    {
        try {
            this.borderImage = Image.createImage("/border.png");
            this.centerImage = Image.createImage("/center.png");
            this.ballImage = Image.createImage("/ball.png");
            this.bricksImage = Image.createImage("/bricks.png");
            this.sidesImage = Image.createImage("/sides.png");
            this.waterImage = Image.createImage("/water.png");
            this.fallingImage = Image.createImage("/falling.png");
            this.fireballImage = Image.createImage("/fireball.png");
        }
        catch(Exception e)
        {
        }
    }

    public void startApp() {
        // startApp can be called again after a pause, so the guard keeps the menu from being
        // rebuilt over whatever screen was showing.
        if (!this.started) {
            this.display = Display.getDisplay(this);
            this.started = true;
            this.displayMenu();
        }
    }

    public void pauseApp(){
    }

    public void destroyApp(boolean unconditional) {
    }

    public void displayMenu() {

        // The menu is reached from every other screen, so all of them are released here before
        // System.gc() runs.
        this.saveScreen = null;
        this.loadScreen = null;
        this.helpScreen = null;
        this.settingsScreen = null;

        this.gameCanvas = null;

        System.gc();
        this.menuScreen = new SMenu(this);
        this.display.setCurrent(this.menuScreen);
    }

    public void displaySettings() {
        this.menuScreen = null;
        this.settingsScreen = new SSettings(this);
        this.display.setCurrent(this.settingsScreen);
    }

    public void displayHelp() {
        this.menuScreen = null;
        this.helpScreen = new SHelp(this);
        this.display.setCurrent(this.helpScreen);
    }

    /**
     * The level list is built before the short pause and only then made current.
     */
    public void displayLoad(int level, int fireballs, int balls) {
        this.menuScreen = null;
        loadScreen = new SLoad(this, level, fireballs, balls);
        try
        {
            Thread.sleep(20);
        }
        catch (Exception e)
        {
        }
        this.display.setCurrent(this.loadScreen);
    }

    public void displayGame(int level, int fireballs, int balls) {
        this.saveScreen = null;
        this.menuScreen = null;
        this.loadScreen = null;
        // The game receives the images loaded once at startup and the volume as it stands now, so
        // a later settings change does not reach a running canvas.
        this.gameCanvas = new SCanvas(this, level, fireballs, balls, this.borderImage, this.centerImage, this.ballImage, this.bricksImage, this.sidesImage, this.waterImage, this.fallingImage, this.fireballImage, this.audioLevel);
        this.display.setCurrent(this.gameCanvas);
    }

    public void displaySave(int level, int fireballs, int balls) {
        // gameCanvas is not cleared here, so the game stays referenced behind the save prompt
        // until displayMenu or exitApp drops it.
        this.saveScreen = new SSave(level, fireballs, balls, this);
        try
        {
            Thread.sleep(30);
        }
        catch (java.lang.InterruptedException e)
        {
        }
        this.display.setCurrent(this.saveScreen);
    }

    public void exitApp() {
        this.gameCanvas = null;
        this.menuScreen = null;
        this.helpScreen = null;
        this.saveScreen = null;
        this.loadScreen = null;

        this.waterImage = null;
        this.fallingImage = null;
        this.fireballImage = null;
        this.sidesImage = null;
        this.bricksImage = null;
        this.ballImage = null;
        this.centerImage = null;
        this.borderImage = null;

        // Under MIDP, the platform does not call destroyApp when the MIDlet calls notifyDestroyed
        // itself, so it is called here first.
        destroyApp(true);
        this.notifyDestroyed();
    }

    private boolean started = false;
    private SCanvas gameCanvas;
    private SMenu menuScreen;
    private SLoad loadScreen;
    private SHelp helpScreen;
    private SSave saveScreen;
    /**
     * Stays null until the first startApp.
     */
    public Display display;
    /**
     * The settings gauge allows 0 to 5, and the default of 2 is used until the user saves a value
     * there.
     */
    public int audioLevel = 2;
    private SSettings settingsScreen;

    private Image borderImage;
    private Image centerImage;
    private Image ballImage;
    private Image bricksImage;
    private Image sidesImage;
    private Image waterImage;
    private Image fallingImage;
    private Image fireballImage;

}
