/*
 * Static helpers for an edit window's grid: snapping rectangles and points, converting between a
 * 1440-per-inch basis and device pixels, and drawing frames, dot patterns and arrow heads on a
 * CanvasDrawer. initScale, which the constructor calls, measures a unit rectangle into markSize
 * and copies it into gridSize on the first call only. stepFor turns a drawer into a step (gridSize
 * or 1), and the drawing methods use that step as both pen width and dot spacing. All state is
 * static, so every view shares gridSize, markSize, snapEnabled and dpi.
 */
package app.common;

import app.draw.CanvasDrawer;
import app.geom.Point2;
import app.layout.RectBox;
import app.query.ColorTable;
import app.query.StrokeStyle;
import app.text.NoOpHooks;
import app.text.ByteUtil;
import app.text2.StringUtil;
import app.text2.TextHelper;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.VData;

public class GridView extends EditWindowBase
{
	/**
	 * Divisor for all snapping; starts at 1 and is later replaced by the first measured markSize.
	 * If that measured width is 0, the integer divisions that use it throw ArithmeticException.
	 */
	static int gridSize = 1;
	/**
	 * Width of the unit rectangle from the latest initScale call; markSizeFor raises values below
	 * 3 to 3.
	 */
	static int markSize = 15;
	/**
	 * Colours chosen by styleIndex in drawTicks and drawSpikes; an index outside 0..4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static long[] palette = {StringUtil.combineHexToLong(74,97,132), StringUtil.combineHexToLong(127,87,70), StringUtil.combineHexToLong(64,105,69), StringUtil.combineHexToLong(96,96,96), StringUtil.combineHexToLong(77,97,133)};
	
	/**
	 * When false, snapToGrid leaves rectangles unchanged; ceilToGrid, floorPoint, snapPointToGrid
	 * and floorRect do not check it.
	 */
	static boolean snapEnabled = true;
	static int counter = 0;
	/**
	 * Makes gridSize follow only the first initScale measurement, while markSize is updated on
	 * every call.
	 */
	static boolean sizeInitialized = false;
	
	/**
	 * 0 means unset; getDpi replaces it with 96 the first time it is needed.
	 */
	static int dpi = 0;
	
	public GridView(CEditWnd cEditWnd)
	{
		super(cEditWnd);		
        // Runs on every construction, so creating a view overwrites the shared markSize for all
        // views.
        initScale(this, 0, 0, cEditWnd.GetViewportExt());
	}
	
	/**
	 * Calls dt in a fixed order (7, then 1440 by 1440, then viewportExt on both axes, origin 0,0,
	 * then left/top) and only then passes a 0,0,1,1 RectBox to setBounds and reads its width, so
	 * the measurement depends on that setup order.
	 */
	public static void initScale(CanvasDrawer dt, int left, int top, int viewportExt)
	{
		dt.getDimension(7);
		dt.getSizeAt(1440, 1440);
		int designDpi = viewportExt;
		dt.getSize(designDpi, designDpi);
		dt.getPointAt(0, 0);
		dt.getPoint(left, top);		
				
		RectBox rect = new RectBox(0, 0, 1, 1);
		dt.setBounds(rect);
		
		// the grid takes the width of the first measured unit rectangle
		GridView.markSize = rect.width();		
		if(!GridView.sizeInitialized)
		{
			GridView.gridSize = GridView.markSize;
			GridView.sizeInitialized = true;
		}
	}
	
	/**
	 * Mutates the caller's rect, extending its right and bottom edges by one step.
	 */
	static public void drawImage(CanvasDrawer dc, RectBox rect)
	{
		int gridStep = GridView.stepFor(dc);
		rect.growRight(gridStep);		
		rect.growBottom(gridStep);
	}

	/**
	 * Saves the drawer state, applies dimension 1 with zero origins, clips to rect grown by 1 on
	 * each side (the caller's rect stays grown), then calls restoreSavedState(-1).
	 */
	static public void resetCanvas(CanvasDrawer dc, RectBox rect)
	{
		dc.saveState();
		
		dc.getDimension(1);
		dc.getPointAt(0,0);
		dc.getPoint(0,0);
		
		rect.inflate(1,1);
		dc.onClip(rect);
		dc.restoreSavedState(-1);
	}
	
