/*
 * Drives the real game from the title screen through its menus. It checks the tab labels, row and
 * level wrapping, the sound and vibration switches and their saving, help wrapping and scrolling,
 * the high score, and the record store's defaults and failure. One running MIDlet and its static
 * state serve every test in the class, so each test starts and ends on the title.
 */
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenusTest
{

	@Before
	public void toTitle() throws Exception
	{
		Game.start(null);
	}

	@After
	public void backToTitle() throws Exception
	{
		// Each RSK backs out one menu level, so up to five presses leave any nested menu a test
		// opened.
		for(int back = 0; back < 5 && Digdug.game.state instanceof PauseScreen; back++)
		{
			Game.press(Game.RSK);
		}
		if(Digdug.game.state instanceof GameplayScreen)
		{
			// For a test left in a round, this opens the pause menu (type 1), moves UP one row
			// with wrapping, picks that row with FIRE and then presses the left tab.
			Game.press(Game.LSK);
			Game.waitFor("the pause menu", () -> Game.menu().getType() == 1);
			Game.press(Game.UP);
			Game.press(Game.FIRE);
			Game.press(Game.LSK);
		}
		Game.waitFor("the title screen", () -> Digdug.game.state instanceof TitleScreen);
	}

	@Test
	public void startEndsOnTheTitleWithTheMenuTab() throws Exception
	{
		assertTrue(GameScreen.titleSheet != null && GameScreen.spriteSheet != null && GameScreen.copyrightImage != null);
		assertTrue(Digdug.game.logoImage != null && Digdug.game.panelImage != null);
		assertEquals(GameAssets.tabMenu, GameAssets.leftTab);
		assertEquals("MENU", GameAssets.menuLabels[GameAssets.leftTab]);
	}

	@Test
	public void mainMenuOpensMovesWithWrappingAndGoesBack() throws Exception
	{
		Game.press(Game.LSK);
		Game.waitFor("the main menu", () -> Digdug.game.state instanceof PauseScreen);
		Menu menu = Game.menu();
		assertEquals("MAIN MENU", menu.label);
		assertEquals("SELECT", GameAssets.menuLabels[GameAssets.leftTab]);
		assertEquals("BACK", GameAssets.menuLabels[GameAssets.rightTab]);

		int row = menu.getSelectedRow();
		Game.press(Game.DOWN);
		assertEquals((row + 1) % 5, menu.getSelectedRow());
		// The menu has five wrapping rows. From row 0, DOWN gives 1, and the two UP presses go 1,
		// 0, then wrap to 4, the QUIT row. Any start gives the same result, so the next DOWN wraps
		// to NEW GAME.
		for(int i = 0; i <= (row + 1) % 5; i++)
			Game.press(Game.UP);
		assertEquals("QUIT", menu.getSelectedItem().getLabel());
		Game.press(Game.DOWN);
		assertEquals("NEW GAME", menu.getSelectedItem().getLabel());

		Game.press(Game.RSK);
		Game.waitFor("the title screen", () -> Digdug.game.state instanceof TitleScreen);
		assertEquals(GameAssets.tabMenu, GameAssets.leftTab);
	}

	@Test
	public void newGamePlaysTheLevelPickedUpToTheBestReached() throws Exception
	{
		short best = GameAssets.bestLevel;
		// bestLevel is static and outlives the test, so the finally block restores it.
		GameAssets.bestLevel = 3;
		try
		{
			Game.press(Game.FIRE);
			Game.waitFor("the main menu", () -> Digdug.game.state instanceof PauseScreen);
			Game.choose("NEW GAME");
			Game.waitFor("the new game menu", () -> Game.menu().getType() == 12);
			Menu menu = Game.menu();
			assertEquals("PLAY", menu.getItem(0).getLabel());
			assertEquals("LEVEL        <1>", menu.getItem(1).getLabel());

			Game.press(Game.DOWN);
			// Levels run from 1 to the best and wrap both ways: LEFT from 1 gives 3, RIGHT from 3
			// gives 1, and FIRE on the row steps up to 2.
			Game.press(Game.LEFT);
			assertEquals("LEVEL        <3>", menu.getItem(1).getLabel());
			Game.press(Game.RIGHT);
			assertEquals("LEVEL        <1>", menu.getItem(1).getLabel());
			Game.press(Game.FIRE);
			assertEquals("LEVEL        <2>", menu.getItem(1).getLabel());
			// Picking a level starts nothing; gameState[40] stays 1 until PLAY.
			assertEquals(1, GameplayScreen.gameState[40]);

			Game.press(Game.UP);
			Game.press(Game.LSK);
			Game.waitFor("round 2", () -> Digdug.game.state instanceof GameplayScreen && GameplayScreen.gameState[40] == 2);
			assertEquals(3, GameplayScreen.mode);
		}
		finally
		{
			GameAssets.bestLevel = best;
		}
	}

	@Test
	public void optionsSwitchSoundAndVibrationAndSaveThem() throws Exception
	{
		Game.press(Game.LSK);
		Game.waitFor("the main menu", () -> Digdug.game.state instanceof PauseScreen);
		Game.choose("OPTIONS");
		Game.waitFor("the options menu", () -> Game.menu().getType() == 2);
		Menu menu = Game.menu();
		boolean sound = GameScreen.saveData.sound, vibration = GameScreen.saveData.vibration;

		// RIGHT on the first row flips sound, and FIRE on the second flips vibration; the label
		// shows the new setting.
		Game.press(Game.RIGHT);
		assertEquals(!sound, GameScreen.saveData.sound);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(!vibration, GameScreen.saveData.vibration);
		assertEquals(vibration ? "VIBRATION (+) <OFF>" : "VIBRATION (+)  <ON>", menu.getSelectedItem().getLabel());

		// The star and hash keys work from any row; here they undo both flips.
		Game.press('*');
		assertEquals(sound, GameScreen.saveData.sound);
		assertEquals(sound ? "SOUND  (*)  <ON>" : "SOUND  (*) <OFF>", menu.getItem(0).getLabel());
		Game.press('#');
		assertEquals(vibration, GameScreen.saveData.vibration);

		// This last star press leaves sound flipped, and a fresh SaveData shows that both settings
		// were stored.
		Game.press('*');
		SaveData next = new SaveData();
		assertEquals(!sound, next.sound);
		assertEquals(vibration, next.vibration);
	}

	@Test
	public void helpPagesOpenScrollWithinBoundsAndGoBack() throws Exception
	{
		// A NUMBER KEY PRESSED AND RELEASED ON THE TITLE MUST NOT STAY HELD ON THE PAGES
		Game.press('7');
		Game.press(Game.LSK);
		Game.waitFor("the main menu", () -> Digdug.game.state instanceof PauseScreen);
		Game.choose("HELP");
		Game.waitFor("the help menu", () -> Game.menu().getType() == 4);
		Menu help = Game.menu();

		for(int page = 0; page < 6; page++)
		{
			Game.press(Game.FIRE);
			// Each row opens a ScrollText whose first line is the page heading indented by three
			// spaces. RSK returns to the very same help Menu.
			Game.waitFor("a help page", () -> Game.menu() instanceof ScrollText);
			String[] lines = (String[]) Game.field(Game.menu(), "lines");
			assertEquals("   " + GameAssets.helpPages[page][0], lines[0]);
			assertEquals("BACK", GameAssets.menuLabels[GameAssets.rightTab]);
			Game.press(Game.RSK);
			Game.waitFor("the help menu", () -> Game.menu() == help);
			Game.press(Game.DOWN);
		}

		// THE RULES PAGE IS LONGER THAN THE SCREEN: DOWN STOPS AT THE END, UP AT THE TOP
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.waitFor("the rules page", () -> Game.menu() instanceof ScrollText);
		ScrollText page = (ScrollText) Game.menu();
		// Waits for a positive maxScroll, set by painting, before reading the end.
		Game.waitFor("the first paint", () -> ((Short) Game.field(page, "maxScroll")) > 0);
		short end = (Short) Game.field(page, "maxScroll");
		// DOWN held well past the end must clamp scrollTop at maxScroll. A short UP moves it back,
		// and a long UP clamps it at 0.
		Game.hold(Game.DOWN, 3000);
		assertEquals(end, Game.field(page, "scrollTop"));
		Game.hold(Game.UP, 300);
		assertTrue((Short) Game.field(page, "scrollTop") < end);
		Game.hold(Game.UP, 3000);
		assertEquals((short) 0, Game.field(page, "scrollTop"));
	}

	@Test
	public void helpTextIsWrappedToTheScreenWithNoWordLost() throws Exception
	{
		Font font = TextRenderer.getFont((byte) -2);
		for(int page = 0; page < GameAssets.helpPages.length; page++)
		{
			String[] lines = (String[]) Game.field(new ScrollText(GameAssets.helpPages[page], GameAssets.menuRenderer), "lines");
			String text = "", wrapped = "";
			for(int i = 0; i < GameAssets.helpPages[page].length; i++)
				text += GameAssets.helpPages[page][i];
			for(int i = 0; i < lines.length; i++)
			{
				String line = lines[i].trim();
				// A PERIOD AT THE BREAK STAYS ON THE LINE
				String fitted = line.endsWith(".") ? line.substring(0, line.length() - 1) : line;
				// Each line must fit 98 pixels unless it has no space to break at; a trailing
				// period is left out of the width.
				assertTrue(line, font.stringWidth(fitted) <= 98 || fitted.indexOf(' ') == -1);
				wrapped += line;
			}
			// With all whitespace removed, the joined lines equal the paragraphs, so no word is
			// lost or moved. Having more lines than paragraphs shows that wrapping took place.
			assertEquals(text.replaceAll("\\s", ""), wrapped.replaceAll("\\s", ""));
			assertTrue(lines.length > GameAssets.helpPages[page].length);
		}
	}

	/**
	 * The timeout turns a wrap that never gets past the long word into a failure rather than a
	 * hang.
	 */
	@Test(timeout = 20000)
	public void markedParagraphsWrapPastALongIndentedWordAndCenterWithoutTheMarker() throws Exception
	{
		String word = "Pneumonoultramicroscopicsilicovolcanoconiosis";
		String[] lines = (String[]) Game.field(new ScrollText(new String[] {"%INDENT%" + word + " dust", "%INDENT%" + word}, GameAssets.menuRenderer), "lines");
		// The markers are dropped. The too-wide word takes a line alone, dust goes to the next
		// line, and the second paragraph starts a third line.
		assertEquals(3, lines.length);
		assertEquals(word, lines[0].trim());
		assertEquals("dust", lines[1].trim());
		assertEquals(word, lines[2].trim());

		// ONLY THE TEXT IS DRAWN, IN THE MIDDLE OF THE PAGE
		Image image = Image.createImage(128, 114);
		new ScrollText(new String[] {"%CENTER%About"}, GameAssets.menuRenderer).paint(image.getGraphics());
		int left = 128, right = -1;
		int[] row = new int[128];
		for(int y = 0; y < 114; y++)
		{
			image.getRGB(row, 0, 128, 0, y, 128, 1);
			for(int x = 0; x < 128; x++)
			{
				// Any pixel not of this one colour counts as drawn.
				if((row[x] & 0xFFFFFF) != 0x920000)
				{
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		// A span narrower than About in the default font shows that no marker is drawn. left +
		// right + 1 near 128 means the text is centred; for example, left 50 and right 77 give
		// 128.
		assertTrue(right - left < Font.getDefaultFont().stringWidth("About"));
		assertTrue(Math.abs(left + right + 1 - 128) <= 2);
	}

	@Test
	public void cheatKeysDoNothingWithoutTheDescriptorProperty() throws Exception
	{
		Game.press('1');
		Game.press('3');
		Game.press('7');
		assertFalse(GameAssets.anyCheatEnabled());
	}

	@Test
	public void highScoreShowsTheSavedScore() throws Exception
	{
		Game.press(Game.LSK);
		Game.waitFor("the main menu", () -> Digdug.game.state instanceof PauseScreen);
		Game.choose("HIGH SCORE");
		Game.waitFor("the high score", () -> Game.menu().getType() == 14);
		assertEquals(String.valueOf(GameScreen.saveData.score), Game.menu().getItem(0).getLabel());
		assertEquals("10000", Game.menu().getItem(0).getLabel());
	}

	@Test
	public void freshStoreHoldsTheDefaultRecordThatTheNextStartLoads() throws Exception
	{
		// Opening with false requires the store to exist already; it holds one record, which a new
		// SaveData loads.
		RecordStore store = RecordStore.openRecordStore("digdug", false);
		assertEquals(1, store.getNumRecords());
		SaveData next = new SaveData();
		assertEquals("saved_info", next.key);
		assertEquals(10000, next.score);
		assertEquals(1, next.level);
		assertFalse(next.sound);
		assertTrue(next.vibration);
	}

	@Test
	public void aStoreThatCannotBeOpenedLeavesTheDefaultsAndTheGameRunning() throws Exception
	{
		Common emulator = (Common) MIDletBridge.getMicroEmulator();
		RecordStoreManager real = emulator.getRecordStoreManager();
		// FULL STORAGE REFUSES TO OPEN THE STORE
		emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {RecordStoreManager.class},
			(proxy, method, args) -> {
				// Only openRecordStore fails; every other call reaches the real manager.
				if(method.getName().equals("openRecordStore"))
					throw new RecordStoreFullException();
				return method.invoke(real, args);
			}));
		try
		{
			// SaveData must keep its defaults, and save and release must not throw, with no store
			// open.
			SaveData data = new SaveData();
			assertEquals(10000, data.score);
			assertEquals(1, data.level);
			data.save();
			data.release();
		}
		finally
		{
			// The real manager is restored even if an assertion fails, so later tests in this JVM
			// keep the memory store.
			emulator.setRecordStoreManager(real);
		}
	}
}
