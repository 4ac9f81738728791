import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

/**
 * Alert that asks whether to save. Yes writes level, fireballs and balls; No returns to the menu.
 */
public class SSave extends Alert implements CommandListener {
    public SSave(int level, int fireballs, int balls, BreachBall game) {
        super(null);
        this.setString("Save Game?");
        this.addCommand(this.yesCommand);
        this.addCommand(this.noCommand);
        this.setCommandListener(this);
        this.savedLevel = level;
        this.fireballs = fireballs;
        this.balls = balls;
        this.game = game;
        this.saving = false;
        
    } 

    public void commandAction(Command c, Displayable s) { 
		if ( c.getCommandType() == Command.CANCEL )
            this.game.displayMenu();
		// The flag ignores repeated Yes presses once saving has started.
		if ( c.getCommandType() == Command.OK && this.saving == false ) {
            this.saving = true;
            this.setString("Saving ...");
            this.saveGame();
		}
    } 

    private void saveGame() {

        RecordStore recordStore = null;
        
        // attempt to open the record store
		try {
			recordStore = RecordStore.openRecordStore("SLevels",
                    false // do not create if there isn't one
                );
		}
		catch (Exception e) {
		}

		// The stored level is kept if it is higher. A stored 7 with a current 4 writes 7, while
		// fireballs and balls always come from the current game.
		if (recordStore != null) {
			try {
                byte[] data = new byte[recordStore.getRecordSize(1)];
                int len = recordStore.getRecord(1, data, 0); 
                int tempLevel = Integer.parseInt(new String(data, 0, len));
                if ( tempLevel > this.savedLevel )
                    this.savedLevel = tempLevel;

                }
            catch (Exception e) {
            }
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception e) {
            }

        }
        
        // The store is deleted and recreated so the new records get IDs 1, 2 and 3 in add order,
        // which is what SMenu.loadGame reads.
        try {
			// attempt to delete the record store
			// will fail if one does not exist
			RecordStore.deleteRecordStore("SLevels");
		}
		catch (Exception e) {
		}

        recordStore = null;
        
		try {
			recordStore = RecordStore.openRecordStore("SLevels",
                    // create if it does not exist
                    true,
                    // private to this MIDlet suite
                    RecordStore.AUTHMODE_PRIVATE,
                    // no writable record listener
                    false
                );
		}
		catch (Exception e) {
		}

		// convert the values to byte arrays
        byte[] data1 = Integer.toString(savedLevel).getBytes();
        byte[] data2 = Integer.toString(this.fireballs).getBytes();
        byte[] data3 = Integer.toString(this.balls).getBytes();

		// If opening failed, recordStore is null; the exception from addRecord is caught, the old
		// records are already gone, so the alert says so and Yes can try again.
		try {
			// put these byte arrays into the record store
			recordStore.addRecord(data1, 0, data1.length);
            recordStore.addRecord(data2, 0, data2.length);
            recordStore.addRecord(data3, 0, data3.length);
		}
		catch (Exception e) {
            this.setString("Save failed. Try again?");
            this.saving = false;
		}

		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			}
			catch (Exception e) {
			}
		}
        // Returns to the menu only when the save succeeded.
        if (this.saving)
            this.game.displayMenu();
    }

    private Command yesCommand = new Command("Yes", Command.OK, 0); 
    private Command noCommand = new Command("No", Command.CANCEL, 1); 
	private int savedLevel;
	private int fireballs;
	private int balls;
	private BreachBall game;
    private boolean saving;
}
