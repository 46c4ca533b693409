/*
 * Checks the keypad cheat codes, which work only with the properties in cheats.jad. Typed digit
 * sequences switch on entries of GameAssets.cheatEnabled. Each case then checks the effect on the
 * best level, the version label or the score, and whether option changes still reach the record
 * store.
 */
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CheatsTest
{

	@Before
	public void startWithCheatsOn() throws Exception
	{
		Game.start(CheatsTest.class.getResource("/cheats.jad").getPath());
		// The MIDlet starts once per JVM, so flags switched on by an earlier test stay set unless
		// they are cleared here.
		Arrays.fill(GameAssets.cheatEnabled, false);
	}

	private static void type(String keys) throws Exception
	{
		for(int i = 0; i < keys.length(); i++)
			Game.press(keys.charAt(i));
	}

	// TOGGLES SOUND FROM THE MAIN MENU AND SAYS WHETHER THE RECORD STORE TOOK IT
	private static boolean soundToggleIsSaved() throws Exception
	{
		Game.press(Game.LSK);
		Game.waitFor("the main menu", () -> Digdug.game.state instanceof PauseScreen);
		Game.press('*');
		// A fresh SaveData reads the store, so it matches the toggled in-memory value only if the
		// toggle was written.
		boolean saved = new SaveData().sound == GameScreen.saveData.sound;
		Game.press(Game.RSK);
		Game.waitFor("the title screen", () -> Digdug.game.state instanceof TitleScreen);
		return saved;
	}

	@Test
	public void cheatCodesUnlockLevelsShowTheVersionResetTheScoreAndStopSaving() throws Exception
	{
		type("137");
		assertTrue(GameAssets.cheatEnabled[0]);
		assertEquals(255, GameAssets.bestLevel);

		type("111");
		assertTrue(GameAssets.cheatEnabled[1]);
		assertEquals("Version: 1.0.0", GameAssets.cheatLabels[1]);
		TitleScreen.drawTitle(Image.createImage(128, 128).getGraphics());

		type("971");
		assertTrue(GameAssets.cheatEnabled[2]);
		// The score cheat changes only the in-memory record; the stored record keeps 10000.
		assertEquals(500, GameScreen.saveData.score);
		assertEquals(10000, new SaveData().score);

		assertFalse(soundToggleIsSaved());
	}

	@Test
	public void aKeyThatBreaksEveryCodeDropsTheOldestKeysAndKeepsAPrefix() throws Exception
	{
		// 1, 1 BEGINS THE VERSION CODE; 3 BREAKS IT, LEAVING 1, 3 OF THE LEVEL CODE
		type("113");
		Vector history = (Vector) Game.field(Digdug.game.state, "inputHistory");
		assertEquals(Arrays.asList(2, 8), history);
		type("7");
		assertTrue(GameAssets.cheatEnabled[0]);
		assertFalse(GameAssets.cheatEnabled[1]);
		// Completing a code also empties the history.
		assertTrue(history.isEmpty());
	}

	@Test
	public void theVersionCheatAloneLeavesSavingOn() throws Exception
	{
		type("111");
		assertTrue(GameAssets.cheatEnabled[1]);
		assertTrue(soundToggleIsSaved());
	}
}
