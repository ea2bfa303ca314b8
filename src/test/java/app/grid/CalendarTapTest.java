package app.grid;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.layout.RectBox;
import app.tabs.TextElementTouchTest;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.VData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on a day cell of a calendar control selects that day; a tap on an arrow moves the month (CEditWnd -> CalendarWidget.onClick). */
@RunWith(RobolectricTestRunner.class)
public class CalendarTapTest
{
	/**
	 * The home form of README "Data files" with one calendar control (type 56) at 240,240-3600,3600 twips:
	 * its control record (mask 0x81, name "C"), an unused record and an empty state list, calendar
	 * flags 0x2C (title, header, arrows), then its two font records (flags 0).
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x38, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0x10, 0x0E,
		0x01, 0x01, 'C',
		0x01, 0x00, 0x01, 0x00,
		0x2C, 0x00,
		0x00, 0x00, 0x00, 0x00,
	};

	static CEditWnd openForm() throws Exception
	{
		TextElementTouchTest.open(FORM);
		return CEditWnd.thisWnd;
	}

	/** The window's draw pass, which lays out the calendar's title, arrows and day grid. */
	static void draw(CEditWnd wnd)
	{
		wnd.draw(new Canvas(Bitmap.createBitmap(wnd.getWidth(), wnd.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A finger down and up at the middle of formRect (form units) through the window, then a redraw. */
	static void tap(CEditWnd wnd, RectBox formRect)
	{
		TextElementTouchTest.tap(wnd, formRect);
		draw(wnd);
	}

	/** Cell index (0..41, seven a row) of the day grid as the calendar draws it. */
	static RectBox cell(CalendarWidget cal, int index)
	{
		RectBox g = cal.gridRect;
		int w = g.width() / 7, h = g.height() / 6;
		int x = g.getLeft() + index % 7 * w, y = g.getTop() + index / 7 * h;
		return new RectBox(x, y, x + w, y + h);
	}

	static CalendarWidget openCalendarAt(int date) throws Exception
	{
		CEditWnd wnd = openForm();
		CalendarWidget cal = (CalendarWidget) wnd.currentPage.children.getAt(0);
		cal.setPropertyValue("Date", new VData(date), 0);
		draw(wnd);
		return cal;
	}

	/** March 2024 starts on a Friday: the grid starts Sun 25 Feb, so cell 17 (row 2, Wednesday) is 13 March. */
	@Test
	public void aTapOnADaySelectsIt() throws Exception
	{
		CalendarWidget cal = openCalendarAt(20240315);
		tap(CEditWnd.thisWnd, cell(cal, 17));
		assertEquals(20240313, cal.getProperty("Date", 0).getM_int());
		assertEquals("the shown month stays", 202403, cal.yearMonth);
		tap(CEditWnd.thisWnd, cell(cal, 2));
		assertEquals("a leading cell selects its day of the month before", 20240227, cal.getProperty("Date", 0).getM_int());
	}

	/** The arrows step the shown month across the year boundary and leave the selected day; the grid follows. */
	@Test
	public void theArrowsMoveTheMonth() throws Exception
	{
		CalendarWidget cal = openCalendarAt(20240110);
		tap(CEditWnd.thisWnd, cal.prevArrow);
		assertEquals(202312, cal.yearMonth);
		assertEquals(20240110, cal.getProperty("Date", 0).getM_int());
		// December 2023 starts on a Friday: cell 0 is Sun 26 Nov.
		tap(CEditWnd.thisWnd, cell(cal, 0));
		assertEquals(20231126, cal.getProperty("Date", 0).getM_int());
		tap(CEditWnd.thisWnd, cal.nextArrow);
		tap(CEditWnd.thisWnd, cal.nextArrow);
		assertEquals(202402, cal.yearMonth);
	}
}
