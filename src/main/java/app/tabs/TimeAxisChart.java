/*
 * Draws one row of a time-axis chart that shares a TimeScale with the document: either a band of
 * date labels or a set of horizontal bars placed by date. loadData reads the row's level name,
 * then passes each value of script block 75 to parseSpec. There, Grid specs set the shared scale's
 * range, right margin and pen, Graph specs add bar records to this row, and Line specs add
 * vertical marker records to the document. Dates become pixels by counting days from the scale
 * start and scaling by the date area's width over the scale span. paint, drawGrid, drawLines and
 * drawTimeLabels all use this mapping, so bars, ticks and markers line up.
 */
package app.tabs;

import app.query.MacroScript;
import app.common.GridView;
import app.common.Point2;
import app.draw.CanvasDrawer;
import app.geom.CursorState;
import app.geom.RecordState;
import app.layout.RectBox;
import app.query.ButtonImages;
import app.query.ColorTable;
import app.query.FontRegistry;
import app.query.GlyphCache;
import app.query.HolidayCalendar;
import app.query.RunRecord;
import app.query.StrokeStyle;
import app.query.TextPosition;
import app.text.TwipConverter;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;

public class TimeAxisChart extends TextItem {
	/**
	 * The index in this array is the level number that parseLevel returns. Levels 0 to 4 draw bars
	 * and are also passed to TimeScale.setRange; 5 and 6 draw label rows.
	 */
	static String[] levelNames = new String[] { "Year", "Quarter", "Month", //
			"Week", "Day", "Title1", "Title2" };
	/**
	 * Title1 labels the segments between major ticks and Title2 those between minor ticks;
	 * drawGrid picks its tick list the same way.
	 */
	final public int titleOneLevel = 5;
	final public int titleTwoLevel = 6;
	/**
	 * RecordState bars built from Graph specs, with list order giving row order. onLevelChange
	 * empties the list, so each load starts with no bars.
	 */
	private CObArray graphs = new CObArray();
	// The fill style the graph bars start from; nothing in the definition sets it, so it is plain.
	private StrokeStyle context = new StrokeStyle();
	// The pen whose colour the time scale's lines take; nothing in the definition sets it.
	private TextPosition lineStyle = new TextPosition();
	/**
	 * Current level from parseLevel, defaulting to 2 (Month); paint draws nothing while it is
	 * negative.
	 */
	private int level = 2;

	public TimeAxisChart() {
	}

	/* --------------- Component Virtual Methods --------------- */

	@Override
	public int hitTest(Point2 ptPoint) {
		return super.hitTest(ptPoint);
	}

	@Override
	public boolean insertText(String s, boolean partOfName) {
		return super.insertText(s, partOfName);
	}

	/* --------------- Chart Virtual Methods --------------- */

