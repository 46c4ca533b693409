import javax.microedition.lcdui.Graphics;

public abstract class Menu
{

	// FRAME COLORS AND PADDING
	protected static int fillColor = 0x920000;
	protected static int borderColor = 0xDB6D00;
	protected static byte padding = 3;

	// COUNT OF MENU ROWS
	protected byte count;

	// LABEL
	protected String label;

	// ALL MENU ITEMS
	protected MenuItem[][] items;

	// THE FONT
	protected TextRenderer font;

	// MENU TYPE
	protected byte type = -1;

	// BOUNDARIES AND DIMENSIONS
	protected short left, right;
	protected short top;
	protected short width, height;

	// SELECTED OPTION OF EACH ROW
	protected short[] selection;

	// WHICH ROW IS SELECTED
	protected short selectedRow = 0;

	// THE HEIGHT OF A ROW
	protected byte rowHeight = 0;

	// RESUMPTION POINT
	protected Menu parent = null;

	// SCROLL FLAG
	protected boolean scrolling = false;

	// MAIN CONSTRUCTOR
	public Menu(String treeLabel, TextRenderer textRenderer, MenuItem[][] listItems, byte menuType)
	{
		this.label = treeLabel;
		this.font = textRenderer;
		this.items = listItems;
		this.type = menuType;
		this.rowHeight = (byte)(5 * TextRenderer.getLineHeight((byte) 0) >> 2);

		if(listItems != null)
			this.count = (byte)listItems.length;
		else
			this.count = 0;

		selection = new short[count];

		// WIDTH
		width = (short) (computeWidth() + (padding << 3));

		// HEIGHT
		height = (short)(rowHeight * count + TextRenderer.getLineHeight((byte) -1) + (padding << 3));

		// PROVIDE HEIGHT FILTER
		if(height > 114)
			height = 114;

		// PROVIDE WIDTH FILTER
		if(width > 128)
		{
			left = 0;
			right = 128;
		}
		else
		{
			left = (short)(128 - width >> 1);
			right = (short)(left + width);
		}

		// PROVIDE HEIGHT FILTER
		if(height > 114)
			top = 0;
		else
			top = (short)(114 - height >> 1);
	}

	// RETURNS THE SELECTED ITEM
	public final MenuItem getSelectedItem()
	{
		return getItem(selectedRow);
	}

	// RETURNS A PARTICULAR ITEM
	public final MenuItem getItem(int requested)
	{
		return items[requested][selection[requested]];
	}

	// RETURNS THE MENU TYPE
	public final byte getType()
	{
		return type;
	}

	// SETS THE SELECTION
	public final void setSelection(short selection, short[] selIds)
	{
		this.selectedRow = selection;
		this.selection = selIds;
	}

	// GETS THE SELECTION
	public final short[] getSelection()
	{
		return selection;
	}

	// GETS THE SELECTED ROW
	public final short getSelectedRow()
	{
		return selectedRow;
	}

	// GETS THE ROW COUNT
	public final byte getCount()
	{
		return count;
	}

	// SETS THE PARENT
	public final void setParent(Menu parent)
	{
		this.parent = parent;
	}

	// GETS THE PARENT
	public final Menu getParent()
	{
		return parent;
	}

	// RENDER THE MENU
	public abstract void paint(Graphics g);

	// HANDLE INPUT ON THE MENU
	public int handleInput(int keysPressed)
	{
		// SANITY CHECK -- BAIL IF NO KEYPRESSES
		if(keysPressed == 0)
			return 0;

		// SELECT KEY
		if((keysPressed & 0x10000) != 0)
		{
			// RETURN THE ACTION OF THE SELECTED ITEM
			return getSelectedItem().getAction();
		}

		// NEXT ROW KEYS
		else if((keysPressed & 0x8100) != 0)
		{
			// MOVE THE CURSOR DOWN, WRAPPING
			selectedRow = (short)((selectedRow + 1) % count);

			// RETURN THE FUNCTION ASSOCIATED WITH THE ELEMENT SELECTED
			return getSelectedItem().getNext();
		}

		// PREVIOUS ROW KEYS
		else if((keysPressed & 0x1004) != 0)
		{
			// MOVE THE CURSOR UP, WRAPPING
			if(selectedRow == 0)
				selectedRow = (short)(count - 1);
			else
				selectedRow--;

			// RETURN THE FUNCTION ASSOCIATED WITH THE ELEMENT SELECTED
			return getSelectedItem().getNext();
		}

		// PREVIOUS OPTION KEYS
		else if((keysPressed & 0x2010) != 0)
		{
			// STEP THE ROW'S OPTION BACK, WRAPPING
			if(selection[selectedRow] == 0)
				selection[selectedRow] = (short)(items[selectedRow].length - 1);
			else
				selection[selectedRow]--;

			// RETURN THE FUNCTION ASSOCIATED WITH THE ELEMENT SELECTED
			return getSelectedItem().getNext();
		}

		// NEXT OPTION KEYS
		else if((keysPressed & 0x4040) != 0)
		{
			// STEP THE ROW'S OPTION FORWARD, WRAPPING
			selection[selectedRow] = (short)((selection[selectedRow] + 1) % items[selectedRow].length);

			// RETURN THE FUNCTION ASSOCIATED WITH THE ELEMENT SELECTED
			return getSelectedItem().getNext();
		}

		// DO NOTHING
		return 0;
	}

	// DRAWS THE BORDERED MENU FRAME
	protected final void drawFrame(Graphics g)
	{
		// SHOW THE FRAME
		g.setColor(borderColor);
		g.fillRect(left, top, width, height);

		// SET THE FILL COLOR AND FILL THE FRAME
		g.setColor(fillColor);
		g.fillRect(left + padding, top + padding, width - (padding << 1), height - (padding << 1));
	}

	// COMPUTES THE UI WIDTH
	protected final short computeWidth()
	{
		// SANITY CHECK
		if(items == null)
			return 128;

		// PLACEHOLDERS
		short width = TextRenderer.getTextWidth((byte) -1,  label), width2;

		// GO THROUGH THE MENU ITEMS AND FIND THE LARGEST WIDTH
		for(int r = 0; r < items.length; r++)
		{
			for(int c = 0; c < items[r].length; c++)
			{
				// THIS ITEMS WIDTH
				width2 = TextRenderer.getTextWidth((byte) 0,  items[r][c].getLabel());

				// IF WIDTH WAS BIGGER, SAVE IT
				if(width < width2)
					width = width2;
			}
		}

		// RETURN THE COMPUTED WIDTH
		return width;
	}

}
