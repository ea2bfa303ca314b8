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
import app.layout.RectBox;
import app.query.RunTable;
import app.query.RunTableSqliteTest;
import app.tabs.Cell;
import app.tabs.MacroBlock;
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

/** A grid control (type 75) of the home form takes the rows of a query and the window draws them. */
@RunWith(RobolectricTestRunner.class)
public class GridViewFormTest
{
	/**
	 * The home form of README "Data files" whose one control is a grid (type 0x4B) read by
	 * ControlBase.readFrom: mask 0x81 (rectangle 240,240-3600,2400 twips, name "G"), the unused
	 * record and the empty state list.
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x4B, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0x60, 0x09,
		0x01, 0x01, 'G', 0x01, 0x00, 0x01, 0x00,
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

		// The query's rows go into the control named G (RunTable.runCopy, mode 10): it gets a query of its own.
		SelectQuery query = wnd.GetRunSql(RunTableSqliteTest.makeSource(dir));
		assertTrue(query.runText(wnd, new StringBuffer("select name, qty from item")));
		assertTrue(query.runSql(wnd, "G", 0, 10));
		assertEquals(3, grid.getRunTable().rowCount);
		assertEquals("apple", grid.getRunTable().getValue(1, 0).getM_str());

		// No form record gives a type-75 grid its items or its list mode: one row of items NAME and
		// QTY, list mode, locked (a list page), the list page of PageController.create.
		MacroBlock row = new MacroBlock();
		row.settings.type = 1;
		row.fillItems(0, 2, 1200, 360);
		String[] names = { "NAME", "QTY" };
		for (int i = 0; i < names.length; i++) {
			Cell item = row.getItem(i);
			item.name = names[i];
			item.setBounds(new RectBox(240 + 1200 * i, 240, 1400 + 1200 * i, 600));
			item.rebuildFont();
		}
		row.setHost(grid);
		grid.rows.appendElement(row);
		grid.displayMode = 1;
		grid.setLocked(true);
		grid.parentGrid2 = grid;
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
