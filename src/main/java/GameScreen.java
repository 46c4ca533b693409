/*
 * Runs the game loop on its own thread and owns the screen, the shared sprite sheets and the key
 * state. Each pass of run() first takes the input gathered by the key callbacks, then lets the
 * current GameState update. It then paints the state through paint() and switches to whatever
 * state update() returned. Key callbacks write the pending and held bit masks under the object's
 * lock, and run() copies and clears the pending ones under the same lock. Static helpers draw
 * sprite frames from GameAssets.frameTable and redraw the soft-key tab bar.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

//INSTANTIATE A LOADING SCREEN
//UPON EXIT, DESTROY APP

public final class GameScreen extends FullCanvas implements Runnable{

	public GameScreen(Digdug midlet){
	    frameTime = 0L;
	    quitRequested = false;
	    running = false;
	    keyHeld = 0;
	    lastKeys = 0;
	    pendingKeys = 0;
	    isPaused = false;
	    this.midlet=midlet;
	    // The back buffer matches the 128x114 area that clearScreen and drawSprite use.
	    backBuffer = Image.createImage(128, 114);
	    initialize = false;
	}
	public final void run(){
		running=true;
		state = new LoadState();
		state.init(this);
		// Seeds the timer so the first frameTime measures only the first pass.
		lastFrameTime=System.currentTimeMillis();
		while(running){
			//code timing /delay
			frameTime=System.currentTimeMillis()-lastFrameTime;
			lastFrameTime=System.currentTimeMillis();

			//read/reset editable variables
			synchronized(this){
				softKey=mappedInput;
				mappedInput=-1;
				lastKeys=pendingKeys;
				pendingKeys=0;
			}

			if((isShown()==false) && !isPaused){
				midlet.pauseApp();
				isPaused=true;
			}else if(isShown() && isPaused){
				midlet.startApp();
				isPaused=false;
			}
			// quitRequested is checked after update() and before painting, so a quitting state is
			// never drawn again.
			if(state!=null){
				GameState newState = state.update();
				if(quitRequested){
					midlet.notifyDestroyed();
					return;
				}
				repaint();
				serviceRepaints();
				// A null state ends the loop without quitting the MIDlet.
				if(newState==null){
					return;
				}
				// The new state gets onEnter() before it becomes current and init(this) after, so
				// init already sees it as the current state.
				if(newState!=state){
					newState.onEnter();
					state = newState;
					newState.init(this);
				}
			}
			// Caps the loop at one pass per 40 ms: if this pass took 15 ms it sleeps 40 - 15 = 25
			// ms, and a slower pass still sleeps 10 ms.
			if((System.currentTimeMillis()-lastFrameTime)<40){
				try{
					Thread.sleep(40-System.currentTimeMillis()+lastFrameTime);
				}catch(Exception e){

				}
			}else{
				try{
					Thread.sleep(10);
				}catch(Exception e){

				}
			}
		}
	}

	protected final void paint(Graphics g){
		//apply font to graphic
		g.setFont(font);

		if(state!=null){

			// Before a PauseScreen renders, it sets a static redraw flag that depends on whether
			// its nextScreen is a GameplayScreen.
			if(state instanceof PauseScreen){
				if((((PauseScreen)state).nextScreen) instanceof GameplayScreen){
					PauseScreen.needsGameRedraw=true;
				}else{
					PauseScreen.needsTitleRedraw=true;
				}
			}
			state.render(g);
		}
	}

	public final void redraw(){
		// Renders into the back buffer rather than the screen, then forces an immediate repaint.
		state.render(backBuffer.getGraphics());
		repaint();
		serviceRepaints();
	}

	public static final void clearScreen(Graphics g){
		g.setColor(0);
	    g.fillRect(0, 0, 128, 114);
	}

	/**
	 * Sprites 2 to 130 and 142 come from spriteSheet and all others from titleSheet. Each id owns
	 * four frameTable entries in the order sx, sy, sw, sh, so id 3 reads entries 12 to 15.
	 */
	public static final void drawSprite(Graphics g, int id, int x, int y, boolean inPlayfield){
		Image image=null;
			if(id>1&&id<131){
				image=spriteSheet;
			}else{
				image=titleSheet;
			}

			if(id==142){
				image = spriteSheet;
			}

		int index = 0;
		index=id<<2;

		int sx   = GameAssets.frameTable[index++];//sx
		int sy   = GameAssets.frameTable[index++];//sy
		int sw   = GameAssets.frameTable[index++];//sw
		int sh   = GameAssets.frameTable[index++];//sh

		int shx = 0;
		int shy = 0;
		//per-sprite drawing offsets
		switch(id){
			case 70:
				shx=-6;
				shy=-1;
			break;

			case 90:
				shx=-6;
				shy=-2;
			break;

			case 71:
			case 72:
				shx=-5;
				shy=-4;
			break;

			case 91:
			case 92:
				shx=-5;
				shy=-4;
			break;
			case 64:
			case 65:
				shx=-1;
				shy=-4;
			break;

			case 63:
				shx=-1;
				shy=-1;
			break;
			case 81:
				shx=-2;
				shy=-2;
			break;
			case 82:
			case 83:
				shx=-2;
				shy=-4;
			break;
			case 112:
				shx=2;
				shy=3;
			break;
			case 113:
				shx=-4;
				shy=4;
			break;
			case 114:
				shx=-2;
				shy=4;
			break;
		}



		x=x+shx;
		y=y+shy;

		if(inPlayfield){
			x+=4;
		}

		// The whole sheet is drawn shifted by (-sx,-sy) under a clip of sw by sh, so only the
		// frame shows. The clip is then reset to the full 128x114 area for later draws.
		g.clipRect(x, y, sw, sh);
		g.drawImage(image, x-sx, y-sy,Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 128, 114);
	}
	public static final int getSpriteHeight(int id){
		// Reads the same four-int layout as drawSprite, where offset 3 is the height and offset 2
		// the width.
		return GameAssets.frameTable[(id*4)+3];
	}
	public static final int getSpriteWidth(int id){
		return GameAssets.frameTable[(id*4)+2];
	}


