import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Digdug extends MIDlet
{

	// THE ONE AND ONLY GAME SCREEN
	public static GameScreen game;

	// MIDP CONSTRUCTOR -- BASICALLY JUST INSTANTIATES THE GAME
	public Digdug()
	{
		game = new GameScreen(this);
	}

	public final void startApp()
	{
		// IF THE GAME IS RUNNING, WE JUST RENDER, OTHERWISE WE RENDER AND START THE GAME THREAD
		if(game.running)
		{
			Display.getDisplay(this).setCurrent(game);
			game.repaint();
		}
		else
		{
			Display.getDisplay(this).setCurrent(game);
			(new Thread(game)).start();
		}
	}

	public final void pauseApp()
	{
		// GAMEPLAY MODE 3 QUEUES KEY 10
		if(GameplayScreen.mode == 3) {
			game.mappedInput = 10;
		}

		// IF THE GAMEPLAY SCREEN IS ACTIVE, STOP AND RELEASE ITS PLAYERS
		if(game.state instanceof GameplayScreen)
			try {
				if(((GameplayScreen) game.state).musicPlayer != null) {
					((GameplayScreen) game.state).musicPlayer.stop();
					((GameplayScreen) game.state).musicPlayer.deallocate();
				}
				if(((GameplayScreen) game.state).sfxPlayer != null) {
					((GameplayScreen) game.state).sfxPlayer.stop();
					((GameplayScreen) game.state).sfxPlayer.deallocate();
				}
			}
			catch (Exception ignored) {}

		// FLUSH THE KEYPRESS STATE
		game.keyHeld = game.lastKeys = 0;
	}

	public final void destroyApp(boolean unconditional)
	{
		// STOP THE GAME LOOP
		game.running = false;
	}

}
