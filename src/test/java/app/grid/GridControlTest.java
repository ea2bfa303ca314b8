package app.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import app.common.Timestamp;
import app.layout.RectBox;
import app.query.RunTable;
import app.tabs.TextElement;
import app.tabs.TextElementTouchTest;
import app.view2.SelectQuery;
import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A grid control (type 58) of the home form loads, draws its query's rows in their days, takes a tap, and the control after it loads. */
@RunWith(RobolectricTestRunner.class)
public class GridControlTest
{
	/**
	 * The home form of README "Data files" with two controls: a grid control (type 0x3A, its
	 * control record: mask 0x81, rectangle 240,240-6960,5040 twips, name "C", the unused record
	 * and the empty state list), then below it the text control "N" of TextElementTouchTest.
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x02, 0x00, 0xFD, 0xFF,
		0x3A, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x30, 0x1B, 0xB0, 0x13,
		0x01, 0x01, 'C', 0x01, 0x00, 0x01, 0x00,
		0x30, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xA0, 0x14, 0x10, 0x0E, 0x80, 0x16,
		0x01, 0x01, 'N',
		0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x02, 'O', 'K', 0x01, 0x00, 0x00, 0x00,
	};

	/**
	 * Data source 5 of the profile: a table of events on today (YYYYMMDD) with the given titles,
	 * its query attached to the grid. The grid's script supplies its SQL (checkCommand: block 1),
	 * but a form file's script texts come out one character long (CIO.Load, README), so the query
	 * runs here and is attached as the window attaches a query to a control (setSelectQuery).
	 */
	static int events(CEditWnd wnd, GridControl grid, String... titles)
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		Timestamp now = Timestamp.now();
		int today = now.year() * 10000 + now.month() * 100 + now.dayOfMonth();
		File dbFile = new File(dir, "Data/events.db");
		dbFile.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		db.execSQL("create table ev (day integer, title text)");
		for (String title : titles)
			db.execSQL("insert into ev values (?, ?)", new Object[] { today, title });
		db.close();
		CProfile.SetProfile(CProfile.myFormInfPath, "Database", "5", "SQLITE;DSN;Data Source=" + dbFile.getPath());
		RunTable.closeAll();
		SelectQuery query = wnd.GetRunSql(5);
		assertTrue(query.runText(wnd, new StringBuffer("select day, title from ev")));
		grid.setSelectQuery(query);
		return today;
	}

	@Test
	public void theGridDrawsItsQueryRowsInTheirDaysAndATapSelectsOne() throws Exception
	{
		TextElementTouchTest.open(FORM);
		CEditWnd wnd = CEditWnd.thisWnd;
		GridControl grid = (GridControl) wnd.currentPage.children.getAt(0);
		assertSame(grid, wnd.FindObj("C"));
		assertTrue("the control after the grid loads", wnd.FindObj("N") instanceof TextElement);

		int today = events(wnd, grid, "Meeting");

		// Drawing lays the grid out: the month of today, the event in today's cell.
		assertTrue(PivotViewTest.drawnTexts(wnd).contains("Meeting"));
		LayoutRun cell = grid.findCell(today, 0);
		Annotation event = (Annotation) cell.items.getAt(0);
		assertEquals("Meeting", event.getText());

		// A tap on the event selects its day and its row: the window reads the row's title from the grid.
		RectBox at = new RectBox(event.bounds);
		at.offsetByPoint(cell.extent.topLeft());
		TextElementTouchTest.tap(wnd, at);
		assertEquals(today, grid.getFirstRowKey());
		assertEquals("Meeting", wnd.GetData("C.title", -1).getM_str());
	}

	/** A find from the top (no "next") looks at every row of the grid's query, not only the first (CEditWnd.Find -> GridControl.updateRecords). */
	@Test
	public void aFindFromTheTopReachesTheSecondRow() throws Exception
	{
		TextElementTouchTest.open(FORM);
		CEditWnd wnd = CEditWnd.thisWnd;
		GridControl grid = (GridControl) wnd.currentPage.children.getAt(0);
		events(wnd, grid, "Meeting", "Lunch");
		PivotViewTest.drawnTexts(wnd);

		assertTrue(wnd.Find("C", "title='Lunch'"));
		assertEquals("its row is loaded into the window", "Lunch", wnd.GetItemData("title").getM_str());
	}
}
