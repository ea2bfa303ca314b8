package app.tabs;

/**
 * The link of a text item: the target the marquee view is anchored to.
 */
public class ItemLink {
	public long target = 0;
}