	/**
	 * Integer division truncates toward zero, so with grid 15 a left of 37 becomes 30 and a left
	 * of -7 becomes 0, not -15.
	 */
	static public void snapToGrid(RectBox rect)
	{
		if(!GridView.snapEnabled)
			return;
		int grid = GridView.gridSize;
		rect.setLeft(rect.getLeft() / grid * grid);
		rect.setTop(rect.getTop() / grid * grid);
		rect.setRight(rect.getRight() / grid * grid);
		rect.setBottom(rect.getBottom() / grid * grid);
	}
	
	static public Point2 getDefaultMark()
	{
		return GridView.markSizeFor(0);
	}

	/**
	 * Rounds each coordinate up to a grid line and returns a new point, leaving pt unchanged; with
	 * grid 15, 31 gives 45 and 30 stays 30. A negative value such as -7 truncates to 0, and since
	 * -7 > 0 is false the result is 0.
	 */
	static public Point2 ceilToGrid(Point2 pt)
	{
		int grid = GridView.gridSize;
		int x = pt.posX;
		int snappedX = x / grid * grid;
		int y = pt.posY;
		int snappedY = y / grid * grid;
		if(x > snappedX)
			x = snappedX + grid;
		else
			x = snappedX;
		
		if(y > snappedY)
			y = snappedY + grid;
		else
			y = snappedY;
		return new Point2(x,y);
	}

	static public void drawMarks(CanvasDrawer dc, int x, int y, int length, int spacing)
	{
		GridView.drawTicks(dc,x,y,length,spacing,0);
	}

	/**
	 * With a null drawer, stepFor always returns gridSize.
	 */
	static public int getStep()
	{
		return GridView.stepFor(null);
	}

	static public void drawBorder(RectBox rect)
	{
		GridView.drawSquareMark(rect,0);
	}

	static public void drawSelectionFrame(CanvasDrawer dc, RectBox rect, boolean altStyle, boolean outerOnly, long styleMask)
	{
		// -2 draws the StrokeStyle frame plus a raised outline. -1 falls back to color 15 before
		// filling.
		if (styleMask == -2L)
		{
			StrokeStyle.drawStrokeSegments(dc, rect, 3, 0, ByteUtil.packRgb(245, 244, 254), ByteUtil.packRgb(192, 188, 184), 30, null, 0);
			drawFramedOutline(dc, rect, altStyle, true);
		}
		else
		{
			if(styleMask == -1L)
				styleMask = NoOpHooks.toLongValue(15);
			dc.fillRectWithState(rect, styleMask);			
			// altStyle draws a one-wide outline in colour 16 over the fill, closing the path at
			// its starting corner; otherwise the non-alternate framed outline is drawn.
			if (altStyle)
			{
				
				dc.backupState();
				dc.setStyleParam(0, 1, NoOpHooks.toLongValue(16));
				dc.movePen(rect.getLeft(), rect.getBottom());
				dc.moveTo(rect.getLeft(), rect.getTop());
				dc.moveTo(rect.getRight(), rect.getTop());
				dc.moveTo(rect.getRight(), rect.getBottom());
				dc.moveTo(rect.getLeft(),  rect.getBottom());
				dc.restoreStateBackup();
			}
			else
			{
				drawFramedOutline(dc, rect, false, outerOnly);
			}
		}
	}

