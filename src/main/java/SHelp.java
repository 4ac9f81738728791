/*
 * A help form that shows one block of instructions and returns to the main menu when Back is
 * pressed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class SHelp extends Form implements CommandListener {

    public SHelp(BreachBall game) {
        super("Help");

        this.game = game;
        this.append(new StringItem(null, "Knock off the bricks in each level by bouncing the ball from the pad " +
                "Use Navigation keys or 4,6 to move the pad. Press 5 or the center navigation key to fire when in 'FIRE' mode " ));

		this.addCommand(this.backCommand);
		this.setCommandListener(this);
    } 

    public void commandAction(Command c, Displayable s) { 
		// The check matches on command type, so any BACK-type command returns to the menu, not
		// only backCommand.
		if ( c.getCommandType() == Command.BACK )
            this.game.displayMenu();
    }

    private Command backCommand = new Command("Back", Command.BACK, 1); 
	private BreachBall game;
}
