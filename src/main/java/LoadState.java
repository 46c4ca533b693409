import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class LoadState implements GameState
{

	// INTERNAL ANIMATION INFO ELEMENTS
	private byte animFrame = 0;
	private int state = 0, progress = 0;
	private GameScreen canvas;
	private static int timer = 0;
	private Image spinner;

	/** Initialize and prepare loading animation **/
	public final void init(Canvas canvas)
	{
		// ASSIGN THE CANVAS
		this.canvas = (GameScreen)canvas;

		// ASSIGN THE IMAGES
		try { this.spinner = Image.createImage("/logo_anim.png"); }
		catch (Exception ignored) {}

	}

	/** Updates the loading animation -- the later stages are done on a timer **/
	public final GameState update()
	{
		switch(state)
		{
			/** Asset loading **/
			case 0:

				// LOAD THE ASSETS
				loadAssets();

			break;

			/** Published by... screen **/
			case 1:

				// TIMER CHECK
				timer++;

				if(timer >= 60)
				{
					timer = 0;
					state++;
				}

			break;

			/** Localized panel screen **/
			case 2:

				// TIMER CHECK
				timer++;

				if(timer >= 60)
				{
					timer = 0;
					return new TitleScreen();
				}

			break;

			// THE DEFAULT CASE - THIS SHOULDN'T EVER BE POSSIBLE !
			default:
				throw new GameException("Unknown state reached in the LoadState update loop.");
		}

		// STAY IN THE LOADER
		return this;
	}

	public final void render(Graphics g)
	{
		// CLEAR SCREEN
		GameScreen.clearScreen(g);

		switch(state)
		{
			/** Asset loading **/
			case 0:

					// ALIGNMENT OF THE LOADING TEXT AND BAR
					int pos = 0, offsetMult = 100,
							offset = g.getFont().getHeight() + 2;

					// OFFSET THE LOADING TEXT
					pos = 47 - offset;

					// FILL THE SCREEN
					g.setColor(0x000000);
					g.fillRect(0, 0, 128, 114);

					// DRAW THE LOADING TEXT
					g.setColor(0xFFFFFF);
					g.drawString("Now Loading...", 64, pos, Graphics.HCENTER | Graphics.TOP);

					// THE ENCLOSING RECTANGLE
					g.fillRect(14, 47, 100, 20);

					// THE PROGRESS BAR
					g.setColor(0xFF0000);
					g.fillRect(14, 47, offsetMult * progress / 100, 20);

			break;

			/** Published by... screen **/
			case 1:

					// FILL THE SCREEN
					g.setColor(0x000000);
					g.fillRect(0, 0, 128, 114);

					// MORE POSITIONAL INFO -- CENTER THE PUBLISHED BY
					int y = (114 - canvas.logoImage.getHeight()) >> 1;

					// WIPE THE AREA UNDER THE PUBLISHED BY LOGO
					g.setClip(0, 0, 128, 114);
					g.setColor(0xFFFFFF);
					g.fillRect(0, y + 57, 128, 11);

					// DRAW THE LOGO
					g.drawImage(canvas.logoImage, 64, y, Graphics.HCENTER | Graphics.TOP);

					// FRAME COMPUTATION
					int frame = animFrame++ % 6, widthOffset = 77;

					try {
						// CLIP TO ONE FRAME OF THE ANIMATION STRIP
						g.setClip(0, 17, widthOffset, 14);

						// SHIFT THE STRIP BY FRAME
						if(frame >= 4)
							g.drawImage(spinner, 0 - (widthOffset * 0), 17, Graphics.TOP | Graphics.LEFT);
						else if(frame >= 2)
							g.drawImage(spinner, 0 - (widthOffset * 1), 17, Graphics.TOP | Graphics.LEFT);
						else
							g.drawImage(spinner, 0 - (widthOffset * 2), 17, Graphics.TOP | Graphics.LEFT);
					}
					catch (Exception ignored) {}

			break;

			/** Localized panel **/
			case 2:

					// FILL THE SCREEN IN WITH BLACK
					g.setColor(0x000000);
					g.fillRect(0, 0, 128, 114);

					// DRAW THE PANEL
					g.drawImage(canvas.panelImage, 64, 57, Graphics.HCENTER | Graphics.VCENTER);

			break;

			// THE DEFAULT CASE - THIS SHOULDN'T EVER BE POSSIBLE ^_^
			default:
				throw new GameException("Unknown state reached in the LoadState draw loop.");
		}
	}

	public final void onEnter()
	{
		// SAME LABEL ON BOTH TABS
		GameScreen.drawTabs(GameAssets.tabBlank, GameAssets.tabBlank);
	}

	public final void loadAssets()
	{
		// LOAD THE SAVED DATA
		progress = 5;
		canvas.redraw();
		GameScreen.saveData = new SaveData();

		// INTERMEDIATE PROGRESS REPORT
		progress = 15;
		canvas.redraw();

		try
		{
			// THIS IS A HARDCODED ASSET
			GameScreen.copyrightImage = Image.createImage("/copyright.png");

			// THIS IS A HARDCODED ASSET
			GameScreen.spriteSheet = Image.createImage("/s.png");

			// INTERMEDIATE PROGRESS REPORT
			progress = 15;
			canvas.redraw();

			// GROUND TILES
			canvas.groundImage = Image.createImage("/bg.png");

			// INTERMEDIATE PROGRESS REPORT
			progress = 30;
			canvas.redraw();

			GameScreen.titleSheet = Image.createImage("/title_logo_highscore.png");

			progress = 45;
			canvas.redraw();

			// PUBLISHED BY LOGO
			canvas.logoImage = Image.createImage("/namco.png");

			// INTERMEDIATE PROGRESS REPORT
			progress = 55;
			canvas.redraw();

			// LOCALIZED PANEL
			canvas.panelImage = Image.createImage("/localized.png");

			// INTERMEDIATE PROGRESS REPORT
			progress = 65;
			canvas.redraw();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		// CREATE THE GAMEPLAY SCREEN
		GameScreen.gameplayScreen = new GameplayScreen();

		// REDRAW
		progress = 70;
		canvas.redraw();

		// THE SOUND AND MUSIC PREFETCHER
		String sound = "/dig", music = "/bg", mid = ".mid", mediaType = "audio/midi";
		int index = 0;

		// STANDARD MIDP EXCEPTION HANDLING
		try {
			// SOUND EFFECTS PREFETCH
			for(index = 0; index < 10; index++)
			{
				progress++;
				canvas.sounds[index] = Manager.createPlayer(getClass().getResourceAsStream(sound + index + mid), mediaType);
			}

			progress = 90;
			canvas.redraw();

			// MUSIC PREFETCH
			for(index = 2; index < 8; index++)
				canvas.musics[index] = Manager.createPlayer(getClass().getResourceAsStream(music + index + mid), mediaType);

			progress = 100;
			canvas.redraw();
		}
		catch(IOException e) {}
		catch(MediaException me) {}

		// GC
		System.gc();

		// INTERMEDIATE PROGRESS REPORT
		progress = 100;
		canvas.redraw();

		// ADVANCE TO NEXT LOADER STAGE
		state++;
	}

}
