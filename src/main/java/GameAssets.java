/*
 * Holds the game's shared static data and menu state: three per-round placement tables of fifteen
 * rows each, a table of frame rectangles, soft-key labels and tab codes, cheat key sequences
 * and help page text. Static fields get their values in textual order when the class is first
 * used. So the font is measured before the tab buffer is sized, and the static block at the end
 * builds menuRenderer and mainMenu last. PauseScreen and TitleScreen read and write the mutable
 * fields here, such as rightTab, leftTab, bestLevel and cheatEnabled, as state
 * shared between screens.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameAssets {

	
	
	/*
	Per round: an entry count, then x, y and a flag for each entry
	*/
	
	public static final int[][] tunnelMaps = {
	
		{ 4, 2, 3, 1, 12, 11, 1, 12, 3, 0, 2, 13, 0, 0, 0, 0, 0, 0, 0 }, { 5, 2, 11, 1, 8, 11, 0, 14, 5, 0, 14, 13, 0, 2, 7, 0, 0, 0, 0 }, { 5, 10,
				5, 1, 8, 11, 1, 12, 15, 0, 14, 3, 0, 2, 7, 0, 0, 0, 0 }, { 5, 16, 9, 1, 10, 5, 1, 4, 5, 0, 4, 13, 0, 10, 15, 0, 0, 0, 0 }, { 6, 8, 5, 1,
				14, 7, 1, 12, 3, 1, 2, 11, 0, 2, 5, 0, 14, 13, 0 }, { 5, 2, 7, 1, 12, 11, 0, 2, 5, 0, 2, 11, 0, 8, 13, 0, 0, 0, 0 }, { 4, 6, 3, 1, 12,
				5, 0, 12, 13, 0, 2, 11, 0, 0, 0, 0, 0, 0, 0 }, { 6, 10, 5, 1, 2, 11, 1, 6, 15, 0, 2, 5, 0, 12, 5, 0, 12, 13, 0 }, { 6, 6, 5, 1, 18, 7,
				1, 14, 13, 0, 12, 7, 0, 2, 13, 0, 8, 11, 0 }, { 6, 16, 3, 1, 12, 7, 1, 4, 7, 1, 12, 13, 0, 4, 13, 0, 10, 5, 0 }, { 5, 18, 7, 1, 12, 5,
				1, 2, 11, 1, 4, 5, 0, 2, 7, 0, 0, 0, 0 }, { 5, 18, 5, 1, 12, 13, 0, 10, 7, 0, 6, 13, 0, 2, 5, 0, 0, 0, 0 }, { 5, 16, 7, 1, 4, 7, 1,
				12, 5, 0, 8, 13, 0, 14, 15, 0, 0, 0, 0 }, { 5, 4, 5, 1, 18, 5, 1, 12, 11, 0, 10, 5, 0, 4, 13, 0, 0, 0, 0 }, { 6, 10, 11, 1, 8, 5, 1,
				8, 11, 1, 14, 3, 0, 12, 7, 0, 2, 9, 0 }

	};
	
	/**
	 * Uses the same count-then-x, y, flag layout as tunnelMaps but with room for eight entries, so
	 * each row is 25 ints (1 + 8 × 3). Row 0 starts with 4, so its entries are (2,3,0), (16,3,0),
	 * (12,15,0) and (4,13,1), and the last twelve values are zero padding. Here flag-0 entries
	 * come first in every row, the reverse of tunnelMaps, where flag-1 entries lead.
	 */
	public static final int[][] enemyMaps = {
	
		{ 4, 2, 3, 0, 16, 3, 0, 12, 15, 0, 4, 13, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 5, 10, 11, 0, 2, 7, 0, 2, 13, 0, 16, 5, 1, 16, 13, 1, 0,
				0, 0, 0, 0, 0, 0, 0, 0 }, { 5, 10, 5, 0, 2, 7, 0, 8, 13, 0, 16, 3, 1, 12, 15, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 5, 4, 5, 0, 12, 15,
				0, 10, 5, 0, 16, 9, 1, 6, 13, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 6, 12, 5, 0, 6, 5, 0, 2, 5, 0, 16, 13, 1, 14, 9, 1, 4, 11, 1, 0, 0, 0,
				0, 0, 0 }, { 6, 6, 5, 0, 4, 5, 0, 2, 7, 1, 14, 11, 1, 2, 11, 1, 8, 13, 1, 0, 0, 0, 0, 0, 0 }, { 7, 8, 3, 0, 14, 5, 0, 8, 5, 0, 2, 11,
				0, 16, 5, 1, 6, 11, 1, 14, 13, 1, 0, 0, 0 }, { 7, 8, 5, 0, 8, 3, 0, 14, 5, 0, 8, 15, 0, 14, 13, 1, 2, 13, 1, 2, 5, 1, 0, 0, 0 }, {
				8, 18, 7, 0, 6, 5, 0, 12, 7, 0, 14, 7, 0, 2, 13, 1, 4, 13, 1, 8, 11, 1, 16, 13, 1 }, { 8, 16, 3, 0, 12, 5, 0, 14, 13, 0, 16, 5, 0,
				14, 5, 1, 4, 7, 1, 12, 7, 1, 6, 13, 1 }, { 8, 2, 7, 0, 4, 7, 0, 12, 7, 0, 6, 5, 0, 4, 5, 1, 18, 7, 1, 2, 13, 1, 12, 5, 1 }, { 8, 18,
				7, 0, 6, 5, 0, 12, 7, 0, 14, 7, 0, 14, 13, 1, 16, 13, 1, 8, 13, 1, 4, 5, 1 }, { 8, 14, 5, 0, 16, 5, 0, 16, 7, 0, 4, 7, 0, 14, 15, 1,
				10, 13, 1, 16, 15, 1, 12, 13, 1 }, { 8, 18, 7, 0, 4, 7, 0, 12, 5, 0, 14, 5, 0, 12, 11, 1, 4, 5, 1, 6, 13, 1, 8, 13, 1 }, { 8, 8, 5, 0,
				8, 3, 0, 16, 3, 0, 12, 7, 0, 2, 9, 1, 4, 9, 1, 8, 13, 1, 10, 13, 1 }

	};
	
	/**
	 * Rows are 11 ints: a first value of 3 to 5 that matches the number of filled value pairs
	 * after it, then five pairs with unused ones left as zeros. Row 0 has 3 and pairs (6,5),
	 * (14,11), (4,9), followed by two zero pairs. Unlike the other two tables, there is no third
	 * value per entry.
	 */
	public static final int[][] rockMaps = {
	
		{ 3, 6, 5, 14, 11, 4, 9, 0, 0, 0, 0 }, { 4, 2, 3, 12, 5, 18, 11, 6, 13, 0, 0 }, { 4, 2, 3, 16, 7, 4, 11, 18, 13, 0, 0 }, { 5, 2, 5, 16, 5,
				18, 13, 4, 11, 14, 3 }, { 5, 12, 1, 18, 3, 2, 7, 8, 13, 14, 15 }, { 4, 8, 11, 10, 3, 14, 7, 2, 13, 0, 0 }, { 4, 12, 3, 2, 7, 18, 7,
				16, 15, 0, 0 }, { 4, 18, 7, 8, 11, 4, 7, 10, 13, 0, 0 }, { 5, 16, 3, 10, 3, 14, 9, 2, 9, 8, 13 }, { 4, 6, 5, 16, 9, 10, 13, 2, 9, 0,
				0 }, { 4, 2, 5, 14, 5, 8, 13, 16, 13, 0, 0 }, { 4, 12, 5, 2, 11, 14, 9, 12, 15, 0, 0 }, { 4, 2, 5, 12, 15, 2, 13, 12, 3, 0, 0 }, {
				4, 14, 7, 2, 11, 2, 5, 12, 13, 0, 0 }, { 4, 0, 7, 4, 13, 12, 3, 12, 11, 0, 0 }

	};
	
	//x, y, width and height of each frame
	public static final int[] frameTable = {
	
		0, 0, 118, 36, 0, 50, 70, 8, 0, 0, 12, 12, 0, 12, 12, 12, 0, 24, 12, 12, 0, 36, 12, 12, 0, 48, 12, 12, 0, 60, 12, 12, 0, 72, 12, 12, 0, 84,
				12, 12, 0, 96, 12, 12, 0, 108, 12, 12, 0, 120, 12, 12, 0, 132, 12, 12, 0, 144, 12, 12, 0, 156, 12, 12, 0, 168, 12, 12, 12, 0, 12, 12,
				12, 12, 12, 12, 12, 24, 12, 12, 12, 36, 12, 12, 12, 48, 12, 12, 12, 60, 12, 12, 12, 72, 12, 12, 12, 84, 12, 12, 12, 96, 12, 12, 12,
				108, 12, 12, 12, 120, 12, 12, 12, 132, 12, 12, 12, 144, 12, 12, 12, 156, 12, 12, 12, 168, 12, 12, 24, 0, 12, 12, 24, 12, 12, 12, 24,
				24, 12, 12, 24, 36, 12, 12, 24, 48, 12, 12, 24, 60, 12, 12, 24, 72, 12, 12, 24, 84, 12, 12, 24, 96, 12, 12, 24, 108, 12, 12, 24, 120,
				12, 12, 24, 132, 12, 12, 24, 144, 12, 12, 24, 156, 12, 12, 24, 168, 12, 12, 36, 0, 12, 12, 36, 12, 12, 12, 36, 24, 12, 12, 36, 36,
				12, 12, 36, 48, 12, 12, 36, 60, 12, 12, 36, 72, 12, 12, 36, 84, 12, 12, 36, 96, 12, 12, 36, 108, 12, 12, 36, 120, 12, 12, 0, 0, 12,
				12, 36, 132, 12, 12, 36, 144, 12, 12, 36, 156, 12, 12, 36, 168, 12, 12, 48, 0, 15, 13, 48, 18, 16, 15, 48, 36, 18, 15, 48, 54, 12,
				12, 48, 66, 12, 12, 48, 78, 12, 12, 48, 90, 12, 12, 49, 102, 17, 13, 48, 120, 18, 15, 48, 138, 18, 15, 48, 156, 12, 12, 48, 168, 12,
				12, 66, 0, 12, 12, 66, 12, 12, 12, 66, 24, 12, 12, 66, 36, 12, 12, 66, 48, 12, 12, 66, 60, 12, 12, 66, 72, 15, 14, 66, 90, 15, 16,
				66, 108, 18, 17, 66, 126, 12, 12, 66, 138, 12, 12, 66, 150, 12, 12, 66, 162, 12, 12, 66, 174, 12, 12, 84, 0, 12, 12, 84, 12, 18, 14,
				84, 30, 18, 16, 84, 48, 18, 17, 84, 66, 12, 12, 84, 78, 12, 12, 84, 90, 12, 11, 84, 102, 24, 12, 84, 114, 36, 12, 84, 126, 12, 11,
				84, 138, 24, 12, 84, 150, 36, 12, 84, 162, 22, 7, 120, 162, 7, 7, 127, 162, 7, 7, 134, 162, 7, 7, 141, 162, 7, 7, 148, 162, 7, 7, 155,
				162, 7, 7, 162, 162, 7, 7, 169, 162, 7, 7, 176, 162, 7, 7, 183, 162, 7, 7, 156, 0, 24, 6, 156, 0, 24, 8, 156, 0, 24, 8, 84, 172, 29, 7,
				84, 179, 50, 7, 147, 3, 7, 9, 147, 19, 9, 13, 147, 37, 9, 13, 144, 48, 8, 8, 144, 58, 8, 8, 144, 66, 12, 4, 144, 72, 4, 12, 144, 84,
				12, 4, 144, 90, 4, 12, 144, 102, 12, 4, 144, 108, 4, 12, 144, 120, 12, 4, 145, 126, 4, 12, 144, 144, 40, 8, 70, 50, 89, 7, 0, 36, 14,
				14, 14, 36, 12, 14, 28, 36, 14, 14, 42, 36, 14, 14, 56, 36, 14, 14, 71, 36, 14, 14, 85, 36, 14, 14, 99, 36, 14, 14, 114, 36, 14, 14,
				128, 36, 14, 14, 131, 60, 13, 8 };
	
	//=====================MENU=====================================
	
	public static TextRenderer menuRenderer;
	/**
	 * Read from GameScreen.saveData.level while this class initialises, so GameScreen.saveData must
	 * already be set before any GameAssets field is first touched. TitleScreen's cheat 0 later
	 * overwrites it with 255.
	 */
	public static short bestLevel = (short) GameScreen.saveData.level;
	public static int leftSoftKey = -6, rightSoftKey = -7;
	public static String[] menuLabels = { "MENU", "SELECT", "BACK", "RESUME", "PAUSE", "YES", "NO", " " };
	/**
	 * The codes run from tabMenu = 0 to tabBlank = 7, one for each menuLabels entry by
	 * position. GameScreen.drawTabs takes two of them, and the screens compare rightTab and
	 * leftTab against them.
	 */
	public static byte tabMenu = 0, tabSelect = 1, tabBack = 2, tabResume = 3, tabPause = 4, tabYes = 5, tabNo = 6,
			tabBlank = 7;
	
	/**
	 * Extra pixels added below the font height for the tab strip; both screens use the same sum
	 * when clipping to that strip.
	 */
	static int padding = 6;
	/**
	 * Both start at -1, which equals no tab code, so the tab-dependent branches in
	 * PauseScreen and TitleScreen cannot fire until something assigns these.
	 */
	public static int rightTab = -1, leftTab = -1;
	public static Font menuFont = TextRenderer.getFont((byte) -2);
	/**
	 * Declared after menuFont because its height comes from menuFont.getHeight(). It is 128 pixels
	 * wide, the full width the screens clip to, and both screens draw it at y 114.
	 */
	public static Image menuBuffer = Image.createImage(128, menuFont.getHeight() + padding);
	/**
	 * Fetched once, so every draw into menuBuffer goes through this one Graphics.
	 */
	public static Graphics menuGraphics = menuBuffer.getGraphics();
	public static Menu mainMenu;
	public static Menu rootScreen;
	//key sequences that unlock the matching entries of cheatLabels
	public static final int[][] cheatCodes = { { 2, 8, 128 }, { 2, 2, 2 }, { 512, 128, 2 } };
	public static final String[] cheatLabels = { "Cheat: Level", "Version: 1.0.0", "High Score Reset" };
	/**
	 * Sized from cheatLabels, so it holds three flags that stay false until
	 * TitleScreen.activateCheat sets one; index i matches cheatCodes[i] and cheatLabels[i].
	 */
	public static boolean[] cheatEnabled = new boolean[GameAssets.cheatLabels.length];
	/**
	 * Each page is a title string followed by body lines. PauseScreen hands a whole page to
	 * ScrollText, choosing page n for command 29 + n, so command 29 opens the introduction and 34
	 * the about page.
	 */
	public static final String[][] helpPages = {
			//introduction
			{ "Introduction", "",
					"Dig Dug is digging for Pookas and Fygars. Inflate your enemies with your pump until they pop! Or squish them with falling rocks. Who said landscaping was easy?",
					"" },
			//goal
			{ "Goal", "",
					"Dig tunnels underground and use your trusty pump to inflate and blow up the enemies, or drop rocks on them.",
					"Pass each round by destroying all the monsters.", "" },
			//rules and scoring
			{ "Rules and Scoring", "", "Dig Dug:",
					"  The white-suited character that you control. Dig tunnels and destroy the monsters by using rocks and your pump.",
					"Pooka:", "  Red ball-like monster with the yellow goggles. It keeps chasing after Dig Dug.", "Fygar:",
					"  The green dragon-like monster. When its wings glow, it will blow fire. This fire can kill Dig Dug, but it blows only horizontally.",
					"Rocks:",
					"  These rocks will dislodge if you dig a tunnel right beneath, and can squash the monsters. Be careful - you can get squashed also!",
					"Flowers:",
					"  The flowers will blossom on top of the screen. These flowers display the round number.",
					"Vegetables:",
					"  Vegetables will appear at the center of the screen if you dislodge two rocks. Vegetables differ on each round, and they give you bonus points.",
					" " },
			//gameplay
			{ "Gameplay", "", "Movement:",
					"  Press the Navigation Keys, or press 2(Up), 4(Left), 6(Right), 8(Down). Dig Dug will walk or dig in the direction you press.",
					"Harpoon and Pump:",
					"  Throw the harpoon by pressing the Send Key or the [5] key. When the harpoon has hit the monster, you can pump and inflate the monster by pressing the Send Key or the [5] key many times. To pull out the harpoon from the monster, press the Navigation Key.",
					"Pause / Resume:",
					"  Press the PAUSE / RESUME Soft Key to pause and resume gameplay.",
					"Sound:",
					"  Press the [*] key to toggle ON/OFF.",
					"Vibrate:",
					"  Press the [#] key to toggle ON/OFF.", " " },
			//hints and tips
			{ "Hints and Tips", "", "Watch out for the green monster Fygar's fire breath!",
					"Lure monsters into deeper zones to score more points.", "Drop two rocks on each level to make a bonus vegetable appear.",
					" ", "Visit www.arcadeworks.example for hints and tips!" },
			//about
			{
					"About",
					"",
					"For more information about this game, our other games, or legal information please go to www.arcadeworks.example.",
					"Dig Dug " + (char) 0x00ae + " " + (char) 0x00a9 + " 1982, 2005 Arcade Works, All Rights Reserved",
					"Version - 1.0.0", " " } };
	
	//=================FONTS=======================
	private static final String[] fontPaths = { "/font_5x8.png", "/font_5x8highlight.png" };
	
	static {
		// Index i is loaded from fontPaths[i], and the array goes to TextRenderer in that order.
		Image[] fonts = new Image[fontPaths.length];
		for (int i = 0; i < fontPaths.length; i++) {
			try {
				// A path that fails to load is caught and ignored, leaving that slot null in the
				// array passed to TextRenderer.
				fonts[i] = Image.createImage(fontPaths[i]);
			} catch (Exception e) {
			}
		}
		
		// This block runs after every field above is set, so menuRenderer is null until here;
		// mainMenu is then built from it with MenuData.mainMenu and type 0.
		menuRenderer = new TextRenderer(fonts);
		mainMenu = new MenuScreen("MAIN MENU", menuRenderer, MenuData.mainMenu, (byte) 0);
	}
	
	/**
	 * Skips index 1. For example, entering only the cheatCodes[1] sequence sets cheatEnabled[1]
	 * but still returns false, while completing cheatCodes[0] or cheatCodes[2] makes it return
	 * true.
	 */
	public static final boolean anyCheatEnabled() {
		for (int i = 0; i < cheatEnabled.length; i++) {
			if (i != 1 && cheatEnabled[i]) {
				return true;
			}
		}
		return false;
	}
}