	@Override
	public void paint(CanvasDrawer dc, RectBox p) {
		// Paints the item's own frame and text first, then stops early for a negative level or
		// when the shared scale's span is below 1.
		super.paintSelf(dc);
		if (level < 0) {
			return;
		}

		TimeScale scale = getDocument().getTimeScale();
		if (scale.span < 1) {
			return;
		}
		// Label levels draw only labels, with no bars or marker lines.
		if (level >= titleOneLevel) {
			drawTimeLabels(dc);
			return;
		}

		int days, width;
		int n = graphs.getCount(); // number of graphs
		if (n < 1)
			return;
		// Row count: each non-stacked graph gets its own row, while graphs with the Stack flag (4)
		// share the previous row, so they are subtracted. For example, three graphs with the
		// second stacked give two rows.
		if (n > 1) {
			// stacked graphs share a row
			for (int i = 0; i < graphs.getCount(); i++) {
				RecordState state = (RecordState) graphs.getAt(i);
				if ((state.level & 4) != 0)
					n--;
			}
		}

		// If every graph is stacked the count reaches zero; clamping to one keeps the row-height
		// division valid.
		if (n < 1)
			n = 1;

		RectBox rc = this.getCellRect();
		// width is one grid unit in device pixels. It is used both as a pixel step and as the unit
		// in which scale.unit, the right margin, is counted.
		width = GridView.toDevicePixels(1);
		rc.deflate(0, 2 * width);
		int h = rc.height() / n;
		int left = rc.getLeft() + width;
		int top = rc.getTop();
		// Width of the date area: the cell width plus one unit minus the right margin. With a
		// 400-pixel cell, 1 pixel per unit and unit 10, ww = 400 + 1 - 10 = 391, leaving the last
		// units free for titles.
		int ww = rc.width() + width - scale.unit * width;

		// Grid first and marker lines second, so bars and text are drawn over them.
		this.drawGrid(dc);
		this.drawLines(dc);

		for (int i = 0; i < graphs.getCount(); i++) {
			RecordState state = (RecordState) graphs.getAt(i);
			if (state == null)
				continue;
			// Only a non-stacked graph after the first moves down one row; a stacked one is drawn
			// over the previous row. A graph outside the dates keeps its row empty.
			if (i > 0 && (state.level & 4) == 0)
				top += h; // new top
			// Only bars that overlap the scale, starting before scale.end and ending on or after
			// scale.start, with a start not after their end, are drawn.
			if (state.startPos >= scale.end)
				continue;
			if (state.endPos < scale.start)
				continue;
			if (state.startPos > state.endPos)
				continue;

			// Bar position in days from the scale start. The start is clipped to scale.start and
			// the end to scale.end, and the end becomes inclusive by adding one day; n is reused
			// here as that end offset.
			days = HolidayCalendar.countDays(scale.start,
					StringUtil.maxInt(scale.start, state.startPos));
			n = HolidayCalendar.countDays(scale.start,
					StringUtil.minInt(scale.end, state.endPos)) + 1;

			// Bar height: a fraction of the row less one unit, or kind units when the spec gave a
			// width, but never taller than the row. For example, kind 40 with width 1 gives 40,
			// which in a 30-pixel row becomes 29. The bar is then centred vertically in its row.
			int hh = StringUtil.scaledValue(h, 2, 3) - width;
			int w = state.kind * width;
			if (w >= 1)
				hh = w;
			if (hh > h)
				hh = h - width;
			rc.setTop((h - hh) / 2 + top + width);
			rc.setBottom(rc.getTop() + hh);
			rc.setLeft(StringUtil.scaledValue(days, ww, scale.span) + left);
			rc.setRight(StringUtil.scaledValue(n, ww, scale.span) + left);

			// Point style (flag 2) draws the mark text instead of a bar, centred on the bar's
			// right edge; with an empty mark, nothing is drawn for the bar. The right edge then
			// grows by half the mark width, so the title starts after the mark.
			if ((state.level & 2) != 0) {
				if (!StringUtil.isEmptyString(state.summary)) {
					int oldMode = dc.setMode(1);
					GlyphCache markFont = font;
					// parentIndex holds the markFont registry index; a negative value keeps the
					// item's own font. The text takes the graph's colour value (timestamp).
					if (state.parentIndex >= 0) {
						markFont = GlyphCache.getDefault(state.parentIndex,
								textStyle.fontSize, 0);
					}
					dc.setFont(markFont.buffer);
					dc.setColor(state.timestamp);
					app.geom.Point2 psz = dc.measureQuoted(state.summary);
					dc.drawTextAt(rc.getRight() - psz.posX / 2, rc.getTop()
							+ (rc.height() - psz.posY) / 2, state.summary);
					dc.restoreFont();
					dc.setMode(oldMode);
					rc.growRight(psz.posX / 2);
				}
			} else {
				// Bar fill starts from context, with its index replaced by the Hatch index. With a
				// hatch, the graph colour goes to the secondary colour; otherwise it goes to the
				// primary colour. The outline uses a dimmed graph colour.
				GridView.snapToGrid(rc);
				StrokeStyle fpen = new StrokeStyle(context);
				if ((fpen.index = state.childIndex) != -1) {
					fpen.secondaryColor = state.timestamp;
				} else {
					fpen.primaryColor = state.timestamp;
				}
				// The pen and brush changes sit between backupState and restoreStateBackup, so the
				// title and later bars start from the earlier device state.
				dc.backupState();
				dc.setStyleParam(0, 1, ColorTable.dimColor(state.timestamp));
				fpen.writeData(dc, isHorizontalBar());
				// Round style (flag 1) uses a corner size of the bar height plus one unit in both
				// directions.
				if ((state.level & 1) != 0) {
					n = rc.height() + width;
					dc.drawRoundRect(rc, new Point2(n, n));
				} else {
					dc.drawRect(rc);
				}
				fpen.writeStyle(dc);
				dc.restoreStateBackup();
			}

			// The title is drawn four units right of the bar (or of the mark), centred vertically,
			// in the item's text colour.
			if (!StringUtil.isEmptyString(state.title)) {
				int oldMode = dc.setMode(1);
				dc.setFont(font.buffer);
				dc.setColor(ColorTable.resolveColor(textStyle.colorValue));
				app.geom.Point2 psz = dc.measureQuoted(state.title);
				dc.drawTextAt(rc.getRight() + 4 * width, rc.getTop()
						+ (rc.height() - psz.posY) / 2, state.title);
				dc.restoreFont();
				dc.setMode(oldMode);
			}
		}

		// When this item is visible and holds the page focus, a frame offset by one grid step is
		// drawn around the cell.
		if (isVisible() && this.equals(getPage().getFocusItem())) {
			rc = this.getCellRect();
			n = GridView.getStep();
			rc.moveLeft(n);
			rc.moveTop(n);
			dc.backupState();
			long pen = 0x00ff0000; // red
			dc.setStyleParam(0, n, pen);
			dc.setStyleMode(5);
			dc.drawRect(rc);
			dc.restoreStateBackup();
		}
	}

