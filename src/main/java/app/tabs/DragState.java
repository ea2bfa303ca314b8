package app.tabs;

import app.common.Point2;

/**
 * A command button's press-and-drag: the point where the press began and the button held while
 * the pointer moves; points are taken into the button's grid coordinates.
 */
public class DragState {
	/** The button the drag belongs to. */
	public ButtonControl owner;
	/** The button being held; null once released. */
	public ButtonControl target;
	/** Where the press began. */
	public Point2 anchor = new Point2();

	public DragState(ButtonControl owner) {
		this.owner = owner;
	}

	/** Starts the drag of button at point. */
	public void attach(Point2 point, ButtonControl button) {
		anchor = new Point2(point);
		target = button;
	}

	/** point in the grid coordinates the button's frame uses (as acceptDrop takes it). */
	public Point2 toLocalPoint(Point2 point) {
		return owner.getGrid() != null ? owner.getGrid().adjustForHeaders(point) : point;
	}
}
