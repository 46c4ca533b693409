import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public interface GameState
{

	// INITIALIZE THE SCREEN
	abstract void init(Canvas canvas);

	// UPDATE
	abstract GameState update();

	// DRAW THE SCREEN
	abstract void render(Graphics g);

	// FUNCTION TO SETUP THE STATE
	abstract void onEnter();

}