	@Override
	public boolean isDrawable() {
		// Drawable only when visible, ready, not busy, free of error, with at least one item and a
		// positive valueEight; the first failing check returns false.
		if (!this.isVisible())
			return false;
		if (!this.isReady())
			return false;
		if (this.isBusy())
			return false;
		if (this.hasError())
			return false; // error
		if (countItems() < 1)
			return false;
		if (valueEight() < 1)
			return false;
		return true;
	}

	/* --------------- Component New Methods --------------- */

	public void drawTimeLabels(CanvasDrawer dc) {
		// Draws the grid, then one centred label for each segment between ticks. The label band
		// takes its horizontal extent from the cell and its vertical extent from the content
		// bounds.
		this.drawGrid(dc);
		TimeScale scale = getDocument().getTimeScale();

		RectBox rc = this.getCellRect();
		RectBox rcc = this.getContentBounds(false);
		rc.setTop(rcc.getTop());
		rc.setBottom(rcc.getBottom());
		int width = GridView.toDevicePixels(1);
		int ww = rc.width() + width - scale.unit * width;
		int x = rc.getLeft();

		CWordArray plist;
		if (level == titleOneLevel) {
			// Title1 walks the major ticks and Title2 the minor ticks.
			plist = scale.majorTicks;
		} else {
			plist = scale.minorTicks;
		}

		int saveMode = dc.setMode(1);
		dc.setFont(font.buffer);
		dc.setColor(ColorTable.resolveColor(textStyle.colorValue));

		// This local level shadows the field: it holds the scale mode (0 year to 4 day), which
		// picks the label text and the step to the next segment. this.level still tells Title1
		// from Title2.
		int level = scale.mode;
		int segStart, segEnd, month, year, day, weekStart, week, quarter;
		segStart = scale.start;
		// Runs count + 1 times: each tick closes a segment, and the extra pass closes the last
		// segment at the date-area width ww. So k ticks give k + 1 labels.
		for (int i = 0; i <= plist.getCount(); i++) {
			if (i < plist.getCount())
				segEnd = StringUtil.scaledValue(plist.getIntAt(i), ww, scale.span);
			else
				segEnd = ww;
			rc.setRight(x + segEnd);
			// segEnd is reused: above it was a pixel offset, and from here on it is the date that
			// starts the next segment.
			if (this.level == titleOneLevel) {
				// Major segments end at the next boundary of the scale mode, minor segments at its
				// next tick.
				segEnd = TimeScale.nextBoundary(segStart, level);
			} else
				segEnd = TimeScale.nextTick(segStart, level);

			String ss;
			// When data bound, the segment's first date and its last date (the day before the next
			// segment starts) are published as _BYMD_ and _EYMD_. The label is then the focused
			// item's string.
			if (isDataBound()) {
				this.getWindow().AddItemData("_BYMD_", new VData(segStart));
				this.getWindow().AddItemData("_EYMD_",
						new VData(HolidayCalendar.addDays(segEnd, -1)));
				ss = (focusedItem()).getM_str();
			} else {

				// segStart is split as YYYYMMDD by decimal digits.
				year = segStart / 10000;
				month = (segStart / 100) % 100;
				day = segStart % 100;

				// weekStart is kept only inside [scale.start, scale.end) and is otherwise 0. The
				// week label is its last two decimal digits, so an out-of-range week yields "0",
				// which is blanked below.
				weekStart = HolidayCalendar.startOfWeek(segStart);
				if (weekStart >= scale.start && weekStart < scale.end) {
					/* nothing to change, weekStart is valid */
				} else {
					weekStart = 0;
				}
				week = weekStart % 100; // week number

				// quarter number, an invalid month counts as January
				quarter = ((month >= 1 && month <= 12 ? month : 1) - 1) / 3 + 1;

				// Title1 shows the year alone for modes 0 to 2, and year/month for the week and
				// day modes.
				if (this.level == titleOneLevel) {
					if (scale.mode < 3) { // year, quarter or month
						ss = String.format("%04d", year);
					} else {
						ss = String.format("%04d/%02d", year, month);
					}
				} else {
					if (level == 0) { // year
						ss = String.format("%04d", year);
					} else if (level == 1) { // quarter
						ss = String.format("%d", quarter);
					} else if (level == 2) { // month
						ss = String.format("%02d", month);
					} else if (level == 3) { // week
						ss = String.format("%d", week);
					} else { // day
						ss = String.format("%02d", day);
					}
				}
			}

			// A bare "0" label, such as one from an out-of-range week, is shown as nothing.
			if (ss.equals("0")) {
				ss = "";
			}

			if (!StringUtil.isEmptyString(ss)) {
				app.geom.Point2 psz = dc.measureQuoted(ss);
				// A label wider than its segment is skipped rather than clipped.
				if (psz.posX <= rc.width()) {
					dc.drawTextAt(rc.getLeft() + (rc.width() - psz.posX) / 2,
							rc.getTop() + (rc.height() - psz.posY) / 2 + width, ss);
				}
			}

			// The next segment starts where this one ended, both in pixels and in dates.
			rc.setLeft(rc.getRight());
			segStart = segEnd;
		}

		dc.restoreFont();
		dc.setMode(saveMode);
	}

