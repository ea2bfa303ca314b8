package app.grid;

/**
 * The look of a grid pager's page indicator: its text colour.
 */
public class IndicatorStyle {
	public long color = 0;
}