public final synchronized void keyPressed(int keyCode)
{
	int inputKey;
	// Calls pauseApp and then keeps handling the key as usual.
	if(keyCode==-11) {
		midlet.pauseApp();
	}
	if(keyCode == 0) {
		return;
	}
	inputKey = getGameAction(keyCode);

	/* SOFT KEYS ARE MAPPED TO THEIR OWN INPUT */
	if(keyCode == GameAssets.leftSoftKey) {
		this.mappedInput = 9;
		return;
	} else if(keyCode == GameAssets.rightSoftKey) {
		this.mappedInput = 10;
		return;
	}

	// Each direction sets two bits and clears the opposite direction's held bits, so keyHeld never
	// holds both left and right, or both up and down.
	if ((inputKey==LEFT)||(keyCode==KEY_NUM4)) {
		this.pendingKeys|=0x2010;
		this.keyHeld|=0x2010;
		this.keyHeld&=~0x4040;

	} else if ((inputKey==RIGHT)||(keyCode==KEY_NUM6)) {
		this.pendingKeys|=0x4040;
		this.keyHeld|=0x4040;
		this.keyHeld&=~0x2010;
	} else if ((inputKey==UP)||(keyCode==KEY_NUM2)) {
		this.pendingKeys|=0x1004;
		this.keyHeld|=0x1004;
		this.keyHeld&=~0x8100;
	} else if ((inputKey==DOWN)||(keyCode==KEY_NUM8)) {
		this.pendingKeys|=0x8100;
		this.keyHeld|=0x8100;
		this.keyHeld&=~0x1004;
	}
	else if ((inputKey==FIRE)||(keyCode==KEY_NUM5)) {
		this.pendingKeys|=0x10000;
		this.keyHeld|=0x10000;
	}
	else if (keyCode==KEY_STAR) {
		this.pendingKeys|=0x400;
		this.keyHeld|=0x400;
	}
	else if (keyCode==KEY_NUM0) {
		this.pendingKeys|=0x1;
		this.keyHeld|=0x1;
	}
	else if (keyCode==KEY_POUND) {
		this.pendingKeys|=0x800;
		this.keyHeld|=0x800;
	}
	else if (keyCode==KEY_NUM1) {
		this.pendingKeys|=0x2;
		this.keyHeld|=0x2;
	}
	else if (keyCode==KEY_NUM3) {
		this.pendingKeys|=0x8;
		this.keyHeld|=0x8;
	}
	else if (keyCode==KEY_NUM5) {
		this.pendingKeys|=0x20;
		this.keyHeld|=0x20;
	}
	else if (keyCode==KEY_NUM7) {
		this.pendingKeys|=0x80;
		this.keyHeld|=0x80;
	}
	else if (keyCode==KEY_NUM9) {
		this.pendingKeys|=0x200;
		this.keyHeld|=0x200;
	}
}

public final void keyRepeated(int keyCode)
{}

