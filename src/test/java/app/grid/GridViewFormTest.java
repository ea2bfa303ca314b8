package app.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.grid2.PageController;
import app.query.RunTable;
import app.query.RunTableSqliteTest;
import app.tabs.TextElementTouchTest;
import app.view2.SelectQuery;
import com.calralix.core.jcore.mb.CEditWnd;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** A grid control (type 75) of the home form, its row of items read from the form file, takes the rows of a query and the window draws them. */
@RunWith(RobolectricTestRunner.class)
public class GridViewFormTest
{
	/**
	 * The home form of README "Data files" whose one control is a grid (type 0x4B): its record as
	 * ControlBase.readFrom reads it (mask 0x81: rectangle 240,240-3600,2400 twips, name "G"; the
	 * unused record and the empty state list), then its rows as GridView.readFrom reads them: one
	 * row (MacroBlock.readItems: an unused short; settings with flag 1, type 1, a list row; an empty
	 * record) of two text items (tag 1) N at 240,240-1440,600 and Q at 1440,240-2640,600 twips, each
	 * with no text and the default font.
	 */
	public static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x4B, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0x60, 0x09,
		0x01, 0x01, 'G', 0x01, 0x00, 0x01, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x02, 0x00, 0xFD, 0xFF,
		0x01, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0xA0, 0x05, 0x58, 0x02, 0x01, 0x01, 'N', 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xA0, 0x05, 0xF0, 0x00, 0x50, 0x0A, 0x58, 0x02, 0x01, 0x01, 'Q', 0x00, 0x00, 0x00, 0x00,
	};

	static CEditWnd openForm() throws Exception
	{
		TextElementTouchTest.open(FORM);
		return CEditWnd.thisWnd;
	}

	/** Draws the window's layout (the form view and the control views beside it) into a bitmap. */
	static Canvas drawWindow(View view)
	{
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return canvas;
	}

	@Test
	public void theFormsGridShowsTheQueryRowsCopiedIntoIt() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		CEditWnd wnd = openForm();
		GridView grid = (GridView) wnd.currentPage.children.getAt(0);
		assertEquals("G", grid.getQueryText());
		assertSame(grid, wnd.FindObj("G"));

		// The query's rows go into the control named G (RunTable.runCopy, mode 10): it gets a query of
		// its own. These statements stand for a form script's, whose texts a form file gives one
		// character long (README, Known limits); the query's columns are named as the items.
		SelectQuery query = wnd.GetRunSql(RunTableSqliteTest.makeSource(dir));
		assertTrue(query.runText(wnd, new StringBuffer("select name as n, qty as q from item")));
		assertTrue(query.runSql(wnd, "G", 0, 10));
		assertEquals(3, grid.getRunTable().rowCount);
		assertEquals("apple", grid.getRunTable().getValue(1, 0).getM_str());

		// The row of items N and Q comes from the form. No form record gives a type-75 grid its list
		// mode: list mode, locked (a list page), the list page of PageController.create.
		assertEquals(1, grid.getRecordCount());
		assertTrue(grid.getRow(0).isOptionFive());
		grid.displayMode = 1;
		grid.setLocked(true);
		grid.sourceGrid = grid;
		grid.chartView = PageController.create(grid);

		// Drawing the window attaches the list beside it (CObjList.drawObjects -> PageEvents.dispatch ->
		// PageController.ensureView); its rows are loaded (reloadData has no caller yet), then drawn.
		drawWindow(wnd);
		ListView list = (ListView) grid.chartView.getContainerView();
		assertSame(grid.getContainer(), list.getParent());
		grid.chartView.reloadData();
		for (int i = 0; i < 20 && grid.chartView.cellText(0, 0).isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals("apple", grid.chartView.cellText(0, 1));

		ShadowLegacyCanvas shadow = Shadow.extract(drawWindow(grid.getContainer()));
		java.util.List<String> texts = new java.util.ArrayList<String>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++)
			texts.add(shadow.getDrawnTextEvent(i).text);
		for (String text : new String[] { "pear", "3", "apple", "7", "fig", "9" })
			assertTrue(text + " drawn: " + texts, texts.contains(text));
	}

	@Test
	public void aCopyAppendsOrReplacesTheGridsRowsAndNeedsTheNamedControl() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		CEditWnd wnd = openForm();
		GridView grid = (GridView) wnd.currentPage.children.getAt(0);
		SelectQuery query = wnd.GetRunSql(RunTableSqliteTest.makeSource(dir));
		assertTrue(query.runText(wnd, new StringBuffer("select name, qty from item")));

		// No control of that name: nothing is copied.
		assertFalse(query.runSql(wnd, "NONE", 0, 10));
		assertNull(grid.getRunTable());
		// A second copy appends; with mode bit 2 the grid's rows are replaced.
		assertTrue(query.runSql(wnd, "G", 0, 10));
		assertTrue(query.runSql(wnd, "G", 0, 10));
		assertEquals(6, grid.getRunTable().rowCount);
		assertEquals("pear", grid.getRunTable().getValue(3, 0).getM_str());
		assertTrue(query.runSql(wnd, "G", 2, 10));
		assertEquals(3, grid.getRunTable().rowCount);
	}
}
