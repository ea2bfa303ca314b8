package app.line;

import app.draw.CanvasDrawer;
import app.layout.RectBox;
import app.query.TextPosition;

/**
 * Draws with a pen (TextPosition): the drawer's state is backed up, the pen is selected, the
 * shape is drawn and the state is restored.
 */
public class LineDrawer
{
	TextPosition pen;

	public LineDrawer(TextPosition pen)
	{
		this.pen = pen;
	}

	public void draw(CanvasDrawer drawer, RectBox rect)
	{
		drawer.backupState();
		pen.drawText(drawer);
		drawer.drawRect(rect);
		drawer.restoreStateBackup();
	}

	public void drawLine(CanvasDrawer drawer, app.common.Point2 from, app.common.Point2 to)
	{
		drawer.backupState();
		pen.drawText(drawer);
		drawer.movePen(from.x, from.y);
		drawer.moveTo(to.x, to.y);
		drawer.restoreStateBackup();
	}

	public void drawLine(CanvasDrawer drawer, app.geom.Point2 from, app.geom.Point2 to)
	{
		drawer.backupState();
		pen.drawText(drawer);
		drawer.movePen(from.posX, from.posY);
		drawer.moveTo(to.posX, to.posY);
		drawer.restoreStateBackup();
	}

	/**
	 * Draws count points as connected segments; a closed polyline ends back at its first point.
	 */
	public void draw(CanvasDrawer drawer, app.common.Point2[] points, int count, boolean closed)
	{
		if (count < 1)
			return;
		drawer.backupState();
		pen.drawText(drawer);
		drawer.movePen(points[0].x, points[0].y);
		for (int i = 1; i < count; i++)
			drawer.moveTo(points[i].x, points[i].y);
		if (closed)
			drawer.moveTo(points[0].x, points[0].y);
		drawer.restoreStateBackup();
	}
}