public final void keyReleased(int keyCode)
{
	if(keyCode == 0) {
		return;
	}
	int inputKey = getGameAction(keyCode);
	// Independent ifs clear each matching group, so a key that matches both a game action and a
	// digit releases both.
	if ((inputKey == LEFT) || (keyCode == Canvas.KEY_NUM4)) {
		this.keyHeld &= ~0x2010;
	}
	if ((inputKey == RIGHT) || (keyCode == Canvas.KEY_NUM6)) {
		this.keyHeld &= ~0x4040;
	}
	if ((inputKey == UP) || (keyCode == Canvas.KEY_NUM2)) {
		this.keyHeld &= ~0x1004;
	}
	if ((inputKey == DOWN) || (keyCode == Canvas.KEY_NUM8)) {
		this.keyHeld &= ~0x8100;
	}
	if ((inputKey == FIRE) || (keyCode == Canvas.KEY_NUM5)) {
		this.keyHeld &= ~0x10000;
	}
	if(keyCode == Canvas.KEY_STAR) {
		this.keyHeld &= ~0x400;
	}
	if(keyCode == Canvas.KEY_NUM0) {
		this.keyHeld &= ~0x1;
	}
	if(keyCode == Canvas.KEY_POUND) {
		this.keyHeld &= ~0x800;
	}
	if(keyCode == Canvas.KEY_NUM1) {
		this.keyHeld &= ~0x2;
	}
	if(keyCode == Canvas.KEY_NUM3) {
		this.keyHeld &= ~0x8;
	}
	if(keyCode == Canvas.KEY_NUM7) {
		this.keyHeld &= ~0x80;
	}
	if(keyCode == Canvas.KEY_NUM9) {
		this.keyHeld &= ~0x200;
	}
}

public static final void drawTabs(byte left,byte right){
	// The chosen label indices are kept in GameAssets before drawing.
	GameAssets.rightTab = right;
	GameAssets.leftTab = left;
	 try{
		 GameAssets.menuGraphics.setColor(0x8080FF);
		    // The bar is filled with colour 0x8080FF and split by a white top line and a centre
		    // divider. With a 128-pixel buffer the divider is at 64 and the labels are centred at
		    // 32 and 96, padding/2 from the top.
		    GameAssets.menuGraphics.setClip(0, 0, GameAssets.menuBuffer.getWidth(), GameAssets.menuBuffer.getHeight());
		    GameAssets.menuGraphics.fillRect(0, 0, GameAssets.menuBuffer.getWidth(), GameAssets.menuBuffer.getHeight());
		    // doin top bar/
		    GameAssets.menuGraphics.setColor(0xFFFFFF);
		    GameAssets.menuGraphics.drawLine(0, 0, GameAssets.menuBuffer.getWidth(), 0);
		    GameAssets.menuGraphics.drawLine(GameAssets.menuBuffer.getWidth() >> 1, 0, GameAssets.menuBuffer.getWidth() >> 1, GameAssets.menuBuffer.getHeight());
		    //draw text
		    GameAssets.menuGraphics.drawString(GameAssets.menuLabels[(int)left], GameAssets.menuBuffer.getWidth() >> 2, GameAssets.padding>>1,
		      Graphics.TOP | Graphics.HCENTER);
		    GameAssets.menuGraphics.drawString(GameAssets.menuLabels[(int)right], 3 * (GameAssets.menuBuffer.getWidth() >> 2), GameAssets.padding>>1,
		      Graphics.TOP | Graphics.HCENTER);
	 }catch(Exception e){
	 }
}



public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
public static GameplayScreen gameplayScreen;
public Player[] sounds = new Player[10];
public Player[] musics = new Player[8];
public Image groundImage;
public Image logoImage;
public Image panelImage;

public static Image titleSheet;
public static Image spriteSheet;
public static Image copyrightImage;


public Image backBuffer;
public static Digdug midlet;

/**
 * lastFrameTime marks the start of the current pass, and frameTime is the gap between the starts
 * of two passes.
 */
public long lastFrameTime;
public long frameTime;
public boolean quitRequested=false;
public boolean running=false;
/**
 * softKey holds this frame's soft-key code, 9 or 10, or -1 when no soft key was pressed.
 */
public int softKey;
public int mappedInput=0;
/**
 * keyHeld keeps the bits of keys that are down now. lastKeys keeps the presses taken in the
 * current frame, and pendingKeys gathers the presses between frames.
 */
public int keyHeld=0;
public int lastKeys=0;
private int pendingKeys=0;
private boolean isPaused=false;
public static SaveData saveData;
public GameState state;
public boolean initialize;
}
