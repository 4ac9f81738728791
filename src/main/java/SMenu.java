/*
 * The main menu list, which maps each entry's index to a screen change on the game object. Load
 * Game reads three decimal-string records from the "SLevels" record store: level, fireballs and
 * balls, in record IDs 1, 2 and 3. It caps the level at 12 and always opens the level list, using
 * New Game defaults when the store is missing or unreadable.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class SMenu extends List implements CommandListener {
    public SMenu(BreachBall game) {
        super("Menu", List.IMPLICIT);

        this.append("New Game", null);
        this.append("Load Game", null);
        this.append("Settings", null);
        this.append("Help", null);
        this.append("Exit", null);

		this.setSelectCommand(this.selectCommand);
        this.setCommandListener(this);
        this.game = game;
    } 

    public void commandAction(Command c, Displayable s) { 
		// selectCommand has type OK, so picking any entry arrives here and the selected index
		// picks the action.
		if ( c.getCommandType() == Command.OK ) {
            switch ( this.getSelectedIndex() ) {
                case 0:
                    // These are the same defaults that loadGame falls back to: level 1, no
                    // fireballs, three balls.
                    this.game.displayGame(1, 0, 3);
                    break;
                case 1:
                    this.loadGame();
                    break;
                case 2:
                    this.game.displaySettings();
                    break;
                case 3:
                    this.game.displayHelp();
                    break;
                case 4:
                    this.game.exitApp();
                    break;
            }
		}
		if ( c.getCommandType() == Command.STOP )
            this.game.exitApp();
    } 


    private void loadGame() {
        int level = 1;
        int fireballs = 0;
        int balls = 3;

        RecordStore recordStore = null;
        
        try {
			// With false, a missing store is not created; the exception leaves recordStore null,
			// and the defaults are kept.
			recordStore = RecordStore.openRecordStore("SLevels", false);
		}
		catch (Exception e) {
		}

		if (recordStore != null) {
			try {
                // extract the data
                byte[] data = new byte[recordStore.getRecordSize(1)];
                int len = recordStore.getRecord(1, data, 0); 
                // The stored level sets how many entries the level list shows, so a stored "15"
                // gives 12 entries.
                level = Math.min(Integer.parseInt(new String(data, 0, len)), 12);

                data = new byte[recordStore.getRecordSize(2)];
                len = recordStore.getRecord(2, data, 0); 
                fireballs = Integer.parseInt(new String(data, 0, len));

                data = new byte[recordStore.getRecordSize(3)];
                len = recordStore.getRecord(3, data, 0); 
                balls = Integer.parseInt(new String(data, 0, len));
                }
            catch (Exception e) {
                // Any read or parse failure resets all three values to the New Game defaults.
                level = 1;
				fireballs = 0;
                balls = 3;
            }
            // The store is closed whether or not the reads succeeded.
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception e) {
            }
        }

		// This runs even when no store exists; the defaults then give a list with only Level 1.
		this.game.displayLoad(level, fireballs, balls);
    }
    
    private Command selectCommand = new Command("Select", Command.OK, 0); 
	private BreachBall game;
}