	/* --------------- Object Overrides --------------- */

	public TimeAxisChart(TimeAxisChart c) {
		// Copies the base item and the level, and gives the copy its own RecordState objects, so
		// changing a copied graph leaves the source's list unchanged. context and lineStyle keep
		// their field defaults.
		super(c);
		this.level = c.level;
		for (int i = 0; i < c.graphs.getCount(); i++) {
			RecordState state = (RecordState) c.graphs.get(i);
			graphs.appendElement(new RecordState(state));
		}
	}

	/* --------------- ChartBase New Virtual Methods --------------- */

	@Override
	public void readState(BinaryReader stm) {
		super.readState(stm);
	}

	@Override
	public void resetCaption(RunRecord info) {
		super.resetCaption(info);
		// Text is emptied after the base reset, whatever the run record holds.
		text = "";
	}

	/* --------------- ChartBase Virtual Methods --------------- */

	@Override
	public int measure(Point2 p) {
		return super.measure(p);
	}

	/* --------------- ChartBase Methods --------------- */

	public void drawGrid(CanvasDrawer dc) {
		// Draws one full-height vertical line per tick, at the same day-to-pixel positions that
		// paint uses for bars.
		TimeScale scale = getDocument().getTimeScale();

		RectBox rc = this.getCellRect();
		int width = GridView.toDevicePixels(1);
		int ww = rc.width() + width - width * scale.unit;

		CWordArray plist;
		if (level == titleOneLevel) {
			plist = scale.majorTicks;
		} else {
			plist = scale.minorTicks;
		}

		ColorTable.resolveColor(scale.style.offset);
		// The pen calls drawText here and drawPending after the lines run only when the line style
		// is not dotted (2).
		if (scale.style.lineIndex != 2) // PS_DOT
			scale.style.drawText(dc);

		int x;
		for (int i = 0; i < plist.getCount(); i++) {
			app.geom.Point2 pt = new app.geom.Point2(0, 0);
			x = StringUtil.scaledValue(plist.getIntAt(i), ww, scale.span);
			x = rc.getLeft() + x;
			pt.posX = x;
			// Each x passes through GridView.floorPoint, so grid lines line up with the bars
			// snapped in paint.
			GridView.floorPoint(pt);
			x = pt.posX;
			dc.movePen(x, rc.getTop());
			dc.moveTo(x, rc.getBottom());
		}

		// A positive right margin gets its own line at the end of the date area, ww pixels from
		// the left.
		if (scale.unit > 0) {
			app.geom.Point2 pt = new app.geom.Point2(0, 0);
			x = rc.getLeft() + ww;
			pt.posX = x;
			GridView.floorPoint(pt);
			x = pt.posX;
			dc.movePen(x, rc.getTop());
			dc.moveTo(x, rc.getBottom());
		}

		if (scale.style.lineIndex != 2) {
			scale.style.drawPending(dc);
		}
	}

