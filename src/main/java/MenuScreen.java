/*
 * Draws a menu: a frame, a centred title, then one row for each of count rows, each showing the
 * item currently picked in that row's list. Only the selected row, and only if its item is
 * enabled, uses text style 1. A scroll bar is added when scrolling is set. The title's x position
 * is computed once in the constructor, so the label is not re-centred on later paints.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Menu {

private short titleX = 0;


  private short cursorY = 0;


  public MenuScreen(String treeLabel, TextRenderer textRenderer, MenuItem[][] listItems, byte menuType) {
    super(treeLabel, textRenderer, listItems, menuType);
    titleX = TextRenderer.centerTextX((byte) -1, label, left, right);
  }


  public final void paint(Graphics graphics) {
    int rowY = top + padding;
    drawFrame(graphics);
    //draw title
    graphics.setColor(borderColor);
    TextRenderer.drawText((byte) -1, this.label, graphics, titleX, rowY);
    // After the title, rows start lower by the line height plus four times padding, so padding 2
    // adds 8 pixels.
    rowY += TextRenderer.getLineHeight((byte) -1) + (padding << 2);
    //draw menu rows
    for (int rr = 0; rr < this.count; rr++) {
      //get the proper text to draw/
		MenuItem xItem=items[rr][this.selection[rr]];
		Image img = xItem.getIcon();
      String xText=xItem.getLabel();
      short cX = TextRenderer.centerTextX((byte) 0, xText, this.left, this.right);
      //draw the image/
      if (img!=null) graphics.drawImage(img, cX - 4, rowY, Graphics.TOP | Graphics.LEFT);
      //draw selected/unselected text/
      if (rr == this.selectedRow && xItem.isEnabled()) {
        TextRenderer.drawText((byte) 1, xText, graphics, cX, rowY);
      } else {
        TextRenderer.drawText((byte) 0, xText, graphics, cX, rowY);
      }
      rowY += rowHeight;
    }
    //draw scroll bar/
    if (scrolling) {
      graphics.setColor(0x000000);
      // Draws an 11-pixel black strip against the right edge, 113 pixels tall, and a white 9x10
      // thumb inset one pixel at cursorY.
      graphics.fillRect(this.right - 10 - 1, 0, 11, 113);
      graphics.setColor(0xFFFFFF);
      graphics.fillRect(this.right - 10, this.cursorY, 9, 10);
    }

  }
}
