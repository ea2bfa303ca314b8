package app.view2;

/**
 * The display level GaugeView compares with its drawing threshold (2 points in twips) before it
 * draws its base frame under the web view.
 */
public class DisplayInfo {
	public static int level = 0;
}
