import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts BreachBall in the headless emulator, as the phone does, and follows its screens.
 */
public abstract class EmulatorTest {
    @Before
    public void startApp() throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "BreachBall" });
        this.game = (BreachBall) MIDletBridge.getCurrentMIDlet();
        this.menu = (SMenu) this.next(null);
    }

    /**
     * Waits until the display shows another screen than before, since setCurrent takes effect
     * on the emulator's event thread, and returns it.
     */
    protected Displayable next(Displayable before) throws InterruptedException {
        for (int i = 0; i < 500; ++i) {
            Displayable current = this.game.display.getCurrent();
            if (current != null && current != before)
                return current;
            Thread.sleep(10);
        }
        fail("the display still shows " + before);
        return null;
    }

    /**
     * Hands the shown screen its own command of that type, as the phone's soft or select key does.
     */
    protected void press(Displayable screen, int commandType) {
        Vector commands = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); ++i) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getCommandType() == commandType) {
                ((CommandListener) screen).commandAction(command, screen);
                return;
            }
        }
        fail(screen + " has no command of type " + commandType);
    }

    /**
     * Picks an entry of the shown list with the phone's select key, and returns the next screen.
     */
    protected Displayable select(List list, int index) throws InterruptedException {
        list.setSelectedIndex(index, true);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(SELECT_KEY);
        return this.next(list);
    }

    protected static void assertGame(int level, int fireballs, int balls, SCanvas canvas) {
        assertEquals(level, canvas.level);
        assertEquals(fireballs, canvas.fireballs);
        assertEquals(balls, canvas.balls);
    }

    /**
     * The key code of the emulator's centre (select) key.
     */
    protected static final int SELECT_KEY = -5;

    protected BreachBall game;
    protected SMenu menu;
}
