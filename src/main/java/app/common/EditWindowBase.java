/*
 * Abstract canvas drawer bound at construction to CEditWnd's static current draw canvas.
 */
package app.common;

import com.calralix.core.jcore.mb.CEditWnd;
import app.draw.CanvasDrawer;

public abstract class EditWindowBase extends CanvasDrawer {

	public EditWindowBase(CEditWnd parent) {
		super(CEditWnd.currentDrawCanvas);
	}
}
