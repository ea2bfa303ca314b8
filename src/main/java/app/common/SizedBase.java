/*
 * Canvas drawer subclass whose constructor calls CanvasDrawer's no-argument constructor.
 */
package app.common;

import app.draw.CanvasDrawer;

public class SizedBase extends CanvasDrawer{
	public SizedBase(CanvasDrawer hdc, int cx, int cy) {
		super();
	}
}