	/* --------------- Shape Virtual Methods --------------- */

	@Override
	public boolean onKey(int n) {
		return super.onKey(n);
	}

	@Override
	public boolean onArrowKey(int n) {
		return super.onArrowKey(n);
	}

	@Override
	public void loadData(VData r, int k) {
		// The level change clears the graphs before the base load, so the specs read below rebuild
		// them from nothing.
		resetLevel();
		super.loadData(r, k);
		String s = getLevelText();
		// Label rows need no specs; the script is read only for bar rows.
		level = parseLevel(s); // Year/Qtr/Month/Week/Day/Title1/Title2
		if (level >= titleOneLevel) {
			return;
		}

		TimeScale scale = getDocument().getTimeScale();
		// The scale pen's colour is reset from lineStyle on every bar-row load.
		scale.style.offset = lineStyle.offset;

		// Grid specs are skipped once the scale has a nonzero end, and Line specs once the
		// document already holds markers. When several rows share the document, a row only applies
		// them if it finds them unset, and every row still adds its own Graph specs.
		int ngraph = getDocument().getGraphStates().getCount();
		MacroScript ms = getScript();
		if (ms != null && ms.hasBlock(75)) {
			StringBuffer buff = new StringBuffer();
			for (int i = 0; ms.readValueAt(this, 75, buff, i); i++) {
				if (scale.end != 0
						&& StringUtil.compareIgnoreCase(TextHelper.getToken(buff.toString(), 0), "Grid") == 0)
					continue;
				if (ngraph > 0
						&& StringUtil.compareIgnoreCase(TextHelper.getToken(buff.toString(), 0), "Line") == 0)
					continue;
				// A false result from parseSpec stops reading and skips the layout invalidation.
				if (!parseSpec(buff.toString()))
					return;
			}
		}

		invalidateLayout();
	}

	@Override
	public int activate() {
		// Refreshes the window and the document, runs the script's event block 0x0020 when a
		// script exists, and returns 2.
		getWindow().UpdateWindow();
		getDocument().Invalidate();
		if (getScript() != null) {
			getScript().runEventBlockEx(this, 0x0020, true);
		}
		return 2;
	}

	@Override
	public int getType() {
		return 10;
	}
	
	/* event handlers */

	
	@Override
	public void onActivate() {
		super.onActivate();
		invalidateLayout();
	}

	
	@Override
	public boolean onPrepare() {
		// Clears the graphs through onLevelChange and re-reads the level, but loads no specs;
		// those come only from loadData.
		super.onPrepare();
		onLevelChange(0);

		String s = getLevelText();
		level = parseLevel(s); // Year/Qtr/Month/Week/Day/Title1/Title2
		return true;
	}

	
	@Override
	public int onLeave() {
		// Leaving calls activate, so the window, the document and event block 0x0020 are refreshed
		// on each leave.
		super.onLeave();
		invalidateLayout();
		activate();
		return 2;
	}