	/**
	 * Draws rows of dots at startY + spacing*step*i for i from 0 to length, with dot spacing of
	 * one step across each row. Rows 0 to 2 hold 1, 3 and 5 centred dots, row 3 holds 6 (skipping
	 * the centre), row 4 holds 6 (skipping the middle three), and every later row holds 2 dots at
	 * ±3 steps. For example, length 5 draws 1+3+5+6+6+2 = 23 dots, and a negative length draws
	 * nothing.
	 */
	static public void drawTicks(CanvasDrawer dc, int startX, int startY, int length, int spacing, int styleIndex)
	{
		int gridStep = GridView.stepFor(dc);
		int spacingPx = spacing * gridStep;
		long color = palette[styleIndex];
		for(int i = 0; i <= length; i++)
		{
			int y = startY + spacingPx * i;
			if(i == 0)
			{
				dc.fillOvalScaled(startX, y, color);
			}
			else if(i == 1)
			{
				for(int j = -1; j <= 1; j++)
				{
					int x = startX + j * gridStep;
					dc.fillOvalScaled(x, y, color);
				}
			}
			else if(i == 2)
			{
				for(int j = -2; j <= 2; j++)
				{
					int x = startX + j * gridStep;
					dc.fillOvalScaled(x, y, color);
				}
			}
			else if(i == 3)
			{
				for(int j = -3; j <= 3; j++)
				{
					if(j == 0)
						continue;
					int x = startX + j * gridStep;
					dc.fillOvalScaled(x, y, color);
				}
			}
			else if(i == 4)
			{
				for(int j = -4; j <= 4; j++)
				{
					if(j >= -1 && j <= 1)
						continue;
					int x = startX + j * gridStep;
					dc.fillOvalScaled(x, y, color);
				}
			}
			else
			{
				int offset = 3 * gridStep;
				dc.fillOvalScaled(startX - offset, y, color);
				dc.fillOvalScaled(startX + offset, y, color);
			}
		}
	}

	/**
	 * Strokes the left and top edges in color1, then the right and bottom edges in color2, each
	 * with a pen one step wide; the last point is one width past the left edge.
	 */
	static public void drawDoubleEdge(CanvasDrawer dc, RectBox rect, long color1, long color2)
	{
		int width = GridView.stepFor(dc);
		dc.backupState();
		dc.setStyleParam(0, width, color1);
		dc.movePen(rect.getLeft(), rect.getBottom());
		dc.moveTo(rect.getLeft(), rect.getTop());
		dc.moveTo(rect.getRight(), rect.getTop());
		dc.restoreStateBackup();
		dc.backupState();
		dc.setStyleParam(0, width, color2);
		dc.moveTo(rect.getRight(), rect.getBottom());
		dc.moveTo(rect.getLeft() - width, rect.getBottom());
		dc.restoreStateBackup();
	}

	/**
	 * Mutates pt in place with the same truncation toward zero as snapToGrid, but ignores
	 * snapEnabled.
	 */
	static public void floorPoint(Point2 pt)
	{
		int grid = GridView.gridSize;
		pt.posX = pt.posX / grid * grid;
		pt.posY = pt.posY / grid * grid;
	}

	static public void drawOutline(CanvasDrawer dc, RectBox rect, boolean z)
	{
		GridView.drawFramedOutline(dc, rect, z, false);
	}

	/**
	 * Draws an outer bottom-right line, an inner one a width inside, then the outer and inner
	 * top-left lines. altStyle swaps in the alternate colour set. outerOnly draws only the outer pair, using
	 * the colours the inner lines would have had.
	 */
	static public void drawFramedOutline(CanvasDrawer dc, RectBox rect, boolean altStyle, boolean outerOnly)
	{
		long colorBright = NoOpHooks.toLongValue(21);
		long colorDark = NoOpHooks.toLongValue(16);
		long colorMid = NoOpHooks.toLongValue(20);
		// The blend is taken from colour 20 before colorMid is reassigned below, so it stays the
		// same whichever style is used.
		long blended = ColorTable.blendColors(colorMid, NoOpHooks.toLongValue(15));
		long colorTop = altStyle ? colorMid : colorBright;
		long colorBottom = altStyle ? blended : colorDark;
		long colorMidLine = altStyle ? colorDark : blended;
		// With altStyle the roles rotate: the first stroke gets 20, the bottom role gets the
		// blend, the middle line gets 16 and colorMid becomes 21.
		colorMid = altStyle ? colorBright : colorMid;
		int width = GridView.stepFor(dc);
		
		dc.backupState();
		dc.setStyleParam(0, width, outerOnly ? colorBottom : colorTop);
		dc.movePen(rect.getLeft(), rect.getBottom());
		dc.moveTo(rect.getRight(), rect.getBottom());
		// The vertical stroke runs one width beyond rect.getTop(), so it reaches the row where the
		// top-left stroke is drawn.
		dc.moveTo(rect.getRight(), rect.getTop() - width);
		dc.restoreStateBackup();
		
		if(!outerOnly)
		{
			dc.backupState();
			dc.setStyleParam(0, width, colorBottom);
			dc.movePen(rect.getLeft() + width, rect.getBottom() - width);
			dc.moveTo(rect.getRight() - width, rect.getBottom() - width);
			dc.moveTo(rect.getRight() - width, rect.getTop());
			dc.restoreStateBackup();
		}
		
		dc.backupState();		
		dc.setStyleParam(0, width, outerOnly ? colorMid : colorMidLine);
		dc.movePen(rect.getLeft(), rect.getBottom() - width);
		dc.moveTo(rect.getLeft(), rect.getTop());
		dc.moveTo(rect.getRight(), rect.getTop());
		dc.restoreStateBackup();
		
		if(!outerOnly)
		{
			dc.backupState();
			dc.setStyleParam(0, width, colorMid);
			// The inner left line starts two widths in from the bottom, one width short of the
			// inner bottom-right stroke at bottom - width.
			dc.movePen(rect.getLeft() + width, rect.getBottom() - 2 * width);
			dc.moveTo(rect.getLeft() + width, rect.getTop() + width);
			dc.moveTo(rect.getRight() - width, rect.getTop() + width);
			dc.restoreStateBackup();
		}
	}

