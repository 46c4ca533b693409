import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer
{

	// OFFSETS FOR EACH CHARACTER IN THE FONT SPRITES SHEET, PAIRED X AND Y IN LOOKUP FORMAT	
	private static int[][] offsetX, offsetY;

	// FONT OBJECTS
	private static final Font fontSmallUnderlined = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL),
							  fontSmallPlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
							  fontLargeUnderlined = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_LARGE),
							  fontLargePlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	// GLYPH GRID OF EACH SPRITE SHEET
	public static byte glyphCols = 8, glyphRows = 7;

	// ARRAY OF SPRITE SHEETS FOR TEXT -- INDEXED BY NON-NEGATIVE FONT IDS
	private static Image[] glyphSheets;

	// MAIN CONSTRUCTOR -- REQUIRES ONE PARAMETER -- ARRAY OF FONT SPRITE SHEETS
	public TextRenderer(Image[] fontSpriteSheets)
	{
		// NOTHING TO SET UP WITHOUT SHEETS
		if(fontSpriteSheets == null)
			return;

		// FONT FILES
		glyphSheets = fontSpriteSheets;

		// OFFSET ARRAYS ALLOCATION
		offsetX = new int[glyphSheets.length][];
		offsetY = new int[glyphSheets.length][];

		// OFFSET GENERATION FOR EACH GLYPH SHEET
		for(int fontType = 0; fontType < glyphSheets.length; fontType++)
		{
			// SECONDARY ALLOCATION
			offsetX[fontType] = new int[56];
			offsetY[fontType] = new int[56];

			// LOCAL COPIES OF SPRITE SHEET WIDTH AND HEIGHT
			int fontWidth = glyphSheets[fontType].getWidth(), fontHeight = glyphSheets[fontType].getHeight(),
				glyphWidth = fontWidth / glyphCols, glyphHeight = fontHeight / glyphRows;

			// SCAN THROUGH EVERY CHARACTER OFFSET
			for(int i = 0; i < 56; i++)
			{
				// ITS COLUMN
				offsetX[fontType][i] = ((i % glyphCols) * glyphWidth);

				// ITS ROW -- ROUNDED DOWN
				offsetY[fontType][i] = ((i / glyphCols) * glyphHeight);
			}
		}
	}

	// FUNCTION TO GET THE X-COORDINATE TO DRAW CENTERED TEXT
	public static final short centerTextX(byte glyphSheet, String textToRender, int xOrigin, int xBound)
	{
		// SPECIAL CASES
		if(textToRender == null || textToRender.length() == 0)
			return (short)((xBound - xOrigin) >> 1);
		else if(textToRender.length() > xBound - xOrigin)
			return (short)xOrigin;

		// AND WHAT IS THE TEXT WIDTH?
		short textWidth = getTextWidth(glyphSheet, textToRender);
		int textBorderWidth = xBound - xOrigin - textWidth;
		short xOffset = (short)(textBorderWidth >> 1);

		// AND THE LAST ONE
		return (short)(xOffset + xOrigin);
	}

	// FUNCTION TO RETURN THE LENGTH OF A STRING IN PIXELS, GIVEN A FONT
	public static final short getTextWidth(byte font, String string)
	{
		// SPECIAL CASE
		if(string == null)
			return 0;

		// WIDTH OF EACH CHARACTER
		else if(font >= 0)
		{
			int glyphWidth = (int)(glyphSheets[font].getWidth() / glyphCols);

			// RETURN STRING LENGTH
			return (short)(string.length() * glyphWidth);
		}
		else
			return (short)getFont(font).stringWidth(string);
	}

	// GET THE CHARACTER WIDTH
	public static final byte getCharWidth(byte font)
	{
		if(font >= 0)
			return (byte)(glyphSheets[font].getWidth() / glyphCols);
		else
			return (byte)(getFont(font).charWidth('w'));
	}

	// GET THE LINE HEIGHT
	public static final byte getLineHeight(byte font)
	{
		if(font >= 0)
			return (byte)(glyphSheets[font].getHeight() / glyphRows);
		else
			return (byte)(getFont(font).getHeight());
	}

	// RENDER THE TEXT WITH A SPRITE SHEET OR A SYSTEM FONT
	public static final void drawText(byte font, String string, Graphics g, int x, int y)
	{
		/** Sprite sheet rendering for non-negative ids, system font rendering otherwise **/
	    if(font >= 0)
		{
			int spaceWidth = 0, n = 0;

			/** Loop through each character in the string **/
			for(int i = 0; i < string.length(); i++)
			{
				// EXTRA SPACING BETWEEN CHARACTERS
				n = spaceWidth;

	            /** Catch the case of an ASCII space char. Just advance drawing cursor, but don't paint **/
				if(string.charAt(i) != ' ')
					drawChar(font, string.charAt(i), g, x, y);

				// DRAW THE NEXT CHARACTER WITH SEPARATION DISTANCE
				x += getCharWidth(font) + n;
			}
	    }
	    else
		{
			g.setFont(getFont(font));
			g.drawString(string, x, y, Graphics.TOP | Graphics.LEFT);
	    }
	}

	// MAP A NEGATIVE FONT ID TO A SYSTEM FONT
	public static final Font getFont(byte font)
	{
		switch(font)
		{
			case -3:
				return fontLargeUnderlined;
			case -2:
				return fontSmallPlain;
			case -1:
				return fontSmallUnderlined;
			// HARDCODED DEFAULT CASE
			default:
				return fontLargePlain;
		}
	}

	// RENDER A SINGLE CHAR
	public static final void drawChar(byte glyphSheetIndex, int chr, Graphics g, int x, int y)
	{
		// LOWERCASE LETTERS ARE DRAWN WITH THE UPPERCASE GLYPHS
		if(chr >= 97 && chr <= 122)
			chr = chr - 32;

       	chr -= 40; // The sheet starts at ASCII code 40

	    /** Set what region of the image will be drawn **/
	    g.setClip(x, y, getCharWidth(glyphSheetIndex), getLineHeight(glyphSheetIndex));

		/** Draw the specific character to the screen **/
		g.drawImage(glyphSheets[glyphSheetIndex], x - offsetX[glyphSheetIndex][chr], y - offsetY[glyphSheetIndex][chr], Graphics.TOP | Graphics.LEFT);
	}

}
