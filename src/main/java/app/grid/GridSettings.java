package app.grid;

/**
 * View settings of a grid: the page indicator type of its pager view, whether its query runs
 * in the background and whether touches also follow the window's scroll path.
 */
public class GridSettings {
	// Page indicator type: 1 numeric, 9 none shown, anything else dots.
	public int viewType = 0;
	public boolean background = false;
	public boolean enabled = false;

	/** The grid's query runs as a background task. */
	public boolean isBackground() {
		return background;
	}

	/** Touches on the grid are also moved by the window's scroll path (GridOverlay). */
	public boolean isEnabled() {
		return enabled;
	}
}