	/**
	 * Each flag bit adds one line: 1 joins top-right to bottom-left, 2 joins top-left to
	 * bottom-right, 4 is the horizontal midline and 8 the vertical midline; flags 5, for example,
	 * draws the first diagonal and the horizontal midline. Midpoints use integer division.
	 */
	static public void drawImageScaled(CanvasDrawer dc, RectBox rect, int flags)
	{
		if((flags & 1) != 0)
		{
			dc.movePen(rect.getRight(), rect.getTop());
			dc.moveTo(rect.getLeft(), rect.getBottom());
		}
		if((flags & 2) != 0)
		{
			dc.movePen(rect.getLeft(), rect.getTop());
			dc.moveTo(rect.getRight(), rect.getBottom());
		}
		if((flags & 4) != 0)
		{
			int y = (rect.getTop() + rect.getBottom()) / 2;
			dc.movePen(rect.getLeft(), y);
			dc.moveTo(rect.getRight(), y);
		}
		if((flags & 8) != 0)
		{
			int x = (rect.getLeft() + rect.getRight()) / 2;
			dc.movePen(x, rect.getTop());
			dc.moveTo(x, rect.getBottom());
		}
	}

	static public void drawArrowHeadAt(CanvasDrawer dc, RectBox rect, int direction, boolean flag)
	{
		drawArrowHeadSized(dc, rect, direction, flag, 5, 0L);
	}

	static public void drawArrows(CanvasDrawer dc, int startX, int startY, int length, int spacing)
	{
		GridView.drawSpikes(dc, startX, startY, length, spacing, 0);
	}

	/**
	 * Same dot pattern as drawTicks turned on its side: columns advance along x, and the dots in
	 * each column spread along y.
	 */
	static public void drawSpikes(CanvasDrawer dc, int startX, int startY, int length, int spacing, int styleIndex)
	{
		int gridStep = GridView.stepFor(dc);
		int spacingPx = spacing * gridStep;
		long color = palette[styleIndex];
		for(int i = 0; i <= length; i++)
		{
			int x = startX + spacingPx * i;
			if(i == 0)
			{
				dc.fillOvalScaled(x, startY, color);
			}
			else if(i == 1)
			{
				for(int j = -1; j <= 1; j++)
				{
					int y = startY + j * gridStep;
					dc.fillOvalScaled(x, y, color);
				}
			}
			else if(i == 2)
			{
				for(int j = -2; j <= 2; j++)
				{
					int y = startY + j * gridStep;
					dc.fillOvalScaled(x, y, color);
				}
			}
			else if(i == 3)
			{
				for(int j = -3; j <= 3; j++)
				{
					if(j == 0)
						continue;
					int y = startY + j * gridStep;
					dc.fillOvalScaled(x, y, color);
				}
			}
			else if(i == 4)
			{
				for(int j = -4; j <= 4; j++)
				{
					if(j >= -1 && j <= 1)
						continue;
					int y = startY + j * gridStep;
					dc.fillOvalScaled(x, y, color);
				}
			}
			else
			{
				int offset = 3 * gridStep;
				dc.fillOvalScaled(x, startY - offset, color);
				dc.fillOvalScaled(x, startY + offset, color);
			}
		}
	}

