package app.tabs;

/**
 * Settings of a text item: the marquee delay its scrolling view runs at.
 */
public class ItemProps {
	public int delay = 0;

	/** The marquee delay; the scrolling speed is 100 / delay. */
	public int getDelay() {
		return delay;
	}

	/** The style id a check/radio item copies from its source. */
	public int styleId = 0;
	/** The option text (Yes=..., No=..., Div=...) a multi-select check item reads on prepare. */
	public String options = "";
	/** The multi property: the check item holds a list of check items. */
	public boolean multi = false;

	/** The item has the multi property. */
	public boolean isMulti() {
		return multi;
	}
}
