/*
 * Month-view calendar control: it keeps a selected day as YYYYMMDD and the shown month as YYYYMM,
 * builds six weeks of day cells plus title, arrow and header rectangles in layoutCells, and paints
 * them in drawIfVisible. Clicks on the arrows step the shown month, and clicks on a cell select
 * that cell's day; both redraw the owner and pass a numbered event to a MacroScript. The script is
 * loaded lazily from scriptSource, and several entry points reload it. readFrom fills settings
 * from a flag word, and a clear bit leaves each of the four display switches false.
 */
package app.grid;

import app.common.GridView;
import app.common.Point2;
import app.common.Timestamp;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.query.HolidayCalendar;
import app.query.MacroScript;
import app.text.ByteUtil;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import com.calralix.core.io.CIO;
import com.calralix.core.util.VData;

public class CalendarWidget extends ControlBase
{
	/**
	 * Starts on today's date: year*10000 + month*100 + day gives YYYYMMDD, and dividing a copy by
	 * 100 drops the day to leave YYYYMM, so the shown month is today's month.
	 */
	public CalendarWidget(Context2 context)
	{
		super(context);
		Timestamp ts = Timestamp.now();
		yearMonth = selectedDate = ts.year() * 10000 + ts.month() * 100 + ts.dayOfMonth();
		yearMonth /= 100;
		datePattern = "YYYY / MM";
		// minDate supplies the title's size and style, while the title's font id comes from
		// currentDate.
		minDate.fontSize = 10;
		minDate.styleFlags = 1;
		readOnly = !true;
		showTitle = true;
		showHeader = showTitle;
		flatCells = false;
		showArrows = true;
		selectedColor = ByteUtil.packRgb(0xA7, 0xF1, 0x54);
		sundayColor = ByteUtil.packRgb(0xFF, 0xBA, 0x43);
		saturdayColor = ByteUtil.packRgb(118, 199, 255);
		borderColor = 0x00BFBFBF;
		headerColor = ByteUtil.packRgb(50, 165, 220);
		script = null;
	}

	/**
	 * Copies every setting; the loaded MacroScript is the same object as the source's, not a
	 * reloaded one.
	 */
	public CalendarWidget(CalendarWidget c)
	{
		super(c);
		selectedDate = c.selectedDate;
		yearMonth = c.yearMonth;
		datePattern = c.datePattern;
		scriptSource = c.scriptSource;
		currentDate.mergeFrom(c.currentDate);
		minDate.mergeFrom(c.minDate);
		readOnly = c.readOnly;
		showTitle = c.showTitle;
		showHeader = c.showHeader;
		flatCells = c.flatCells;
		showArrows = c.showArrows;
		selectedColor = c.selectedColor;
		sundayColor = c.sundayColor;
		saturdayColor = c.saturdayColor;
		borderColor = c.borderColor;
		headerColor = c.headerColor;
		script = c.script;
	}

	@Override
	public void readFontAttr(FontAttr output)
	{
		output.mergeFrom(currentDate);
	}

	/**
	 * Only an editable control reacts; the result is true when the point lies in an arrow or in
	 * the day grid as placed by the last layoutCells call.
	 */
	@Override
	public boolean hitTest(Point2 pt)
	{
		if (!isEditable())
			return false;
		if (!isEditable())
			return false;
		if (prevArrow.containsPoint(pt))
			return true;
		if (nextArrow.containsPoint(pt))
			return true;
		if (gridRect.containsPoint(pt))
			return true;
		return false;
	}

