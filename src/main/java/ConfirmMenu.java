import javax.microedition.lcdui.Graphics;

public final class ConfirmMenu extends Menu
{

	// HIDES THE FRAME -- SHOWS THE BUTTONS
	private boolean frameHidden = false, showButtons = true;

	// HOLDS THE MESSAGE LINES
	private String[] messages = null;

	// Y POSITION OF THE MESSAGE
	private short textY = 0;

	// CONFIRMATION DIALOG CONSTRUCTOR -- YES AND NO CARRY THE GIVEN FUNCTIONS
	public ConfirmMenu(String[] messages, TextRenderer textRenderer, byte menuType, short okFunction, short cancelFunction)
	{
		super(null, textRenderer, (MenuItem[][])null, menuType);

		// SAVE THE MESSAGES
		this.messages = messages;

		// THE REPLACEMENTS
		MenuItem yes = new MenuItem("YES", null, okFunction, (short) 0, true),
				 no  = new MenuItem("NO", null, cancelFunction, (short) 0, true);

		// CONSTRUCT THE NEW ITEMS
		items = new MenuItem[1][];
		items[0] = new MenuItem[2];
		items[0][0] = yes;
		items[0][1] = no;

		// THE COUNT
		count = 1;
		selection = new short[count];

		// BUTTONS ARE NOT DRAWN
		showButtons = false;

		// THE WIDTH
		short width = 0, biggest;

		// FIND THE WIDEST MESSAGE LINE
		for(int i = 0; i < messages.length; i++)
		{
			biggest = TextRenderer.getTextWidth((byte) 0, messages[i]);

			if(width < biggest)
				width = biggest;
		}

		// FRAME SIZE
		this.width = (short) (width + (padding << 3));
		this.height = (short) (rowHeight * messages.length + (padding << 3));

		// WIDTH FILTER
		if(this.width > 128)
		{
			left = 0;
			right = 128;
		}
		else
		{
			left = (short)(128 - this.width >> 1);
			right = (short)(left + this.width);
		}

		// HEIGHT FILTER
		if(this.height > 114)
			top = 0;
		else
			top = (short)(114 - this.height >> 1);

		// TEXT POSITION
		textY = (short)(top + ((this.height - (rowHeight * messages.length)) >> 1));
	}

	// DRAW THE DIALOG
	public final void paint(Graphics g)
	{
		// LOCAL TEXT Y, ADVANCED PER LINE
		int localTextY = textY;

		// DRAW THE FRAME UNLESS HIDDEN
		if(!frameHidden)
		{
			drawFrame(g);
		}

		// DRAW EACH MESSAGE
		for(int i = 0; i < messages.length; i++)
		{
			// TEXT COLOR
			g.setColor(0xDCC800);

			// DRAW THE LINE CENTERED IN THE FRAME
			TextRenderer.drawText((byte) 0, messages[i], g, (short)(TextRenderer.centerTextX((byte) 0, messages[i], left, right)), localTextY);

			// NEXT LINE
			localTextY = localTextY + rowHeight;
		}

		// BUTTON SPACING AND ROW
		int xspacing = (128 - (left * 2)) / (items[0].length + 1), yspacing = top + 114 - (top << 1) - TextRenderer.getLineHeight((byte) 0) - 5;
		String nextLabel = null;

		// TWO-BUTTON BOOLEAN
		if(showButtons)
		{
			// FIRST BUTTON CENTERED ON THE FIRST SPACING STEP
			int x = left + xspacing - (TextRenderer.getTextWidth((byte) 0, items[0][0].getLabel()) >> 1);

			// DRAW EACH BUTTON ACROSS THE ROW
	    for(int i = 0; i < items[0].length; i++)
			{
		    // THE SELECTED BUTTON USES THE SECOND SHEET
		    nextLabel = items[0][i].getLabel();

				if(i == selection[0])
					TextRenderer.drawText((byte) 1, nextLabel, g, x, yspacing);
				else
					TextRenderer.drawText((byte) 0, nextLabel, g, x, yspacing);

		    x += xspacing;
		  }
		}
	}

}