	static public void drawArrowHead(CanvasDrawer dc, app.common.Point2 pt, int direction, boolean z, long color)
	{
		// A one-layer drawer uses a step of 1; otherwise the step is 1 converted by
		// toDevicePixels.
		int step = dc.getLayerCount() == 1 ? 1 : GridView.toDevicePixels(1);
		// The shift writes into the caller's pt.
		if(z)
		{
			pt.x += step;
			pt.y += step;
		}
		
		app.common.Point2 [] pts = new app.common.Point2[3];
		// Direction 1 puts the tip at x - step with the base at x + 2 steps, and 2 mirrors it; 4
		// puts the tip at y - 2 steps and 8 at y + 2 steps. Only these four values fill pts.
		switch(direction)
		{
		case 1:
			pts[0] = new app.common.Point2(pt.x - step,pt.y);
			pts[1] = new app.common.Point2(pt.x + 2*step,pt.y - 3*step);
			pts[2] = new app.common.Point2(pt.x + 2*step,pt.y + 3*step);
			break;
		case 2:
			pts[0] = new app.common.Point2(pt.x + step,pt.y);
			pts[1] = new app.common.Point2(pt.x - 2*step,pt.y - 3*step);
			pts[2] = new app.common.Point2(pt.x - 2*step,pt.y + 3*step);
			break;
		case 4:
			pts[0] = new app.common.Point2(pt.x,pt.y - 2*step);
			pts[1] = new app.common.Point2(pt.x - 3*step,pt.y + step);
			pts[2] = new app.common.Point2(pt.x + 3*step,pt.y + step);
			break;
		case 8:
			pts[0] = new app.common.Point2(pt.x,pt.y + 2*step);
			pts[1] = new app.common.Point2(pt.x - 3*step,pt.y - step);
			pts[2] = new app.common.Point2(pt.x + 3*step,pt.y - step);
			break;
		}
		dc.backupState();
		dc.setStyleParam(0,1,color);
		dc.resetColor(color);
		dc.drawPolygon(pts,3);
		dc.restoreStateBackup();
	}

	/**
	 * Builds a triangle around rect's centre from size; with size 5 and step 1 the offsets are 3,
	 * 4, 5 and 6. Direction 1 then has its tip at x-4 and its base at x+4 with y±6, while
	 * direction 4 has its tip at y-4 and base corners at x±5, y+3.
	 */
	static public void drawArrowHeadSized(CanvasDrawer dc, RectBox rect, int direction, boolean z, int size, long color)
	{
		int step = GridView.toDevicePixels(1);
		int offset1 = step * (size - 2);
		int offset2 = step * (size - 1);
		int offset3 = step * size;
		int offset4 = step * (size + 1);
		
		app.common.Point2 pt = rect.center();
		app.common.Point2 [] pts = new app.common.Point2[3];
		switch(direction)
		{
		case 1:
			pts[0] = new app.common.Point2(pt.x - offset2,pt.y);
			pts[1] = new app.common.Point2(pt.x + offset2,pt.y - offset4);
			pts[2] = new app.common.Point2(pt.x + offset2,pt.y + offset4);
			break;
		case 2:
			pts[0] = new app.common.Point2(pt.x + offset2,pt.y);
			pts[1] = new app.common.Point2(pt.x - offset2,pt.y - offset4);
			pts[2] = new app.common.Point2(pt.x - offset2,pt.y + offset4);
			break;
		case 4:
			pts[0] = new app.common.Point2(pt.x,pt.y - offset2);
			pts[1] = new app.common.Point2(pt.x - offset3,pt.y + offset1);
			pts[2] = new app.common.Point2(pt.x + offset3,pt.y + offset1);
			break;
		case 8:
			pts[0] = new app.common.Point2(pt.x,pt.y + offset2);
			pts[1] = new app.common.Point2(pt.x - offset3,pt.y - offset1);
			pts[2] = new app.common.Point2(pt.x + offset3,pt.y - offset1);
			break;			
		}
		dc.backupState();
		dc.setStyleParam(0,1,color);
		// an unfilled head is drawn white
		dc.resetColor(z ? color : 16777215);
		dc.drawPolygon(pts,3);
		dc.restoreStateBackup();
	}

