import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * Starts the real MIDlet once per test JVM on MicroEmulator's headless device (surefire gives each
 * test class its own JVM) and drives Digdug.game with key codes, as the phone's keys would.
 */
final class Game
{
	static final int LSK = -6, RSK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	// STARTS THE MIDLET ONCE, WITH A JAD'S PROPERTIES IF GIVEN, AND WAITS FOR THE TITLE SCREEN
	static GameScreen start(String jad) throws Exception
	{
		if(Digdug.game == null)
		{
			if(jad == null)
				org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Digdug"});
			else
				org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Digdug", "--propertiesjad", jad});
		}
		waitFor("the title screen", () -> Digdug.game != null && Digdug.game.state instanceof TitleScreen);
		return Digdug.game;
	}

	// POLLS A CONDITION UNTIL A DEADLINE
	static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		long deadline = System.currentTimeMillis() + 20000;
		while(!condition.call())
		{
			if(System.currentTimeMillis() > deadline)
				fail("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}

	// ONE PRESS, HELD FOR A FEW FRAMES
	static void press(int keyCode) throws Exception
	{
		hold(keyCode, 100);
	}

	static void hold(int keyCode, long millis) throws Exception
	{
		Digdug.game.keyPressed(keyCode);
		Thread.sleep(millis);
		Digdug.game.keyReleased(keyCode);
		Thread.sleep(100);
	}

	// THE MENU ON TOP OF THE PAUSE SCREEN
	static Menu menu() throws Exception
	{
		return (Menu) field(Digdug.game.state, "currentMenu");
	}

	static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	// MOVES DOWN TO THE ROW WITH THIS LABEL AND SELECTS IT
	static void choose(String label) throws Exception
	{
		for(int row = 0; !label.equals(menu().getSelectedItem().getLabel()); row++)
		{
			if(row == 8)
				fail("no row " + label);
			press(DOWN);
		}
		press(FIRE);
	}

	// FROM THE TITLE: NEW GAME, THEN PLAY AT THE SELECTED LEVEL, UNTIL THE PLAYER CAN MOVE
	static void newRound() throws Exception
	{
		press(FIRE);
		waitFor("the main menu", () -> Digdug.game.state instanceof PauseScreen);
		choose("NEW GAME");
		waitFor("the new game menu", () -> menu().getType() == 12);
		press(FIRE);
		waitFor("the round to start", () -> Digdug.game.state instanceof GameplayScreen && GameplayScreen.gameState[17] == 3);
	}
}
