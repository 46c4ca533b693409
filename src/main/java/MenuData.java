public final class MenuData
{

	// MAIN MENU OPTIONS
	public static final MenuItem[][] mainMenu = {{new MenuItem("NEW GAME", null, (short) 40, (short) 0, true)},
												 {new MenuItem("OPTIONS", null, (short) 4, (short) 0, true)},
												 {new MenuItem("HIGH SCORE", null, (short) 45, (short) 0, true)},
                                                 {new MenuItem("HELP", null, (short) 3, (short) 0, true)},
												 {new MenuItem("QUIT", null, (short) 17, (short) 0, true)}};

	// NEW GAME MENU, THE LEVEL ROW IS REPLACED AT RUNTIME
	private static MenuItem[][] playMenu = {{new MenuItem("PLAY", null, (short) 1, (short) 0, true)},
											{new MenuItem("LEVEL        <1>", null, (short) 18, (short) 39, true)}};

	// OPTIONS MENU OPTIONS
	private static final MenuItem[][] optionsMenu = {{new MenuItem("SOUND  (*)  <ON>", null, (short) 18, (short) 42, true),  new MenuItem("SOUND  (*) <OFF>", null, (short) 18, (short) 43, true)},
										   			 {new MenuItem("VIBRATION (+)  <ON>", null, (short) 18, (short) 22, true), new MenuItem("VIBRATION (+) <OFF>", null, (short) 18, (short) 21, true)}};

	// THE PAUSE MENU
	private static final MenuItem[][] pauseMenu = {{new MenuItem("RESUME", null, (short) 23, (short) 0, true)},
						   						   {new MenuItem("OPTIONS", null, (short) 4, (short) 0, true)},
						    					   {new MenuItem("HELP", null, (short) 3, (short) 0, true)},
                                                   {new MenuItem("END GAME", null, (short) 24, (short) 0, true)}};

	// THE HELP MENU
	private static final MenuItem[][] helpMenu = {{new MenuItem("INTRO", null, (short) 29, (short) 0, true)},
							{new MenuItem("GOAL", null, (short) 30, (short) 0, true)},
							{new MenuItem("RULES AND SCORING", null, (short) 31, (short) 0, true)},
							{new MenuItem("CONTROLS", null, (short) 32, (short) 0, true)},
							{new MenuItem("HINTS AND TIPS", null, (short) 33, (short) 0, true)},
							{new MenuItem("ABOUT", null, (short) 34, (short) 0, true)}};

	// THE HIGH SCORE
	private static final MenuItem[][] highScoreMenu = {{new MenuItem(GameScreen.saveData.score + "", null, (short) 0, (short) 0, false)}};

	// THE STRING ARRAYS FOR DIALOG MESSAGES
	public static final String[] quitMessages = {"QUIT GAME","ARE YOU SURE?"};
	public static final String[] endMessages = {"END CURRENT GAME","ARE YOU SURE?"};
	private static final String[] unsub = {"UNSUBSCRIBE", "ARE YOU SURE?"};

	public static final Menu createMenu(byte type, TextRenderer textRenderer)
	{
		Menu menu = null;
		MenuItem[] levels;

		// PICK THE MENU BY TYPE
		switch(type)
		{
			// PREBUILT MENU
			case 0:
				menu = GameAssets.mainMenu;

			break;
			// GAMEPLAY SCREEN MENU (PAUSE MENU)
			case 1:

				// ALLOCATE THE MENUS AND SET TYPE
				menu = new MenuScreen("PAUSE", textRenderer, pauseMenu, type);

			break;
			// GAME OPTIONS MENU
			case 2:

				// MUST DYNAMICALLY REGENERATE THIS MENU BECAUSE OF THE SELECTED FIELD BEING BAKED IN
				Menu cursormenu = new MenuScreen("OPTIONS", textRenderer, optionsMenu, type);
				short row = cursormenu.getSelectedRow();
				short[] sel = cursormenu.getSelection();

				// FIRST ROW FROM THE SOUND SETTING
				if(GameScreen.saveData.sound)
					sel[0] = 0;
				else
					sel[0] = 1;

				// SECOND ROW FROM THE OTHER SETTING
				if(GameScreen.saveData.vibration)
					sel[1] = 0;
				else
					sel[1] = 1;

				// MUST RESTORE THE STATE
				cursormenu.setSelection(row, sel);

				// RETURN THE MENU
				menu = cursormenu;

			break;
			// HELP MENU
			case 4:

				// ALLOCATE THE MENU AND SET TYPE
				menu = new MenuScreen("HELP", textRenderer, helpMenu, type);

			break;
			// NEW GAME MENU
			case 12:

				// ALLOCATE THE LEVEL MENU
				levels = new MenuItem[GameAssets.bestLevel];

				// ASSEMBLE THE MENU TEXT
				for(int i = 0; i < GameAssets.bestLevel; i++)
				{
					String mid = "      ";

					if(i < 99)
						mid = mid + " ";
					if(i < 9)
						mid = mid + " ";

					levels[i] = new MenuItem("LEVEL" + mid + "<" + (i + 1) + ">", null, (short) 18, (short) 39, true);
				}

				// REPLACE THE LAST ROW WITH THE LEVEL CHOICES
				playMenu[playMenu.length - 1] = levels;

				// ALLOCATE THE MENU AND SET TYPE
				menu = new MenuScreen("NEW GAME", textRenderer, playMenu, type);

			break;
			// PREBUILT MENU
			case 13:
				menu = GameAssets.rootScreen;

			break;
			// HIGH SCORE
			case 14:

				// REGENERATE THE HIGH SCORE
				highScoreMenu[0][0] = new MenuItem(GameScreen.saveData.score + "", null, (short) 0, (short) 0, false);

				// ALLOCATE THE MENU AND SET TYPE
				menu = new MenuScreen("HIGH SCORE", textRenderer, highScoreMenu, type);

			break;
			default:
			break;
		}

		// THE MENU, OR NULL FOR AN UNKNOWN TYPE
		return menu;
	}

}