	/**
	 * The step is gridSize for a null drawer or when its tag and extra differ, and 1 when they
	 * match.
	 */
	static public int stepFor(CanvasDrawer dc)
	{
		if(dc == null)
			return GridView.gridSize;
        if(dc.tag != dc.extra)
            return GridView.gridSize;		
		return 1;
	}

	static public void drawSquareMark(RectBox rect, int zoom)
	{
		int gridStep = GridView.getStep();
		int size = gridStep;
		// A non-zero zoom passes the step to StringUtil.scaledValue with 96 and zoom.
		if(zoom != 0)
			size = StringUtil.scaledValue(gridStep, 96, zoom);
		
		Point2 markSize = GridView.getDefaultMark();
		// Grows rect by twice the default mark size plus the step size.
		rect.inflate(markSize.posX * 2 + size, markSize.posY * 2 + size);
	}

	static public void snapPointToGrid(Point2 pt)
	{
		int grid = GridView.gridSize;
		pt.posX = pt.posX / grid * grid;
		pt.posY = pt.posY / grid * grid;
	}

	/**
	 * Clamps markSize to at least 3 and adds n to the profile mark count m, giving (m*size,
	 * (m+1)*size); for example size 15 and m 2 give (30, 45).
	 */
	static public Point2 markSizeFor(int n)
	{
		int size = GridView.markSize;
		if(size < 3)
			size = 3;
		int m = CProfile.GetMarkSize() + n;
		return new Point2(m * size, size * (m + 1));
	}

	static public int getDpi()
	{
		// falls back to 96 dpi when no value was set
		if(dpi == 0)
		{
			dpi = 96;
		}
		return dpi;
	}

	static public int toLogicalPixels(int v)
	{
		// Makes sure dpi is set before it is passed to scaledValue, because the field may still be
		// 0.
		if(dpi == 0)
			getDpi();
		return StringUtil.scaledValue(v, dpi, 1440);
	}

	static public int toDevicePixels(int v)
	{
		if(dpi == 0)
			getDpi();
		return StringUtil.scaledValue(v, 1440, dpi);
	}

	static public int toDevicePixelsFrom(VData data)
	{
		return toDevicePixels(data.getM_int());
	}
	
	
	static public boolean scaleAround(RectBox rect, app.common.Point2 center, double aspX, double aspY, boolean skipGrid)
	{
		// A 1.0 by 1.0 scale leaves rect untouched and returns false; callers can use the result
		// to tell whether anything changed.
		if(aspX == 1.0 && aspY == 1.0)
			return false;
		// Each edge's offset from the centre is scaled and then truncated toward zero by the int
		// cast; for centre x 100, left 80 and aspX 1.5, the offset -20 becomes -30 and the new
		// left is 70.
		rect.setLeft((int)(aspX * (rect.getLeft() - center.getX())) + center.getX());
		rect.setTop((int)(aspY * (rect.getTop() - center.getY())) + center.getY());
		rect.setRight((int)(aspX * (rect.getRight() - center.getX())) + center.getX());
		rect.setBottom((int)(aspY * (rect.getBottom() - center.getY())) + center.getY());
		rect = TextHelper.normalizeRect(rect);
		if(!skipGrid)
			snapToGrid(rect);
		return true;
	}

	/**
	 * Turns coordinates into grid-cell indices rather than snapping them, so with grid 15 a value
	 * of 37 becomes 2. The same rect is mutated and returned.
	 */
	static public RectBox floorRect(RectBox rect)
	{
		rect.setLeft(rect.getLeft() / gridSize);
		rect.setTop(rect.getTop() / gridSize);
		rect.setRight(rect.getRight() / gridSize);
		rect.setBottom(rect.getBottom() / gridSize);
		return rect;
	}
}
