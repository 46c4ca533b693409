import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * <p>Title: DigDug - EndGameState Class</p>

 * <p>Description: This class handles ending the MIDlet or returning to the previous state.</p>

 */

public final class EndGameState implements GameState
{
    private GameScreen canvas;
    private GameState   returnState;
    
    public EndGameState(GameState returnTo)
    {
        returnState = returnTo;
    }
    
    /**
     * Initialize the present game state
     * 
     * @param canvas The Game Canvas
     */
    public void init(Canvas canvas)
    {
        this.canvas = (GameScreen)canvas;
        onShow();
    }

    /**
     * Update the present game state
     * 
     * @return GameState The next game state
     */
    public GameState update()
    {
        if (canvas.softKey == 9 &&
            GameAssets.leftTab == GameAssets.tabYes)
        {
            GameScreen.saveData.release();
            try
            {
                GameScreen.midlet.destroyApp(true);
                canvas.quitRequested = true;
            }
            catch (Exception exception) {}
            return null;
        }

        if (canvas.softKey == 10 &&
            GameAssets.rightTab == GameAssets.tabNo)
        {
            return returnState;
        }

        return this;
    }

    /**
     * Render the present game state
     * 
     * @param g The Graphics object
     */
    public void render(Graphics g)
    {
        final String[] items = 
        {
            "End Dig Dug?",
        };
        
        /// Draw the background ///
        GameScreen.clearScreen(g);
        int menuTop = (128 - GameScreen.getSpriteWidth(0)) / 2;
        GameScreen.drawSprite(g, 0, menuTop, 2, false);

        /// Draw the options ///
        g.setColor(0xFFFF00);
        int textTop = (114 - g.getFont().getHeight()) / 2;
        for(int i = 0; i < items.length; i++)
        {
            g.drawString(items[i], 64, textTop, Graphics.TOP|Graphics.HCENTER);
        }

        /// Draw the trim and tabs ///
        g.setClip(0, 114 - (GameAssets.menuFont.getHeight() + GameAssets.padding),
                  128, 114);
        g.drawImage(GameAssets.menuBuffer, 0, 114, Graphics.TOP|Graphics.LEFT);
        System.gc();
    }

    /**
     * Show the present game state
     */
    public void onShow()
    {
        GameScreen.drawTabs(GameAssets.tabYes, GameAssets.tabNo);
    }
    
    /**
     * Enter the present game state (for input)
     */
    public void onEnter()
    {
        GameScreen.drawTabs(GameAssets.tabBlank, GameAssets.tabBlank);
    }
}
