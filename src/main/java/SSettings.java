/*
 * A form with one volume gauge that starts at the game's current audioLevel. Ok copies the gauge
 * value back into that shared field and returns to the menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;

public class SSettings extends Form implements CommandListener {

    public SSettings(BreachBall game) {
        super("Volume Level");

        this.game = game;
		// The interactive gauge ranges from 0 to 5; its initial 0 is replaced at once by the
		// stored level.
		this.volumeGauge = new Gauge("Volume", true, 5, 0);
        this.volumeGauge.setValue(this.game.audioLevel);
        this.volumeGauge.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER);

        this.append(this.volumeGauge);

		this.addCommand(this.okCommand);
		this.setCommandListener(this);
    } 

    public void commandAction(Command c, Displayable s) { 
		if ( c.getCommandType() == Command.OK ) {
            // The new volume is stored only on Ok, and only games started after this point receive
            // it.
            this.game.audioLevel = this.volumeGauge.getValue();
            this.game.displayMenu();
        }
    }

    private Command okCommand = new Command("Ok", Command.OK, 1); 
	private BreachBall game;
    private Gauge volumeGauge;
}
