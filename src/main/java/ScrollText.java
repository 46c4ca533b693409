import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollText extends Menu
{

	// WRAPPED TEXT LINES
	private String[] lines;

	// THE SCROLLING DATA
	private short scrollTop = 0;
	private byte visibleLines = 0;
	private short thumbY = 0, maxScroll = 0;

	// SCROLLING TEXT CONSTRUCTOR -- FULL SCREEN
	public ScrollText(String[] lines, TextRenderer textRenderer)
	{
		super(null, textRenderer, (MenuItem[][])null, (byte) 12);
		this.lines = wrapLines(lines);
		left = 0;
		top = 0;
		right = 128;
	}

	// DRAW THE TEXT
	public final void paint(Graphics g)
	{
		// LOCAL COORDINATES
		g.setClip(0, 0, 128, 114);
		int i = 0, j, l;
		short x = (short)padding, y = (short)padding;
		String line = null;

		// COMPUTE THE VISIBLE LINES ON FIRST PAINT
		if(visibleLines == 0)
		{
		 	visibleLines = (byte)(114 / (g.getFont().getHeight() + 3));

			if(lines.length > visibleLines)
			{
				scrolling = true;
				maxScroll = (short)((lines.length - visibleLines) + 2);
			}
			else
				scrolling = false;

		}

		// PLASTER SCREEN
		g.setColor(fillColor);
		g.fillRect(left, top, 128, 114);

		// TEXT COLOR
		g.setColor(0xFFFFFF);

		// DRAW THE CORRECT STRINGS
		i = scrollTop;
		l = g.getFont().getHeight() + 3;

		for(j = 0; j < visibleLines; j++)
		{
			// THE TEXT LINE
			line = lines[i++];

			// DRAW AND INCREMENT THE Y COORDINATE, CENTERING A MARKED LINE WITHOUT ITS MARKER
			if(line.indexOf("%CENTER%") != -1)
				g.drawString(line.substring(line.indexOf("%CENTER%") + "%CENTER%".length()), (left + right) >> 1, y, Graphics.TOP | Graphics.HCENTER);
			else
				g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
			y = (short)(y + l);

			// TERMINAL CASE
			if(i >= lines.length)
				break;
		}

		// DRAW THE SLIDER IF NECESSARY
		if(scrolling)
		{
			// OUTER SLIDER EDGE
			g.setColor(0x000000);
			g.fillRect(117, 0, 11, 113);

			// INNER SLIDER
			g.setColor(0xFFFFFF);
			g.fillRect(118, thumbY, 9, 10);
		}
	}

	// HANDLE INPUT ON THE MENU
	public int handleInput(int keysPressed)
	{
		// SANITY CHECK P1
		if(keysPressed == 0)
			return 0;

		// SCROLL UP KEYS
		if((keysPressed & 0x1004) != 0)
		{
			if(scrollTop > 0)
			{
				scrollTop--;

				if(scrolling)
				{
					// ADVANCE FROM TOP TO BOTTOM OF FRAME
					thumbY = (short)((114 * scrollTop) / (maxScroll + 1));

					// KEEP THE THUMB INSIDE THE SCREEN
					if(thumbY + 10 > 114)
						thumbY = (short)104;
				}
			}
			else
				thumbY = (short)0;

			return 0;
		}
		// SCROLL DOWN KEYS
		else if((keysPressed & 0x8100) != 0)
		{
			if(scrollTop < maxScroll)
			{
				scrollTop++;

				if(scrolling)
				{
					// ADVANCE FROM TOP TO BOTTOM OF FRAME
					thumbY = (short)((114 * scrollTop) / (maxScroll + 1));

					// KEEP THE THUMB INSIDE THE SCREEN
					if(thumbY + 10 > 114)
						thumbY = (short)104;
				}
			}
			else
				thumbY = (short)104;


			return 0;
		}

		// DO NOTHING
		return 0;
	}

	// AUTOWRAP
	private final String[] wrapLines(String[] text)
	{
		// LOCAL FONT REFERENCE
		Font fontSmallPlain = TextRenderer.getFont((byte) -2);

		// RETURN STRING
		Vector newLines = new Vector(0, 1);

		boolean paragraphDone;

		// WRAP EACH PARAGRAPH
		for(int i = 0; i < text.length; i++)
		{
			// NEW PARAGRAPH MATCH
			paragraphDone = false;

			// PREFERRED SPLITTING POINT
			int splitPoint = -1;
			boolean keepSplit = false;

			// ORIGINAL TEXT STRING
			String string = text[i];

			// STRIP THE CENTER MARKER
			if(text[i].indexOf("%CENTER%") == 0)
			{
				string = text[i].substring("%CENTER%".length());
			}

			// THE STRING
			String rawString = string.trim(), processedString = rawString, prefixString = "";

			// INDENTS EACH FURTHER HANGOVER LINE
			while(rawString.indexOf("%INDENT%") == 0)
			{
				rawString = rawString.substring("%INDENT%".length());
				prefixString = prefixString + " ";
				processedString = prefixString + rawString;
			}

			// SPLIT UNTIL THE REST FITS
			while(!paragraphDone)
			{
				// SANITY CHECK SPLIT POINTS
				splitPoint = -1;
				keepSplit = false;

				// ++ LINE WIDTH CHECK
				if(fontSmallPlain.stringWidth(processedString) > 98 && (processedString.indexOf(" ", 0) != -1 || processedString.indexOf(".", 0) != -1))
				{
					// FLAGS
					boolean lineSplit = false;
					int temp = 0, testPoint = 0;
					keepSplit = false;

					// ONE WORD TOO LONG CASE
					if(TextRenderer.getTextWidth((byte) -2, processedString) > 98 && processedString.indexOf(" ") == -1)
					{
						// SPLIT POINT IS THEN SIMPLY THE MAXIMUM NUMBER OF CHARS
						splitPoint = 128 / TextRenderer.getCharWidth((byte) -2);

						// LINE SPLIT FLAG IS ON
						lineSplit = true;
					}

					// CHECK EVERY SPACE
					while(!lineSplit)
					{
						// LAST BREAK POINT THAT FIT
						temp = testPoint - 1;

						// NEXT SPACE
						int spaceIndex = processedString.indexOf(" ", testPoint);

						// NEXT PERIOD
						int periodIndex = processedString.indexOf(".", testPoint);

						// THE NEAREST BREAK SPOT
						testPoint = (periodIndex != -1) ? Math.min(spaceIndex, periodIndex) : spaceIndex;

						// IF THE TEXT UP TO IT STILL FITS, KEEP SEARCHING
						if(testPoint != -1 && fontSmallPlain.stringWidth(processedString.substring(0, testPoint)) <= 98)
						{
							testPoint++;
						}
						else
						{
							// THE LINESPLIT FLAG IS ON
							lineSplit = true;

							// THE LAST BREAK THAT FIT PAST THE INDENT, ELSE THE NEXT ONE
							splitPoint = (temp >= prefixString.length()) ? temp : testPoint;

							// A PERIOD STAYS ON THE LINE
							if(splitPoint != -1 && processedString.charAt(splitPoint) == '.')
								keepSplit = false;
							else
								keepSplit = true;
						}
					}
				}

				// UNSPLIT SITUATION
				if(splitPoint == -1)
				{
					// NO LONGER ON A NEW PARAGRAPH
					paragraphDone = true;

					// ADD THE LINE
					newLines.addElement((text[i].indexOf("%CENTER%") == 0 ? "%CENTER%" : "") + processedString);
				}
				else
				{
					// ADD THE LINE
					newLines.addElement((text[i].indexOf("%CENTER%") == 0 ? "%CENTER%" : "") + processedString.substring(0, splitPoint + (keepSplit ? 0 : 1)));

					// SKIP THE SPACE AND LEAD WITH THE REMAINING TEXT
					processedString = prefixString + processedString.substring(splitPoint + 1);

					// DUPLICATE INDENT ELIMINATION
					if(processedString.charAt(0) == ' ' && prefixString.equals(""))
						processedString = processedString.substring(1);
				}
			}
		}

		// RETURN OBJECT
		String[] returnArray = new String[newLines.size()];

		// COPY THE LINES WITH A LEADING INDENT
		for(int i = 0; i < newLines.size(); i++)
			returnArray[i] = "   " + (String)newLines.elementAt(i);

		return returnArray;
	}
}