	@Override
	public boolean onClick(Point2 pt)
	{
		if (!hitTest(pt))
			return false;
		// Stepping back from month 1 gives 0, which wraps to month 12 of the previous year; the
		// result is stored again as YYYYMM.
		if (prevArrow.containsPoint(pt))
		{
			int val = yearMonth;
			int year = val / 100;
			int month = val % 100 - 1;
			if (month < 1)
			{
				--year;
				month = 12;
			}
			yearMonth = year * 100 + month;
			// Redraws, then passes event code 87 to the script through hasAlign.
			invalidateOwner();
			hasAlign(87);
			return true;
		}
		// Month 12 plus one wraps to month 1 of the next year.
		if (nextArrow.containsPoint(pt))
		{
			int val = yearMonth;
			int year = val / 100;
			int month = val % 100 + 1;
			if (month > 12)
			{
				++year;
				month = 1;
			}
			yearMonth = year * 100 + month;
			invalidateOwner();
			hasAlign(87);
			return true;
		}
		if (gridRect.containsPoint(pt))
		{
			// The cell is found with the same 7-by-6 integer division that drawIfVisible uses: a
			// 350 by 300 grid gives 50-pixel cells, and a point 120 right of and 60 below the grid
			// corner lands in column 2, row 1, index 9.
			int cellWidth = gridRect.width();
			cellWidth /= 7;
			int cellHeight = gridRect.height();
			cellHeight /= 6;
			int x = pt.x - gridRect.getLeft();
			int y = pt.y - gridRect.getTop();
			int row = y / cellHeight;
			x /= cellWidth;
			int cellIndex = x + row * 7;
			// A point in the leftover pixels below the sixth row yields row 6 and an index of 42
			// or more, which this range check rejects.
			if (cellIndex >= 0 && cellIndex < 42)
			{
				// The cell's stored YYYYMMDD is taken as is, so clicking a grey day of a
				// neighbouring month selects that day while the shown month stays put.
				selectedDate = dayValues[cellIndex];
				invalidateOwner();
				hasAlign(32);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean beginEdit(int opt)
	{
		// When a script source is present, the script is reloaded each time editing starts, and
		// then event 39 runs; with no source, any earlier script is kept.
		if (!super.beginEdit(opt))
			return false;
		if (!StringUtil.isEmptyString(scriptSource))
		{
			script = MacroScript.loadScript(this, scriptSource);
		}
		if (script != null)
			script.runEventWithState(this, 39, false);
		return true;
	}

	@Override
	public int getTypeCode()
	{
		return 56;
	}

	@Override
	public void readFrom(BinaryReader buf)
	{
		super.readFrom(buf);
		// Display switches are reset first because the flag word can only turn them on; with flags
		// 0x24, only showTitle and showArrows end up true.
		showArrows = false;
		flatCells = false;
		showHeader = false;
		showTitle = false;
		int flags = buf.readShort();
		// Optional values follow in stream order: pattern, script, then the colours for 0x200,
		// 0x40, 0x80, 0x100 and 0x400, which is not bit order.
		if ((flags & 0x800) != 0)
			datePattern = CIO.Serialize(buf);
		if ((flags & 1) != 0)
			scriptSource = CIO.Serialize(buf);
		// A clear 0x2 bit leaves readOnly as it was, unlike the four switches above.
		if ((flags & 2) != 0)
			readOnly = true;
		if ((flags & 4) != 0)
			showTitle = true;
		if ((flags & 8) != 0)
			showHeader = true;
		if ((flags & 0x10) != 0)
			flatCells = true;
		if ((flags & 0x20) != 0)
			showArrows = true;
		if ((flags & 0x200) != 0)
			selectedColor = buf.readLong();
		if ((flags & 0x40) != 0)
			sundayColor = buf.readLong();
		if ((flags & 0x80) != 0)
			saturdayColor = buf.readLong();
		if ((flags & 0x100) != 0)
			borderColor = buf.readLong();
		if ((flags & 0x400) != 0)
			headerColor = buf.readLong();
		// The two font records come after all flagged values, currentDate first.
		currentDate.readFrom(buf);
		minDate.readFrom(buf);
	}

	@Override
	public boolean applyFontAttr(FontAttr value, int mask)
	{
		// Copies the fields picked by mask into the day font and redraws; it always reports
		// success.
		currentDate.copyFields(value, mask);
		invalidateOwner();
		return true;
	}

	@Override
	public boolean setPropertyValue(String name, VData value, int flags)
	{
		// Date sets the selected day and, by dropping its last two digits, the shown month, so
		// setting Date also shows that day's month.
		if (StringUtil.compareIgnoreCase(name, "Date") == 0 || StringUtil.compareIgnoreCase(name, "@Date") == 0)
		{
			int val = value.getM_int();
			this.selectedDate = val;
			val /= 100;
			this.yearMonth = val;
		}
		else if (StringUtil.compareIgnoreCase(name, "YM") == 0 || StringUtil.compareIgnoreCase(name, "@YM") == 0)
		{
			// YM moves the shown month only; the selected day stays and may fall outside it.
			int val = value.getM_int();
			this.yearMonth = val;
		}
		else if (name != null && name.charAt(0) == '@')
			return setProperty(name, value);
		else
			return false;
		// Only the Date and YM branches reach this redraw; the generic '@' path returns
		// setProperty's result without it.
		invalidateOwner();
		return true;
	}

	@Override
	public VData getProperty(String name, int flags)
	{
		// Names starting with '@' are looked up through getPropertyInto first; when that fails,
		// the lookup falls through to the Date test and then to an empty value.
		if (name != null && name.length() > 0 && name.charAt(0) == '@')
		{
			VData value = new VData();
			if (getPropertyInto(name, value))
				return value;
		}
		if (StringUtil.compareIgnoreCase(name, "Date") == 0)
			return new VData(selectedDate);
		return VData.Empty();
	}

	@Override
	public boolean hasAlign(int action)
	{
		// Forwards the numeric event code, with no text parameter, to onStringEvent.
		return onStringEvent(action, null);
	}

	@Override
	public boolean onStringEvent(int action, String param)
	{
		// Loads the script on first use; with no script and an empty source, the event is not
		// handled and false is returned.
		if (script == null && !StringUtil.isEmptyString(scriptSource))
		{
			script = MacroScript.loadScript(this, scriptSource);
		}
		if (script == null)
			return false;
		return script.runEventWithState(this, action, false);
	}

	@Override
	public boolean onStringFlag(String param, String scriptText, boolean saveAsHidden)
	{
		// Replaces the source and reloads the script at once, reporting success whatever
		// loadScript returns.
		scriptSource = scriptText;
		script = MacroScript.loadScript(this, scriptSource);
		return true;
	}

	@Override
	public boolean replaceAll(String param, String scriptText)
	{
		return onStringFlag(param, scriptText, true);
	}

	@Override
	public MacroScript getEventScript()
	{
		// Same lazy load as onStringEvent; it returns null when there is no script and no source.
		if (script == null && !StringUtil.isEmptyString(scriptSource))
		{
			script = MacroScript.loadScript(this, scriptSource);
		}
		return script;
	}

	@Override
	public String getDisplayText(String scriptType)
	{
		// Returns the script source whatever type is asked for.
		return scriptSource;
	}

	@Override
	public boolean isEditable()
	{
		return !readOnly;
	}

	@Override
	public boolean isEnabledFor(String id)
	{
		if (!isEditable())
			return false;
		return true;
	}

	@Override
	public void setLocked(boolean v)
	{
		// Locking makes the control read-only, which hides the arrows at the next layout and makes
		// hit tests and clicks fail.
		readOnly = v;
		invalidateOwner();
	}

	@Override
	public String getDisplayText()
	{
		return getDisplayText(null);
	}

	public void layoutCells()
	{
		// Every rectangle is cleared first, so a zero selectedDate, or a title too wide to centre,
		// leaves nothing to draw or hit.
		HolidayCalendar.loadHolidays(getEditWnd());
		titleRect.clear();
		prevArrow.clear();
		nextArrow.clear();
		headerRect.clear();
		gridRect.clear();
		if (selectedDate == 0)
			return;
		int val = yearMonth;
		int year = val / 100;
		int month = val % 100;
		int iFirstDay = HolidayCalendar.dayOfWeek(val * 100 + 1); // day of week of the first day of the month
		int niceDay;
		// iFirstDay counts the leading cells taken by the previous month: if it is 3 and that
		// month has 30 days, niceDay starts at 30 - 3 + 1 = 28, so cells 0 to 2 hold days 28 to
		// 30.
		if (iFirstDay > 0)
		{
			--month;  // start with some days from the previous month
			if (month < 1)
			{
				--year;
				month = 12;
			}
			niceDay = HolidayCalendar.lastDayOfMonth(year * 10000 + month * 100 + 1) - iFirstDay + 1;
		}
		else
			niceDay = 1;
		int i;
		// The 42 cells fill six weeks of seven days; after a month's last day, the counter rolls
		// to day 1 of the next month, across a year end if needed.
		for (i = 0; i < 42; ++i)
		{
			dayValues[i] = year * 10000 + month * 100 + niceDay;
			++niceDay;
			if (niceDay > HolidayCalendar.lastDayOfMonth(year * 10000 + month * 100 + 1))
			{
				++month;
				if (month > 12)
				{
					++year;
					month = 1;
				}
				niceDay = 1;
			}
		}
		RectBox rcClient = getRectCopy();
		// dpi is the device size of one layout unit; h2, four units, is the margin, and the grid
		// starts two margins below the top when there is no title.
		int dpi = GridView.toDevicePixels(1);
		int h2 = dpi * 4;
		int y = rcClient.getTop();
		y += h2;
		y += h2;
		RectBox rr;

		if (showTitle)
		{
			{
				// Calendar title
				String str = TextUtils2.formatDateString(yearMonth + "", datePattern);
				app.geom.Point2 sz = GlyphCache.getDefault(currentDate.fontId, minDate.fontSize,
						minDate.styleFlags).measure(str);
				// Centres the title: x is half the space left beside the measured text.
				int x = rcClient.width() - sz.posX;
				x /= 2;
				if (x < 0)
					return;
				titleRect.setLeft(x + rcClient.getLeft());
				titleRect.setRight(titleRect.getLeft() + sz.posX);
				titleRect.setTop(y);
				titleRect.setBottom(titleRect.getTop() + sz.posY);
				y = titleRect.getBottom();
				//--:Arrows
				if (showArrows && isEditable())
				{
					int w2 = dpi * 12;
					// The back arrow is 12 units square, placed 24 units left of the title and
					// centred on its height; the forward arrow copies it and starts 12 units right
					// of the title. Both stay cleared if the back arrow would start left of x = 0.
					x = titleRect.getLeft() - dpi * 24;
					if (x >= 0)
					{
						(rr = prevArrow).setLeft(x);
						prevArrow.setRight(prevArrow.getLeft() + w2);

						x = sz.posY - w2;
						x /= 2;
						prevArrow.setTop(x + titleRect.getTop());
						prevArrow.setBottom(prevArrow.getTop() + w2);

						nextArrow = new RectBox(prevArrow);
						nextArrow.setLeft(titleRect.getRight() + w2);
						nextArrow.setRight(nextArrow.getLeft() + w2);
					}
				}
				y += h2;
			}
		}
		// gridRect becomes the client copy deflated by the margin, with its top moved below the
		// title.
		gridRect = rcClient;
		gridRect.deflate(h2, h2);
		rr = gridRect;
		rr.setTop(y);
		if (gridRect.getLeft() < gridRect.getRight() && gridRect.getTop() < gridRect.getBottom())
		{
			// The header takes a seventh of the grid's height, and the day cells get the rest.
			if (showHeader)
			{
				headerRect = new RectBox(gridRect);
				headerRect.setBottom(headerRect.getTop() + headerRect.height() / 7);
				gridRect.setTop(headerRect.getBottom());
			}
		}
		else
			gridRect.clear();
	}

	@Override
	public void drawIfVisible(CanvasDrawer canvas, RectBox wndRect)
	{
		// Nothing is painted unless isSelectedState holds; with a nonzero selectedDate,
		// layoutCells runs on each paint, so hitTest and onClick use the rectangles from the
		// latest draw.
		if (!isSelectedState())
			return;
		super.drawIfVisible(canvas, wndRect);
		if (selectedDate == 0)
			return;
		int val = yearMonth;
		int year = val / 100;
		val = yearMonth;
		int month = val % 100;
		RectBox rr;
		int dpi = GridView.toDevicePixels(1);
		layoutCells();
		// Drawing mode 1 is set for the whole paint, and the earlier mode is restored at the end.
		int origMode = canvas.setMode(1);
		if (!titleRect.empty())
		{
			String str = TextUtils2.formatDateString(yearMonth + "", datePattern);
			// The title uses the day font's id with minDate's size, style and colour.
			FontAttr ld = currentDate;
			canvas.setFont(GlyphCache.getDefault(ld.fontId,minDate.fontSize,
					minDate.styleFlags).buffer);
			canvas.setColor(ColorTable.resolveColor(minDate.colorValue));
			canvas.drawTextAligned(str, titleRect, 37L);
			canvas.restoreFont();
		}
		//--:Draw arrows
		if (!prevArrow.empty())
		{
			int nIndex = 1;
			rr = prevArrow;
			// Both arrow heads use headerColor; only the index, 1 or 2, differs between them.
			GridView.drawArrowHeadSized(canvas, rr, nIndex, true, 5,
					ColorTable.resolveColor(headerColor));
		}
		if (!nextArrow.empty())
		{
			int nIndex = 2;
			rr = nextArrow;
			GridView.drawArrowHeadSized(canvas, rr, nIndex, true, 5,
					ColorTable.resolveColor(headerColor));
		}

		//--:Draw calendar
		FontAttr ld = currentDate;
		app.query.GlyphCache font2;
		font2 = GlyphCache.getDefault(ld.fontId, ld.fontSize, ld.styleFlags);

		if (!headerRect.empty())
		{
			// Day-of-week header
			{
				canvas.setFont(font2.buffer);
				int cellWidth = headerRect.width();
				cellWidth /= /*DAYS_PER_WEEK*/7;
				int i;
				for (i = 0; i < 7; ++i)
				{
					int x = cellWidth * i;
					x += headerRect.getLeft();
					RectBox  headerCell = new RectBox(headerRect);
					headerCell.setLeft(x);
					// Cells extend one unit past their neighbour's edge, so adjacent outlines
					// overlap.
					headerCell.setRight(headerCell.getLeft() + cellWidth + dpi);
					headerCell.growBottom(dpi);
					// With flatCells, each header cell gets its own border box; otherwise a single
					// line is drawn under the whole header.
					if (flatCells)
					{
						canvas.backupState();
						canvas.setStyleParam(0, 1, ColorTable.resolveColor(borderColor));
						canvas.setStyleMode(5);
						canvas.drawRect(headerCell);
						canvas.restoreStateBackup();
					}
					// Column 0 takes sundayColor and column 6 takes saturdayColor, matching the
					// day cells below.
					long clrVar = ColorTable.resolveColor(i == 0 ? sundayColor : (i == 6 ? saturdayColor : currentDate.colorValue));
					canvas.setColor(clrVar);
					headerCell.moveTop(dpi);
					canvas.drawTextAligned(HolidayCalendar.formatDate(i), headerCell, 37L);
				}
				canvas.restoreFont();
				if (!flatCells)
				{
					canvas.backupState();
					canvas.setStyleParam(0, 1, ColorTable.resolveColor(borderColor));
					canvas.movePen(headerRect.getLeft(), headerRect.getBottom());
					canvas.moveTo(headerRect.getRight(), headerRect.getBottom());
					canvas.restoreStateBackup();
				}
			}
		}
		if (!gridRect.empty())
		{
			// Days outside the shown month use a font two points smaller, never below 8: size 12
			// gives 10, and size 9 gives 8.
			int sz2 = currentDate.fontSize - 2;
			if (sz2 < 8)
				sz2 = 8;
			ld = currentDate;
			app.query.GlyphCache   font3 = GlyphCache.getDefault(ld.fontId,sz2, ld.styleFlags);
			int cellWidth = gridRect.width();
			cellWidth /= /*DAYS_PER_WEEK*/7;
			int cellHeight = gridRect.height();
			cellHeight /= /*WEEKS_PER_MONTH*/6;
			int indWeek = 0;
			while (indWeek < /*WEEKS_PER_MONTH*/6)
			{
				int colWeek = 0;
				int niceDay;
				while (colWeek < /*DAYS_PER_WEEK*/7)
				{
					int x = cellWidth * colWeek;
					x += gridRect.getLeft();
					int y = cellHeight * indWeek;
					y += gridRect.getTop();
					RectBox cellRect = new RectBox(x, y, x + cellWidth + dpi, y + cellHeight + dpi);
					int dayIndex = indWeek * 7 + colWeek;
					niceDay = dayValues[dayIndex];
					int day = niceDay % 100;
					// bit 1: day of the shown month, bit 2: selected day
					int cmp = year * 100 + month;
					// cmp first holds the shown YYYYMM; a cell whose YYYYMMDD divided by 100
					// equals it gets bit 1.
					if (((niceDay / 100) == cmp))
						cmp = 1;
					else
						cmp = 0;
					if (niceDay == selectedDate)
						cmp |= 2;
					long clrVar = ColorTable.resolveColor(currentDate.colorValue);
					// The selected cell's box uses selectedColor; with flatCells, other cells also
					// get a box in style mode 5.
					if ((cmp & 0x2) != 0 || flatCells)
					{
						long clrSel = ColorTable.resolveColor(selectedColor);
						canvas.backupState();
						if ((cmp & 0x2) != 0)
							canvas.resetColor(clrSel);
						else
							canvas.setStyleMode(5);
						canvas.setStyleParam(flatCells ? 0 : 5, 1, ColorTable.resolveColor(borderColor));
						canvas.drawRect(cellRect);
						canvas.restoreStateBackup();
						if ((cmp & 0x2) != 0)
						{
							// Use white text when the selection is dark and the text would not stand out
							int selLuma = ColorTable.getLuma(clrSel);
							if (selLuma < 128)
							{
								int textLuma = ColorTable.getLuma(clrVar);
								// For example, a selection luma of 100 turns text of luma up to
								// 132 white.
								if (textLuma <= selLuma + 32)
									clrVar = 0x00FFFFFF;
							}
						}
					}
					{
						canvas.setFont(((cmp & 0x1) != 0) ? font2.buffer : font3.buffer);
						// Colour priority: grey for other months, then sundayColor for column 0 or
						// an off date, saturdayColor for column 6, the possibly whitened colour
						// for the selected day, and otherwise the text colour.
						if ((cmp & 0x1) == 0)
							clrVar = ByteUtil.packRgb(192, 192, 192);
						else if (colWeek == 0 || HolidayCalendar.isOffDate(niceDay))
							clrVar = ColorTable.resolveColor(sundayColor);
						else if (colWeek == 6)
							clrVar = ColorTable.resolveColor(saturdayColor);
						else if ((cmp & 0x2) != 0)
							;
						else
							clrVar = ColorTable.resolveColor(currentDate.colorValue);
						canvas.setColor(clrVar);
						cellRect.moveTop(dpi);
						canvas.drawTextAligned(TextUtils2.formatInt(day), cellRect, 37L);
					}
					canvas.restoreFont();
					++colWeek;
				}
				++indWeek;
			}
		}
		canvas.setMode(origMode);
	}

	/**
	 * Pattern for the title text, which is given the YYYYMM value as a string.
	 */
	String datePattern = "";
	String scriptSource = "";
	/**
	 * Font, size, style and colour for the day cells and header; its font id is also used for the
	 * title.
	 */
	FontAttr currentDate = new FontAttr();
	/**
	 * Supplies the title's size, style and colour.
	 */
	FontAttr minDate = new FontAttr();
	/**
	 * Rectangles computed by layoutCells and read by hit testing and drawing.
	 */
	RectBox prevArrow = new RectBox();
	RectBox nextArrow = new RectBox();
	RectBox titleRect = new RectBox();
	RectBox headerRect = new RectBox();
	RectBox gridRect = new RectBox();
	int[] dayValues = new int[42]; // YYYYMMDD of the 42 displayed days

	/**
	 * 0 means no date: layout clears every rectangle, and drawing stops after the base control.
	 */
	int selectedDate; // YYYYMMDD
	int yearMonth; //YYYYMM format

	/**
	 * Colours go through ColorTable.resolveColor before use.
	 */
	long selectedColor, sundayColor, saturdayColor, borderColor,
		headerColor;
	boolean readOnly, showTitle, showHeader, flatCells, showArrows;

	// not saved in file:
	MacroScript script;
}
