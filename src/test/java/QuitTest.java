/*
 * Walks the quit path: QUIT asks a question, RSK answers no and goes back to the main menu, and
 * LSK ends the MIDlet.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class QuitTest
{

	@Test
	public void quitAsksThenReleasesTheSavedDataAndEndsTheMidlet() throws Exception
	{
		Game.start(null);
		Game.press(Game.LSK);
		Game.waitFor("the main menu", () -> Digdug.game.state instanceof PauseScreen);
		Game.choose("QUIT");
		Game.waitFor("the question", () -> Digdug.game.state instanceof EndGameState);
		assertTrue("YES".equals(GameAssets.menuLabels[GameAssets.leftTab]) && "NO".equals(GameAssets.menuLabels[GameAssets.rightTab]));

		Game.press(Game.RSK);
		Game.waitFor("the main menu", () -> Digdug.game.state instanceof PauseScreen);
		Game.choose("QUIT");
		Game.waitFor("the question", () -> Digdug.game.state instanceof EndGameState);

		// The test opens its own handle first; when that handle throws RecordStoreNotOpenException
		// afterwards, it shows the game closed the store while quitting.
		RecordStore store = RecordStore.openRecordStore("digdug", false);
		Game.press(Game.LSK);
		Game.waitFor("the MIDlet to end", () -> Digdug.game.quitRequested);
		// Once quitRequested is set, running must be false.
		assertFalse(Digdug.game.running);
		try
		{
			store.getNumRecords();
			fail("the record store is still open");
		}
		catch(RecordStoreNotOpenException released) {}
	}
}