	@Override
	public int measureAt(Point2 ptPoint) {
		return super.measureAt(ptPoint);
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public boolean supportsZoom() {
		return true;
	}

	public void drawLines(CanvasDrawer dc) {
		// Draws a full-height vertical marker for each document-level Line record whose date lies
		// within [start, end], both ends inclusive, using that marker's own pen.
		TimeScale ap = getDocument().getTimeScale();
		CObArray clist = getDocument().getGraphStates();
		if (clist.getCount() < 1)
			return;

		// Uses the plot bounds rather than the cell. width is reused as the date-area width,
		// computed as in paint: the width plus one unit minus the right margin.
		RectBox rc = this.getPlotBounds();
		int width = GridView.toDevicePixels(1);
		width = rc.width() + width - width * ap.unit;

		for (int i = 0; i < clist.getCount(); i++) {
			// Each element of the document's graph states is cast to CursorState; parseSpec's Line
			// branch is what appends them.
			CursorState cr = (CursorState) clist.getAt(i);
			if (cr.position < ap.start)
				continue;
			if (cr.position > ap.end)
				continue;
			int x = HolidayCalendar.countDays(ap.start, cr.position);

			app.geom.Point2 pt = new app.geom.Point2(0, 0);
			pt.posX = rc.getLeft()
					+ StringUtil.scaledValue(x, width, ap.span);
			GridView.floorPoint(pt);

			TextPosition pstyle = cr.cursor;
			ColorTable.resolveColor(pstyle.offset);
			pstyle.drawText(dc);

			dc.movePen(pt.posX, rc.getTop());
			dc.moveTo(pt.posX, rc.getBottom());
			pstyle.drawPending(dc);
		}
	}

	@Override
	public void onReset() {
		// Graphs are cleared before the base reset runs.
		onLevelChange(0);
		super.onReset();
	}

	@Override
	public void onIndexChanged(int n) {
		super.onIndexChanged(n);
	}

	@Override
	public void onLevelChange(int n) {
		super.onLevelChange(n);
		// Any level change drops all bars; they return only through a later loadData.
		clearGraphs();
		invalidateLayout();
	}

	@Override
	public boolean isEditable4() {
		return false;
	}

	/**
	 * Case-insensitive lookup in levelNames; null, empty or unknown text gives 2 (Month). For
	 * example, "title1" gives 5 and "Week" gives 3.
	 */
	public int parseLevel(String s) {
		if (s == null || StringUtil.isEmptyString(s))
			return 2;
		for (int i = 0; i < levelNames.length; i++) {
			if (StringUtil.compareIgnoreCase(levelNames[i], s) == 0)
				return i;
		}
		return 2;
	}

	public void clearGraphs() {
		graphs.reset();
	}

	/**
	 * The first token picks Grid, Graph or Line, and an "=" right after it is dropped. Each
	 * following key has its value two tokens later, and key groups are separated by commas. Specs
	 * with fewer than two tokens, or of an unknown kind, change nothing, and every path returns
	 * true.
	 */
	public boolean parseSpec(String text) {
		TimeScale scale = getDocument().getTimeScale();
		CStringArray plist = new CStringArray();
		MacroScript.splitAssignments(text, plist, false);
		if (plist.getCount() > 1 && plist.getAt(1).equals("="))
			plist.removeAt(1);
		if (plist.getCount() < 2)
			return true;

		String s = plist.getAt(0);
		plist.removeAt(0);
		int date = 0;
		int endDate = 0;

		if (StringUtil.compareIgnoreCase(s, "Grid") == 0) {
			for (int i = 0; i < plist.getCount(); i++) {
				String key = plist.getAt(i);
				if (key.equals(","))
					continue;
				// A key too close to the end of the list to have a value is skipped.
				int j = i + 2;
				if (j >= plist.getCount())
					continue;
				String value = plist.getAt(j); // value token
				// Dates and titles may span several tokens: they are joined with single spaces up
				// to the next comma. i is left on that comma, so the outer loop steps past it;
				// single-token keys set i to the value's index instead.
				if (StringUtil.compareIgnoreCase(key, "min") == 0) {
					value = "";
					for (i = j; i < plist.getCount(); i++) {
						if (plist.getAt(i).equals(","))
							break;
						if (!StringUtil.isEmptyString(value))
							value += " ";
						value += plist.getAt(i);
					}
					date = HolidayCalendar.parseDateValue(VData.MakeData(getWindow(), value));
				} else if (StringUtil.compareIgnoreCase(key, "max") == 0) {
					value = "";
					for (i = j; i < plist.getCount(); i++) {
						if (plist.getAt(i).equals(","))
							break;
						if (!StringUtil.isEmptyString(value))
							value += " ";
						value += plist.getAt(i);
					}
					endDate = HolidayCalendar.parseDateValue(VData.MakeData(getWindow(), value));
				} else if (StringUtil.compareIgnoreCase(key, "rmargin") == 0) {
					scale.unit = VData.MakeData(getWindow(), value).getM_int();
					i = j;
				} else if (StringUtil.compareIgnoreCase(key, "style") == 0) {
					if (StringUtil.compareIgnoreCase(value, "Solid") == 0) {
						scale.style.lineIndex = 0; // PS_SOLID
					} else if (StringUtil.compareIgnoreCase(value, "Dot") == 0) {
						scale.style.lineIndex = 2; // PS_DOT
					}
					i = j;
				} else if (StringUtil.compareIgnoreCase(key, "color") == 0) {
					scale.style.offset = ColorPalette.parseColor(getWindow(), value);
					i = j;
				} else if (StringUtil.compareIgnoreCase(key, "width") == 0) {
					// Width is given in points and stored in twips, never below 1.
					scale.style.charIndex = TwipConverter.pointsToTwips(StringUtil.parseLeadingDouble(value));
					if (scale.style.charIndex < 1)
						scale.style.charIndex = 1;
					i = j;
				}
			}
			// The range is applied only when both dates parsed to nonzero values and max is after
			// min; otherwise the scale keeps its current range.
			if (date != 0 && endDate != 0 && endDate > date)
				scale.setRange(level, date, endDate);
			return true;
		}

		if (StringUtil.compareIgnoreCase(s, "Graph") == 0) {
			// The record is appended before its keys are read, so even a Graph spec with no usable
			// keys adds a bar row.
			RecordState state = new RecordState();
			graphs.appendElement(state);
			for (int i = 0; i < plist.getCount(); i++) {
				String key = plist.getAt(i);
				if (key.equals(","))
					continue;
				int j = i + 2;
				if (j >= plist.getCount())
					continue;
				String value = plist.getAt(j); // value token
				if (StringUtil.compareIgnoreCase(key, "from") == 0) {
					value = "";
					for (i = j; i < plist.getCount(); i++) {
						if (plist.getAt(i).equals(","))
							break;
						if (!StringUtil.isEmptyString(value))
							value += " ";
						value += plist.getAt(i);
					}
					state.startPos = HolidayCalendar.parseDateValue(VData.MakeData(getWindow(), value));
				} else if (StringUtil.compareIgnoreCase(key, "to") == 0) {
					value = "";
					for (i = j; i < plist.getCount(); i++) {
						if (plist.getAt(i).equals(","))
							break;
						if (!StringUtil.isEmptyString(value))
							value += " ";
						value += plist.getAt(i);
					}
					state.endPos = HolidayCalendar.parseDateValue(VData.MakeData(getWindow(), value));
				} else if (StringUtil.compareIgnoreCase(key, "color") == 0) {
					state.timestamp = ColorPalette.parseColor(getWindow(), value);
					i = j;
				} else if (StringUtil.compareIgnoreCase(key, "width") == 0) {
					state.kind = VData.MakeData(getWindow(), value).getM_int();
					i = j;
				} else if (StringUtil.compareIgnoreCase(key, "rmargin") == 0) {
					int k = VData.MakeData(getWindow(), value).getM_int();
					// A graph's rmargin can only widen the shared right margin, never shrink it.
					if (k > scale.unit)
						scale.unit = k;
					i = j;
				} else if (StringUtil.compareIgnoreCase(key, "title") == 0) {
					value = "";
					for (i = j; i < plist.getCount(); i++) {
						if (plist.getAt(i).equals(","))
							break;
						if (!StringUtil.isEmptyString(value))
							value += " ";
						value += plist.getAt(i);
					}
					state.title = VData.MakeData(getWindow(), value).getM_str();
				} else if (StringUtil.compareIgnoreCase(key, "style") == 0) {
					// Style reads every token up to the next comma and ORs in flags: Round 1,
					// Point 2, Stack 4. Other words are ignored.
					for (i = j; i < plist.getCount(); i++) {
						value = plist.getAt(i);
						if (value.equals(","))
							break;
						if (StringUtil.compareIgnoreCase(plist.getAt(i), "Round") == 0) {
							state.level |= 1;
						} else if (StringUtil.compareIgnoreCase(plist.getAt(i), "Point") == 0) {
							state.level |= 2;
						} else if (StringUtil.compareIgnoreCase(plist.getAt(i), "Stack") == 0) {
							state.level |= 4;
						}
					}
				} else if (StringUtil.compareIgnoreCase(key, "mark") == 0) {
					state.summary = VData.MakeData(getWindow(), value).getM_str();
					i = j;
				} else if (StringUtil.compareIgnoreCase(key, "markFont") == 0) {
					state.parentIndex = FontRegistry.indexOfData(VData.MakeData(getWindow(), value));
					i = j;
				} else if (StringUtil.compareIgnoreCase(key, "Hatch") == 0) {
					int k = VData.MakeData(getWindow(), value).getM_int();
					// Hatch values 1 to 17 are mapped through ButtonImages.shortTable; other
					// values leave childIndex as it was.
					if (k > 0 && k < 18) {
						state.childIndex = ButtonImages.shortTable[k];
					}
					i = j;
				}
			}
			return true;
		}

		if (StringUtil.compareIgnoreCase(s, "Line") == 0) {
			// Builds the marker pen from style, color and width as the Grid branch does. A
			// CursorState is appended to the document only when the date parsed to a positive
			// value.
			TextPosition pstyle = new TextPosition();
			for (int i = 0; i < plist.getCount(); i++) {
				String key = plist.getAt(i);
				if (key.equals(","))
					continue;
				int j = i + 2;
				if (j >= plist.getCount())
					continue;
				String value = plist.getAt(j); // value token
				if (StringUtil.compareIgnoreCase(key, "date") == 0) {
					value = "";
					for (i = j; i < plist.getCount(); i++) {
						if (plist.getAt(i).equals(","))
							break;
						if (!StringUtil.isEmptyString(value))
							value += " ";
						value += plist.getAt(i);
					}
					date = HolidayCalendar.parseDateValue(VData.MakeData(getWindow(), value));
				} else if (StringUtil.compareIgnoreCase(key, "style") == 0) {
					if (StringUtil.compareIgnoreCase(value, "Solid") == 0) {
						pstyle.lineIndex = 0; // PS_SOLID
					} else if (StringUtil.compareIgnoreCase(value, "Dot") == 0) {
						pstyle.lineIndex = 2; // PS_DOT
					}
					i = j;
				} else if (StringUtil.compareIgnoreCase(key, "color") == 0) {
					pstyle.offset = ColorPalette.parseColor(getWindow(), value);
					i = j;
				} else if (StringUtil.compareIgnoreCase(key, "width") == 0) {
					pstyle.charIndex = TwipConverter.pointsToTwips(StringUtil.parseLeadingDouble(value));
					if (pstyle.charIndex < 1)
						pstyle.charIndex = 1;
					i = j;
				}
			}
			if (date > 0) {
				CursorState cr = new CursorState();
				cr.position = date;
				cr.cursor.copyFrom(pstyle);
				getDocument().getGraphStates()
						.appendElement(cr);
			}
			return true;
		}
		return true;
	}

	/**
	 * Same as a level change to 0: the base handler runs, graphs are cleared and the layout is
	 * invalidated.
	 */
	public void resetLevel() {
		onLevelChange(0);
	}
}
