package app.overlay;

/**
 * Implemented by the native views that stand over a form control (grids, lists, pagers, panels).
 * The form window tells them when the control is shown or hidden, updated or removed; a handler
 * with nothing to do for one of these leaves it as it is.
 */
public interface OverlayHandler {

	public default void setVisible(boolean visible) {
	}

	public default void OnRemoveView() {
	}

	public default void OnUpdateView() {
	}
}
