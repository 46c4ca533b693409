/*
 * Shows the title art and opens PauseScreen over itself on a menu key. While the GameCheats
 * property is "enabled", every other nonzero key is recorded and matched against the cheat
 * sequences in GameAssets; a completed cheat is applied and listed on screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TitleScreen implements GameState {
	
	private GameScreen game;
	private static boolean cheatsEnabled = false;
	private Vector inputHistory = new Vector();
	
	public final void init(Canvas game) {
		this.game = (GameScreen) game;
		
		resetHud();
		
		String cheat;
		// cheatsEnabled is static, so a missing property keeps whatever an earlier instance set,
		// and any other value turns it off.
		if ((cheat = GameScreen.midlet.getAppProperty("GameCheats")) != null) {
			cheatsEnabled = cheat.equals("enabled");
		}
	}
	
	public final GameState update() {
		
		if (((game.softKey == 9) && (GameAssets.leftTab == GameAssets.tabMenu))
				|| ((game.lastKeys & 0x10000) != 0)) {
			return new PauseScreen(this);
			
		} else if (cheatsEnabled && (game.lastKeys != 0)) {
			inputHistory.addElement(new Integer(game.lastKeys));
			checkCheatSequence();
		}
		return this;
	}
	
	public final void render(Graphics g) {
		drawTitle(g);
	}
	
	//=====================CHEAT STUFF======================
	public static final void drawTitle(Graphics g) {
		int mY = 0, mX = 0;
		GameScreen.clearScreen(g);
		
		//draw logo title
		GameScreen.drawSprite(g, 0, ((128 - GameScreen.getSpriteWidth(0)) >> 1), 2, false);
		
		//image just above the bottom edge
		mY = 114 - GameScreen.copyrightImage.getHeight() - 1;
		g.drawImage(GameScreen.copyrightImage, 64, mY, Graphics.TOP | Graphics.HCENTER);
		
		//middle aligned sprite
		GameScreen.drawSprite(g, 1, ((128 - GameScreen.getSpriteWidth(1)) >> 1),
				mY - GameScreen.getSpriteHeight(1) - 2 - 0, false);
		System.gc();
		
		//print all the cheats
		if (TitleScreen.cheatsEnabled) {
			for (int i = 0; i < GameAssets.cheatEnabled.length; i++) {
				if (GameAssets.cheatEnabled[i]) {
					// Rows are fixed by index, so an enabled cheat 2 is drawn two line heights
					// below 57 even when rows 0 and 1 are empty.
					mY = 57 + (i * TextRenderer.getLineHeight((byte) 0));
					mX = TextRenderer.centerTextX((byte) 0, GameAssets.cheatLabels[i], 0, 128);
					TextRenderer.drawText((byte) 0, GameAssets.cheatLabels[i], g, mX, mY);
				}
			}
		}
		g.setClip(0, 114 - (GameAssets.menuFont.getHeight() + GameAssets.padding), 128, 114);
		g.drawImage(GameAssets.menuBuffer, 0, 114, Graphics.TOP | Graphics.LEFT);
	}
	
	public final void resetHud() {
		GameScreen.drawTabs(GameAssets.tabMenu, GameAssets.tabBlank);
	}
	
	public final void onEnter() {
		GameScreen.drawTabs(GameAssets.tabBlank, GameAssets.tabBlank);
	}
	
	/**
	 * With codes {2,8,128}, {2,2,2} and {512,128,2}, the keys 2, 8, 2 fail every code, so 2 and
	 * then 8 are dropped, leaving [2] as a prefix of code 0. Two more 2s then complete code 1 and
	 * clear the history. Since all codes have three keys, the history never passes three entries.
	 */
	private final void checkCheatSequence() {
		for (int i = 0; i < GameAssets.cheatCodes.length; i++) {
			if (matchesCheat(i)) {
				
				//we found enough key strokes
				if (inputHistory.size() == GameAssets.cheatCodes[i].length) {
					activateCheat(i);
					
					//reset cheat
					inputHistory.removeAllElements();
				}
				return;
			}
		}
		
		//no cheat matches so far, drop the oldest key and try again
		if (inputHistory.size() > 1) {
			inputHistory.removeElementAt(0);
			checkCheatSequence();
		}
	}
	
	/**
	 * Compares only as many keys as are recorded, so a shorter history matches every code it
	 * prefixes.
	 */
	private final boolean matchesCheat(int id) {
		for (int i = 0; i < inputHistory.size(); i++) {
			Integer key = (Integer) inputHistory.elementAt(i);
			int matchKey = key.intValue();
			if (GameAssets.cheatCodes[id][i] != matchKey) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Cheat 0 sets bestLevel to 255 and cheat 2 sets GameScreen.saveData.score to 500. Cheat 1
	 * changes only its flag, which still shows its label.
	 */
	private final void activateCheat(int id) {
		switch (id) {
			case 0:
				GameAssets.bestLevel = (short) (255);
				break;
			case 2:
				GameScreen.saveData.score = 500;
				break;
			default:
				break;
		}
		GameAssets.cheatEnabled[id] = true;
	}
}
