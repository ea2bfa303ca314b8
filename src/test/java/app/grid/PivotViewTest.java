package app.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.query.RunTableSqliteTest;
import app.tabs.TextElement;
import app.tabs.TextElementTouchTest;
import app.view2.SelectQuery;
import com.calralix.core.jcore.mb.CEditWnd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** A pivot view (type 52) of the home form loads with the control after it, draws, takes a tap and holds the rows of a query copied into it. */
@RunWith(RobolectricTestRunner.class)
public class PivotViewTest
{
	/**
	 * The home form of README "Data files" with two controls: a pivot view (type 0x34) at
	 * 240,240-3600,2400 twips, name "P" (mask 0x81), an unused record and an empty state list,
	 * its options 0x518 (auto refresh, headers, a title "R" for its rows and a field list "F"),
	 * the default font and the closing record; then a text element "N" titled "OK" below it.
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x02, 0x00, 0xFD, 0xFF,
		0x34, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0x60, 0x09,
		0x01, 0x01, 'P', 0x01, 0x00, 0x01, 0x00,
		0x18, 0x05, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x01, 'R', 0x01, 0x01, 'F',
		0x01, 0x00,
		0x30, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0x50, 0x0A, 0x10, 0x0E, 0x30, 0x0C,
		0x01, 0x01, 'N',
		0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x02, 'O', 'K', 0x01, 0x00, 0x00, 0x00,
	};

	/** The texts of one draw pass of the window. */
	static List<String> drawnTexts(CEditWnd wnd)
	{
		Canvas canvas = new Canvas(Bitmap.createBitmap(wnd.getWidth(), wnd.getHeight(), Bitmap.Config.ARGB_8888));
		wnd.draw(canvas);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++)
			texts.add(shadow.getDrawnTextEvent(i).text);
		return texts;
	}

	@Test
	public void thePivotLoadsDrawsTakesATapAndHoldsItsQueryRows() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		TextElementTouchTest.open(FORM);
		CEditWnd wnd = CEditWnd.thisWnd;

		// Both controls of the page load, the pivot with its options and the control after it.
		assertEquals(2, wnd.currentPage.children.getCount());
		PivotView pivot = (PivotView) wnd.currentPage.children.getAt(0);
		assertSame(pivot, wnd.FindObj("P"));
		assertTrue(pivot.isAutoRefresh());
		assertEquals("N", ((TextElement) wnd.currentPage.children.getAt(1)).getQueryText());

		// The window draws it: its row header, laid out by the header font, and the text after it.
		List<String> texts = drawnTexts(wnd);
		assertTrue("row header drawn: " + texts, texts.contains("R"));
		assertTrue("next control drawn: " + texts, texts.contains("O"));
		assertTrue(pivot.headerSize.posY > 0);

		// A tap in the middle of it reaches it.
		TextElementTouchTest.tap(wnd, pivot.getRectCopy());
		assertEquals("P", wnd.GetItemData("_CLICKID_").getM_str());

		// A query's rows copied into the control named P (RunTable.runCopy, mode 10) become its own.
		SelectQuery query = wnd.GetRunSql(RunTableSqliteTest.makeSource(dir));
		assertTrue(query.runText(wnd, new StringBuffer("select name, qty from item")));
		assertTrue(query.runSql(wnd, "P", 0, 10));
		assertEquals(3, pivot.getDrawBase().rowCount);
		assertEquals("apple", pivot.getDrawBase().getValue(1, 0).getM_str());
		// A second copy appends to the same query.
		assertTrue(query.runSql(wnd, "P", 0, 10));
		assertEquals(6, pivot.getDrawBase().rowCount);
		assertTrue(drawnTexts(wnd).contains("R"));
	}
}
