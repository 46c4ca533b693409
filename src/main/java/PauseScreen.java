/*
 * Runs a stack of menus over another screen, kept in nextScreen, and turns the command number each
 * menu returns into the next screen state. Each frame, update reads GameScreen's key fields,
 * handles the sound and vibration bits first, then routes keys to the current menu and passes its
 * result to handleCommand. pushMenu links a child menu back with setParent, and command 23 walks
 * back through getParent until a top-level menu returns nextScreen. The static redraw flags make
 * render repaint the underlying screen once after the menu stack changes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
Menu screen shown on top of the title screen or the running game.
*/
public final class PauseScreen implements GameState {
	private byte mode = 0;
	private GameScreen game;
	public GameState nextScreen;
	public static boolean needsTitleRedraw = false, needsGameRedraw = false;
	private Menu currentMenu;
	
	public PauseScreen(GameState next) {
		nextScreen = next;
	}
	
	/**
	 * Opens type 1 when paused over a GameplayScreen and type 0 otherwise; command 23 treats both
	 * types as top level when backing out.
	 */
	public final void init(Canvas game) {
		this.game = (GameScreen) game;
		
		if (nextScreen instanceof GameplayScreen) {
			currentMenu = MenuData.createMenu((byte) 1, GameAssets.menuRenderer);
		} else {
			currentMenu = MenuData.createMenu((byte) 0, GameAssets.menuRenderer);
		}
		resetHud();
	}
	
	public final GameState update() {
		
		//handle sound and vibration toggling
		if ((game.lastKeys & 0x400) != 0) {
			GameScreen.saveData.sound = !GameScreen.saveData.sound;
			syncToggleRows();
			GameScreen.saveData.save();
			return this;
		} else if ((game.lastKeys & 0x800) != 0) {
			GameScreen.saveData.vibration = !GameScreen.saveData.vibration;
			syncToggleRows();
			GameScreen.saveData.save();
			return this;
		}
		
		// On a help page, input comes from keyHeld rather than lastKeys, so the page receives
		// input every frame while any key is down.
		if (mode == 1 && (game.keyHeld != 0)) {
			//handle user input on the currently shown help page
			return handleCommand(currentMenu.handleInput(game.keyHeld));
			
		} else if ((GameAssets.rightTab == GameAssets.tabBack || GameAssets.rightTab == GameAssets.tabNo) && (game.softKey == 10)) {
			//go back one menu level
			onEnter();
			resetHud();
			return handleCommand(23);
			
		} else if (((GameAssets.leftTab == GameAssets.tabYes) || (GameAssets.leftTab == GameAssets.tabSelect))
				&& (game.softKey == 9)) {
			// 65536 is bit 0x10000, the same bit TitleScreen tests in lastKeys to open this
			// screen; here it is sent to the menu as input.
			return handleCommand(currentMenu.handleInput(65536));
			
		} else {
			//handle user input on the currently running menu
			return handleCommand(currentMenu.handleInput(game.lastKeys));
		}
	}
	
	public final void render(Graphics g) {
		// Each flag triggers one full repaint of what lies underneath, either the title art or
		// nextScreen, and is then cleared, so later frames repaint only the tab strip and the menu
		// area.
		if (needsTitleRedraw) {
			TitleScreen.drawTitle(g);
			needsTitleRedraw = false;
		} else if (needsGameRedraw) {
			nextScreen.render(g);
			needsGameRedraw = false;
		}
		
		//draw tab buttons
		g.setClip(0, 114 - (GameAssets.menuFont.getHeight() + GameAssets.padding), 128, 114);
		g.drawImage(GameAssets.menuBuffer, 0, 114, Graphics.TOP | Graphics.LEFT);
		
		//draw menu
		g.setClip(0, 0, 128, 114);
		currentMenu.paint(g);
	}
	
	public final void resetHud() {
		GameScreen.drawTabs(GameAssets.tabSelect, GameAssets.tabBack);
	}
	
	public final void onEnter() {
		GameScreen.drawTabs(GameAssets.tabBlank, GameAssets.tabBlank);
	}
	
