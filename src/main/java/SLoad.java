/*
 * A list of entries from Level 1 up to the highest level passed in. Choosing one starts the game
 * at that level, with the given fireballs and balls carried through unchanged.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class SLoad extends List implements CommandListener {
    public SLoad(BreachBall game, int level, int fireballs, int balls) {
        super("Choose Level", List.IMPLICIT);
        this.game = game;
		this.addCommand(this.backCommand);
		// Setting a select command makes selection in this implicit list fire selectCommand, so
		// the identity check in commandAction matches it.
		this.setSelectCommand(this.selectCommand);
        this.setCommandListener(this);
        // At first this holds the number of entries; after a selection it is reused to hold the
        // chosen level.
        this.levelCount = level;
        this.fireballs = fireballs;
        this.balls = balls;
        // With a level of 0 or less, the loop adds no entries and the list is empty.
        for ( int i = 1; i <= this.levelCount; ++i )
            this.append("Level " + String.valueOf(i), null);
    } 

    public void commandAction(Command c, Displayable s) { 
        if ( c == selectCommand ) {
            // The list index starts at 0 and levels start at 1, so the third entry starts level 3.
            // fireballs and balls pass through unchanged.
            this.levelCount = 1 + this.getSelectedIndex();
            this.game.displayGame(this.levelCount, this.fireballs, this.balls);
        }
        else if ( c == backCommand ) {
            this.game.displayMenu();
        }
            
	} 

    private Command selectCommand = new Command("Select", Command.OK, 0); 
    private Command backCommand = new Command("Back", Command.BACK, 1); 
	private BreachBall game;
    private int levelCount;
	private int fireballs;
	private int balls;
}
