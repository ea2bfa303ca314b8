/*
 * A canvas drawer whose rectangle fill does nothing, carrying an active flag that starts false.
 */
package app.common;

import app.layout.CanvasHolder;
import app.layout.RectBox;
import app.draw.CanvasDrawer;

public class DataSink extends CanvasDrawer{
	public boolean active;

	public DataSink(CanvasHolder canvasHolder) {
		super(canvasHolder);
		this.active = false;
	}

	@Override
	public void fillRectWithColor(RectBox rect, long color) {
	}

}