	/*
	actions resulting from user input
	*/
	private final GameState handleCommand(int cmdId) {
		// Returning this keeps the pause screen; any other returned state becomes the next screen.
		// Numbers with no case, such as 8 through 16, fall to default and change nothing.
		switch (cmdId) {
			case 0:
				return this;
			case 1:
				return GameScreen.gameplayScreen;
			case 2:
				pushMenu((byte) 0);
				return this;
			case 3:
				pushMenu((byte) 4);
				return this;
			case 4:
				pushMenu((byte) 2);
				return this;
			case 5:
				pushMenu((byte) 1);
				return this;
			case 6:
				pushMenu((byte) 3);
				return this;
			case 7:
				return new TitleScreen();
			case 17:
				return new EndGameState(this);
			case 18:
				// Commands 18 and 19 feed a fixed input value back into the menu and handle the
				// command that produces, which can recurse.
				return handleCommand(currentMenu.handleInput(16448));
			case 19:
				return handleCommand(currentMenu.handleInput(8208));
			case 21:
				GameScreen.saveData.vibration = false;
				if (nextScreen instanceof GameplayScreen) {
					needsGameRedraw = true;
				}
				GameScreen.saveData.save();
				return this;
			case 22:
				GameScreen.saveData.vibration = true;
				if (nextScreen instanceof GameplayScreen) {
					needsGameRedraw = true;
				}
				GameScreen.saveData.save();
				return this;
			case 23:
				// Types 0, 13 and 1 are top level, so backing out of them leaves to nextScreen
				// with tabs chosen by type. A deeper menu is instead replaced by its parent, and
				// the background is flagged for repainting.
				if (currentMenu.getType() == 0 || currentMenu.getType() == 13) {
					onEnter();
					GameScreen.drawTabs(GameAssets.tabMenu, GameAssets.tabBlank);
					return nextScreen;
				} else if (currentMenu.getType() == 1) {
					onEnter();
					GameScreen.drawTabs(GameAssets.tabMenu, GameAssets.tabPause);
					return nextScreen;
				}
				if (currentMenu.getType() == 12) {
					mode = 0;
				}
				
				if (nextScreen instanceof GameplayScreen) {
					needsGameRedraw = true;
				} else {
					needsTitleRedraw = true;
				}
				currentMenu = currentMenu.getParent();
				return this;
			case 24:
				pushMenu((byte) 11);
				return this;
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
				mode = 1;
				// The new ScrollText keeps the current menu as its parent, so command 23 returns
				// to it through getParent.
				String[] lines = GameAssets.helpPages[cmdId - 29];
				ScrollText helpPage = new ScrollText(lines, GameAssets.menuRenderer);
				helpPage.setParent(currentMenu);
				currentMenu = helpPage;
				onEnter();
				GameScreen.drawTabs(GameAssets.tabBlank, GameAssets.tabBack);
				return this;
			case 39:
				setLevelFromLabel();
				return this;
			case 40: {
				GameplayScreen gameState = GameScreen.gameplayScreen;
				// Resets the running game before opening type 12, the only type whose last item
				// command 39 will read a level from.
				gameState.resetGame();
				pushMenu((byte) 12);
				return this;
			}
			case 42:
				GameScreen.saveData.sound = true;
				if (nextScreen instanceof GameplayScreen) {
					needsGameRedraw = true;
				}
				GameScreen.saveData.save();
				return this;
			case 43:
				GameScreen.saveData.sound = false;
				if (nextScreen instanceof GameplayScreen) {
					needsGameRedraw = true;
				}
				GameScreen.saveData.save();
				return this;
			case 45:
				pushMenu((byte) 14);
				return this;
			default:
				return this;
		}
	}
	
	//opens a menu of the given type on top of the current one
	private final void pushMenu(byte menuType) {
		// The background flag is set even when menuType matches no case and nothing opens.
		if (nextScreen instanceof GameplayScreen) {
			needsGameRedraw = true;
		} else {
			needsTitleRedraw = true;
		}
		
		Menu menu = null;
		switch (menuType) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 12:
			case 13:
			case 14:
				menu = MenuData.createMenu(menuType, GameAssets.menuRenderer);
				menu.setParent(currentMenu);
				currentMenu = menu;
				break;
			case 8:
				menu = new ConfirmMenu(MenuData.endMessages, GameAssets.menuRenderer, menuType, (short) 9, (short) 2);
				menu.setParent(currentMenu);
				currentMenu = menu;
				break;
			case 11:
				menu = new ConfirmMenu(MenuData.endMessages, GameAssets.menuRenderer, menuType, (short) 7, (short) 2);
				menu.setParent(currentMenu);
				currentMenu = menu;
				onEnter();
				GameScreen.drawTabs(GameAssets.tabYes, GameAssets.tabNo);
				break;
			default:
				menu = null;
		}
		if (menu != null) {
			byte itemCount = menu.getCount();
			MenuItem item = null;
			//run the command attached to each item of the new menu
			for (int i = 0; i < itemCount; i++) {
				item = menu.getItem(i);
				// Results are discarded, so these item commands can change settings or open menus
				// but cannot change the returned screen.
				handleCommand(item.getNext());
			}
		}
	}
	
	//reads the level number written between '<' and '>' in the last item
	private final void setLevelFromLabel() {
		// For a last item labelled Level <3>, the text between the brackets parses to 3, so
		// gameState[40] becomes 2, one less than shown, and gameState[17] becomes 1.
		if (currentMenu.getType() != 12) {
			return;
		}
		byte itemCount = currentMenu.getCount();
		MenuItem item = currentMenu.getItem(itemCount - 1);
		String label = item.getLabel();
		int numStartPos = label.indexOf("<");
		int levelID = Integer.parseInt(label.substring(numStartPos + 1, label.indexOf(">")));
		GameplayScreen.gameState[40] = levelID - 1;
		GameplayScreen.gameState[17] = 1;
	}
	
	//syncs the audio menu selections with the current settings
	private final void syncToggleRows() {
		// Only type 2 holds these settings. Row 0 follows sound and row 1 follows vibration, each set
		// to 0 when on and 1 when off, and the selected row is passed back unchanged.
		if (currentMenu.getType() != 2) {
			return;
		}
		short itemID = currentMenu.getSelectedRow();
		short[] items = currentMenu.getSelection();
		
		if (GameScreen.saveData.sound) {
			items[0] = 0;
		} else {
			items[0] = 1;
		}
		if (GameScreen.saveData.vibration) {
			items[1] = 0;
		} else {
			items[1] = 1;
		}
		currentMenu.setSelection(itemID, items);
	}
}
