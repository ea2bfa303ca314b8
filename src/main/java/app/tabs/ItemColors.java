package app.tabs;

/**
 * The background colours of a form item: its own background and the alternate-row background.
 */
public class ItemColors {
	public long background = 0;
	public long alternate = 0;

	/** An alternate-row background is set. */
	public boolean hasAlternate() {
		return alternate != 0;
	}

	/** The background is the no-fill code -1 (Cell.drawBackground draws nothing for it). */
	public boolean isTransparent() {
		return background == -1;
	}

	/** The sort arrow colour used when the profile gives none (0: none). */
	public long defaultSortColor = 0;
	/** The back colour a multi-frame image is drawn with (0 keeps the image's own). */
	public long imageStyle = 0;
}
