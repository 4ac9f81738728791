/*
 * Drives the menu screens of the started MIDlet through the emulator helpers and checks where each
 * leads. Menu entries are picked by index, so their order matters. Settings, Save and Load are
 * judged by what they hand the next game and by the three records of the SLevels store, which hold
 * the level, fireballs and balls as text, in that order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.util.ExtendedRecordListener;
import org.microemu.util.MemoryRecordStoreManager;

public class MenuTest extends EmulatorTest {
    @Test
    public void startShowsTheMenu() {
        // Other tests select by these indexes: 0 New Game, 1 Load Game, 2 Settings, 3 Help, 4
        // Exit.
        String[] items = { "New Game", "Load Game", "Settings", "Help", "Exit" };
        assertEquals(items.length, this.menu.size());
        for (int i = 0; i < items.length; ++i)
            assertEquals(items[i], this.menu.getString(i));
    }

    @Test
    public void helpShowsItsTextAndBackReturnsToTheMenu() throws Exception {
        SHelp help = (SHelp) this.select(this.menu, 3);
        assertTrue(((StringItem) help.get(0)).getText().startsWith("Knock off the bricks"));
        this.press(help, Command.BACK);
        assertTrue(this.next(help) instanceof SMenu);
    }

    @Test
    public void settingsKeepTheVolumeForTheNextGame() throws Exception {
        SSettings settings = (SSettings) this.select(this.menu, 2);
        Gauge gauge = (Gauge) settings.get(0);
        // The volume starts at 2; OK stores the new value on the MIDlet, and the next New Game's
        // canvas picks it up.
        assertEquals(2, gauge.getValue());
        gauge.setValue(5);
        this.press(settings, Command.OK);
        assertEquals(5, this.game.audioLevel);
        SMenu menu = (SMenu) this.next(settings);
        assertEquals(5, ((SCanvas) this.select(menu, 0)).audioLevel);
    }

    @Test
    public void saveWritesTheGameAndKeepsAHigherStoredLevel() throws Exception {
        // Back from a game asks to save, and Cancel returns to the menu without creating the
        // store, which openRecordStore with false then reports by throwing.
        SCanvas canvas = (SCanvas) this.select(this.menu, 0);
        this.press(canvas, Command.BACK);
        SSave save = (SSave) this.next(canvas);
        this.press(save, Command.CANCEL);
        SMenu menu = (SMenu) this.next(save);
        try {
            RecordStore.openRecordStore("SLevels", false);
            fail("No wrote a store");
        }
        catch (RecordStoreNotFoundException e) {
        }

        // Starts level 4 with 5 fireballs and 2 balls directly, so the saved records can be
        // checked against those values.
        this.game.displayGame(4, 5, 2);
        canvas = (SCanvas) this.next(menu);
        this.press(canvas, Command.BACK);
        save = (SSave) this.next(canvas);
        assertEquals("Save Game?", save.getString());
        this.press(save, Command.OK);
        menu = (SMenu) this.next(save);
        assertRecords("4", "5", "2");

        // Saving a lower level keeps the stored level 4 but takes the fireballs and balls of the
        // game being saved.
        this.game.displayGame(2, 1, 1);
        canvas = (SCanvas) this.next(menu);
        this.press(canvas, Command.BACK);
        save = (SSave) this.next(canvas);
        this.press(save, Command.OK);
        menu = (SMenu) this.next(save);
        assertRecords("4", "1", "1");

        // A store that fails to write keeps the alert, and Yes writes the kept level again.
        this.game.displayGame(3, 2, 2);
        canvas = (SCanvas) this.next(menu);
        this.press(canvas, Command.BACK);
        save = (SSave) this.next(canvas);
        MemoryRecordStoreManager manager = (MemoryRecordStoreManager) MIDletBridge.getMicroEmulator().getRecordStoreManager();
        // The listener throws on every record add, so the next save fails inside the store.
        manager.setRecordListener(new ExtendedRecordListener() {
            public void recordEvent(int type, long timestamp, RecordStore recordStore, int recordId) {
                if (type == RECORD_ADD)
                    throw new IllegalStateException("full");
            }
            public void recordStoreEvent(int type, long timestamp, String recordStoreName) {}
            public void recordAdded(RecordStore recordStore, int recordId) {}
            public void recordChanged(RecordStore recordStore, int recordId) {}
            public void recordDeleted(RecordStore recordStore, int recordId) {}
        });
        this.press(save, Command.OK);
        assertEquals("Save failed. Try again?", save.getString());
        // With the listener gone, a second OK writes: the level stays 4, above the game's 3, and
        // its 2 fireballs and 2 balls are stored.
        manager.setRecordListener(null);
        this.press(save, Command.OK);
        this.next(save);
        assertRecords("4", "2", "2");
    }

    @Test
    public void loadListsLevelsUpToTheSavedOneAndStartsTheChosenLevel() throws Exception {
        // With no store yet, Load lists a single entry.
        SLoad load = (SLoad) this.select(this.menu, 1);
        assertEquals(1, load.size());
        this.press(load, Command.BACK);
        SMenu menu = (SMenu) this.next(load);

        store("4", "5", "2");
        load = (SLoad) this.select(menu, 1);
        // A saved level 4 lists levels 1 to 4; entry 2 starts level 3 with the saved 5 fireballs
        // and 2 balls.
        assertEquals(4, load.size());
        assertEquals("Level 4", load.getString(3));
        SCanvas canvas = (SCanvas) this.select(load, 2);
        assertGame(3, 5, 2, canvas);
    }

    @Test
    public void loadListsAtMostTwelveLevels() throws Exception {
        // A saved level 20 still lists only twelve entries.
        store("20", "0", "3");
        assertEquals(12, ((SLoad) this.select(this.menu, 1)).size());
    }

    @Test
    public void aDamagedSaveLoadsAsANewGame() throws Exception {
        // Fireballs that do not parse as a number make the save count as absent: one entry, which
        // starts level 1 with 0 fireballs and 3 balls.
        store("4", "five", "2");
        SLoad load = (SLoad) this.select(this.menu, 1);
        assertEquals(1, load.size());
        SCanvas canvas = (SCanvas) this.select(load, 0);
        assertGame(1, 0, 3, canvas);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // Exit opens no new screen, so the select key is sent directly and the loop polls for up
        // to 5 seconds until the emulator no longer runs this MIDlet.
        this.menu.setSelectedIndex(4, true);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(SELECT_KEY);
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == this.game; ++i)
            Thread.sleep(10);
        assertNotSame(this.game, MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Adds the values in order, so a fresh store gives them record ids 1, 2 and 3, as
     * assertRecords reads them.
     */
    private static void store(String level, String fireballs, String balls) throws Exception {
        RecordStore recordStore = RecordStore.openRecordStore("SLevels", true);
        String[] values = { level, fireballs, balls };
        for (int i = 0; i < values.length; ++i)
            recordStore.addRecord(values[i].getBytes(), 0, values[i].length());
        recordStore.closeRecordStore();
    }

    /**
     * Opening with false throws if no save was written, which fails the test.
     */
    private static void assertRecords(String level, String fireballs, String balls) throws Exception {
        RecordStore recordStore = RecordStore.openRecordStore("SLevels", false);
        assertEquals(level, new String(recordStore.getRecord(1)));
        assertEquals(fireballs, new String(recordStore.getRecord(2)));
        assertEquals(balls, new String(recordStore.getRecord(3)));
        recordStore.closeRecordStore();
    }
}
