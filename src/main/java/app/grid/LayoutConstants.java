package app.grid;

import app.draw.CanvasDrawer;

/**
 * Drawing brackets for a grid's body cells: beginClip saves the drawer's state (clip, pen and
 * brush), endClip restores it.
 */
public class LayoutConstants
{
	public static void beginClip(CanvasDrawer drawer)
	{
		drawer.saveState();
	}

	public static void endClip(CanvasDrawer drawer)
	{
		drawer.restoreSavedState(-1);
	}
}
