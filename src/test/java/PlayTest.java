/*
 * Plays round 1 through key presses and direct writes to the round's arrays: digging, rocks,
 * popping the last enemy, the bonus vegetable, losing lives, sound, and pausing. Each test starts
 * a new round and caches it with GameplayScreen.gameState. @After ends any round still running, so
 * the next test starts from the title.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PlayTest
{
	private GameplayScreen round;
	private int[] state;

	@Before
	public void startARound() throws Exception
	{
		Game.start(null);
		Game.newRound();
		round = GameScreen.gameplayScreen;
		state = GameplayScreen.gameState;
	}

	@After
	public void endTheGame() throws Exception
	{
		// Waits for the title or the menu tab; if a round is still on, it is ended through END
		// GAME and LSK.
		Game.waitFor("the menu tab", () -> Digdug.game.state instanceof TitleScreen || GameAssets.leftTab == GameAssets.tabMenu);
		if(Digdug.game.state instanceof GameplayScreen)
		{
			Game.press(Game.LSK);
			Game.waitFor("the pause menu", () -> Digdug.game.state instanceof PauseScreen);
			Game.choose("END GAME");
			Game.press(Game.LSK);
		}
		Game.waitFor("the title screen", () -> Digdug.game.state instanceof TitleScreen);
	}

	// PUTS AN ENEMY AT A PIXEL POSITION, STILL FOR A FEW FRAMES
	private void place(int enemy, int x, int y)
	{
		round.enemies[enemy][10] = 0;
		round.enemies[enemy][0] = x;
		round.enemies[enemy][1] = y;
	}

	@Test
	public void directionKeysDigThroughTheGroundForPoints() throws Exception
	{
		// ROUND 1 STARTS THE PLAYER IN THE MIDDLE TUNNEL, WHICH ENDS AT X 95
		assertEquals(64, state[24]);
		assertEquals(13, round.tiles[13][9]);
		Game.hold(Game.RIGHT, 1500);
		// Holding RIGHT changes tile (13, 9) from 13 and adds points, while state[40] stays 1.
		assertTrue(state[24] > 96);
		assertNotEquals(13, round.tiles[13][9]);
		assertTrue(state[39] > 0);
		assertEquals(1, state[40]);
	}

	@Test
	public void aRockBlocksTheWay() throws Exception
	{
		// THE ROCK AT X 32 STOPS THE PLAYER ONE TILE PAIR BEFORE IT
		Game.hold(Game.LEFT, 1500);
		assertEquals(48, state[24]);
		assertEquals(72, state[25]);
	}

	@Test
	public void pumpingTheLastEnemyPopsItForPointsByDepthAndStartsTheNextRound() throws Exception
	{
		// Clearing entry 3 of enemies 1 to 7 leaves enemy 0 as the last.
		for(int enemy = 1; enemy < 8; enemy++)
			round.enemies[enemy][3] = 0;
		state[49] = 1;
		state[39] = 19700;
		int lives = state[23];

		// A PUMPED ENEMY IN THE MIDDLE TUNNEL, ROW 9: THE THIRD DEPTH BAND IS WORTH 400
		place(0, 80, 72);
		// FIRE is held directly so that pumping goes on until the pop. The finally block releases
		// it even if the wait times out.
		Digdug.game.keyPressed(Game.FIRE);
		try
		{
			Game.waitFor("the enemy to pop", () -> round.enemies[0][3] >= 7 || round.enemies[0][3] == 0);
		}
		finally
		{
			Digdug.game.keyReleased(Game.FIRE);
		}
		// 19700 + 400 = 20100, which crosses 20000 and gives a life.
		assertEquals(20100, state[39]);

		// 20000 POINTS GIVE A LIFE
		assertEquals(lives + 1, state[23]);

		Game.waitFor("round 2", () -> state[40] == 2 && GameplayScreen.mode == 3);
		assertEquals(2, GameScreen.saveData.level);
		assertEquals(2, GameAssets.bestLevel);
		assertEquals(2, new SaveData().level);
	}

	@Test
	public void twoDroppedRocksBringTheBonusVegetable() throws Exception
	{
		// DIG UNDER THE ROCKS AT TILES (6, 5) AND (4, 9)
		round.tiles[6][7] = round.tiles[7][7] = 12;
		round.tiles[4][11] = round.tiles[5][11] = 12;
		Game.waitFor("the vegetable", () -> state[50] >= 2);

		// THE PLAYER STANDS ON THE MIDDLE SPOT, SO IT IS PICKED UP AT ONCE: 400 IN ROUND 1
		Game.waitFor("the pick-up", () -> state[50] == 3);
		assertEquals(400, state[39]);
	}

	@Test
	public void lostLivesEndTheGameAndABetterScoreIsShownAndSaved() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// startVibra prints each request, so standard output is captured to count them and
		// restored in the finally block.
		System.setOut(new PrintStream(printed, true));
		try
		{
			if(!GameScreen.saveData.vibration)
				Game.press('#');
			state[23] = 1;
			state[39] = 12345;
			// With one life left, an enemy on the player's spot takes that life. The player
			// returns to x 64, and a second touch ends the game.
			place(0, 64, 72);
			Game.waitFor("the lost life", () -> state[23] == 0 && state[27] == 2);
			assertEquals(64, state[24]);
			place(0, 64, 72);
			Game.waitFor("the score screen", () -> GameplayScreen.mode == 6);
		}
		finally
		{
			System.setOut(out);
		}

		assertEquals(12345, GameScreen.saveData.score);
		assertEquals(12345, new SaveData().score);

		// VIBRATION IS ON BY DEFAULT: EACH LOST LIFE ASKS THE DEVICE FOR IT
		assertEquals(2, printed.toString().split("DeviceControl.startVibra\\(80, 1750\\)", -1).length - 1);
		Game.waitFor("the title screen", () -> Digdug.game.state instanceof TitleScreen);
	}

	@Test
	public void soundKeyInPlayTurnsOnEffectsThroughThePlayers() throws Exception
	{
		boolean sound = GameScreen.saveData.sound;
		Game.press('*');
		assertEquals(!sound, GameScreen.saveData.sound);
		// If sound started on, the first press turned it off, so a second press turns it back on
		// before the harpoon.
		if(sound)
			Game.press('*');

		// THE HARPOON'S EFFECT
		Game.press(Game.FIRE);
		assertNotNull(round.musicPlayer);
		assertSame(Digdug.game.sounds[0], round.musicPlayer);
		Game.press('*');
	}

	@Test
	public void pauseKeyFreezesTheRoundUntilResume() throws Exception
	{
		Game.press(Game.RSK);
		assertEquals(8, GameplayScreen.mode);
		assertEquals("RESUME", GameAssets.menuLabels[GameAssets.rightTab]);
		int[] enemy = round.enemies[0].clone();
		Game.hold(Game.RIGHT, 500);
		// While paused, holding RIGHT for 500 ms moves neither enemy 0 nor the player.
		assertArrayEquals(enemy, round.enemies[0]);
		assertEquals(64, state[24]);

		Game.press(Game.RSK);
		assertEquals(3, GameplayScreen.mode);
		assertEquals("PAUSE", GameAssets.menuLabels[GameAssets.rightTab]);
	}

	@Test
	public void pauseMenuResumesOrEndsTheGameAfterYes() throws Exception
	{
		Game.press(Game.LSK);
		Game.waitFor("the pause menu", () -> Digdug.game.state instanceof PauseScreen);
		assertEquals("PAUSE", Game.menu().label);
		Game.choose("RESUME");
		Game.waitFor("the round", () -> Digdug.game.state == round);
		Game.press(Game.RSK);
		assertEquals(3, GameplayScreen.mode);

		Game.press(Game.LSK);
		Game.waitFor("the pause menu", () -> Digdug.game.state instanceof PauseScreen);
		Menu pause = Game.menu();
		Game.choose("END GAME");
		assertTrue(Game.menu() instanceof ConfirmMenu);
		assertEquals("YES", GameAssets.menuLabels[GameAssets.leftTab]);
		assertEquals("NO", GameAssets.menuLabels[GameAssets.rightTab]);
		Game.press(Game.RSK);
		// NO returns the same pause menu with END GAME still selected, so FIRE and then LSK end
		// the game.
		assertSame(pause, Game.menu());

		Game.press(Game.FIRE);
		Game.press(Game.LSK);
		Game.waitFor("the title screen", () -> Digdug.game.state instanceof TitleScreen);
	}

	@Test
	public void hidingTheGamePausesTheRoundAndFlushesTheKeys() throws Exception
	{
		Display display = Display.getDisplay(GameScreen.midlet);
		Digdug.game.keyPressed(Game.RIGHT);
		display.setCurrent(new Form("elsewhere"));
		Game.waitFor("the pause", () -> GameplayScreen.mode == 8);
		// Hiding the canvas pauses the round and clears keyHeld, although RIGHT is still down.
		// Showing it again leaves the round paused.
		assertEquals(0, Digdug.game.keyHeld);

		display.setCurrent(Digdug.game);
		Game.waitFor("the game to show", () -> Digdug.game.isShown());
		Thread.sleep(200);
		assertEquals(8, GameplayScreen.mode);
		Digdug.game.keyReleased(Game.RIGHT);
	}
}
