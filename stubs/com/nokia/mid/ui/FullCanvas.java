/*
 * Small working replacement for Nokia's com.nokia.mid.ui.FullCanvas, which no registry serves:
 * a Canvas that puts itself in full-screen mode, so the soft keys (-6, -7) reach keyPressed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{

	protected FullCanvas()
	{
		setFullScreenMode(true);
	}

}
