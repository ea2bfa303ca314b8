package app.tabs;

import app.geom.Point2;
import app.layout.RectBox;
import com.calralix.core.util.VData;

/**
 * One choice of a check or radio group: its value and text, its check and enabled state, its
 * colors, the measured text extent and the bounds it was laid out in.
 */
public class CellItem {
	public VData value = new VData();
	public String text = "";
	public boolean checked = false;
	public boolean enabled = true;
	public long textColor = -1;
	public long cellColor = -1;
	public Point2 textSize = new Point2();
	public RectBox bounds = new RectBox();

	public CellItem() {
	}

	public CellItem(CellItem other) {
		value = new VData(other.value);
		text = other.text;
		checked = other.checked;
		enabled = other.enabled;
		textColor = other.textColor;
		cellColor = other.cellColor;
		textSize = new Point2(other.textSize);
		bounds = new RectBox(other.bounds);
	}
}
