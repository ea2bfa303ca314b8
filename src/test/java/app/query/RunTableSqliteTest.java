package app.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.common.TextStyle;
import app.grid.GridView;
import app.grid2.ListCellView;
import app.grid2.NativeListPage;
import app.session.AppSession;
import app.tabs.Cell;
import app.tabs.MacroBlock;
import app.tabs.TextElementTouchTest;
import app.view2.SelectQuery;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CStringArray;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunTableSqliteTest
{
	/** A home form as README "Data files" lays it out: one page, one text control titled "OK". */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x30, 0x01, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x02, 'O', 'K', 0x01, 0x00, 0x00, 0x00,
	};

	static CEditWnd openWindow() throws Exception
	{
		TextElementTouchTest.open(FORM);
		return CEditWnd.thisWnd;
	}

	/**
	 * A table "item" in an SQLite file of the app's Data folder, made data source 5 of the form's
	 * profile ([Database] 5=SQLITE;DSN;Data Source=...) the way RunTable.loadProfile reads it.
	 */
	public static int makeSource(File dir) throws Exception
	{
		return makeSource(dir, 5);
	}

	/**
	 * The form's database file comes with the form (here empty); its table and rows are made by
	 * statements through the window's query, as a form's "update database" command runs them.
	 */
	static int makeSource(File dir, int id) throws Exception
	{
		File dbFile = new File(dir, "Data/grid.db");
		dbFile.getParentFile().mkdirs();
		dbFile.delete();
		assertTrue(dbFile.createNewFile());
		CProfile.SetProfile(CProfile.myFormInfPath, "Database", String.valueOf(id), "SQLITE;DSN;Data Source=" + dbFile.getPath());
		RunTable.closeAll();
		CEditWnd wnd = CEditWnd.thisWnd;
		for (String sql : new String[] { "create table item (name text, qty integer)", "insert into item values ('pear', 3)",
				"insert into item values ('apple', 7)", "insert into item values ('fig', 9)" })
			assertTrue(sql, wnd.GetRunSql(id).executeQueryAuto(null, wnd, sql));
		return id;
	}

	@Test
	public void anUpdateAndAnInsertOnTheSqliteSourceAreReadBack() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		CEditWnd wnd = openWindow();
		int id = makeSource(dir);

		assertTrue(wnd.GetRunSql(id).executeQueryAuto(null, wnd, "update item set qty = 4 where name = 'pear'"));
		assertTrue(wnd.GetRunSql(id).executeQueryAuto(null, wnd, "insert into item (name, qty) values ('kiwi', 2)"));

		RunTable table = new RunTable(id);
		assertTrue(table.runBuffer(wnd, new StringBuffer("select name, qty from item order by name"), 0));
		assertEquals(4, table.rowCount);
		assertEquals("kiwi", table.getValue(2, 0).getM_str());
		assertEquals(2, table.getValue(2, 1).getDouble(), 0);
		assertEquals("pear", table.getValue(3, 0).getM_str());
		assertEquals(4, table.getValue(3, 1).getDouble(), 0);
	}

	@Test
	public void aCopyOfMoreThanTenRowsIntoAnEmptyTableKeepsTheirValues() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		CEditWnd wnd = openWindow();
		int id = makeSource(dir);
		for (String sql : new String[] { "insert into item select name || '2', qty from item", "insert into item select name || '4', qty from item",
				"create table stock (name text, qty integer)" })
			assertTrue(sql, wnd.GetRunSql(id).executeQueryAuto(null, wnd, sql));
		RunTable table = new RunTable(id);
		assertTrue(table.runBuffer(wnd, new StringBuffer("select name, qty from item"), 0));
		assertEquals(12, table.rowCount);

		// More than ten rows into an SQLite table go in one transaction (CSQLite3DB.ExecuteTran).
		CStringArray fields = new CStringArray();
		fields.appendElement("name");
		fields.appendElement("qty");
		assertTrue("the copy reports success", table.runWithParams(wnd, "stock", 0, id, fields));
		RunTable copy = new RunTable(id);
		copy.runBuffer(wnd, new StringBuffer("select name, qty from stock where name = 'apple'"), 0);
		assertEquals(1, copy.rowCount);
		assertEquals(7, copy.getValue(0, 1).getDouble(), 0);
	}

	@Test
	public void aCopyWhoseInsertsFailReportsFailureAndTheUpperCasedStatement() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		new File(dir, "Data").mkdirs();
		try (FileWriter out = new FileWriter(new File(dir, "Data/MyForm.inf"))) {
			out.write("[Database]\nUpperCase=1\n");
		}
		CEditWnd wnd = openWindow();
		int id = makeSource(dir);

		RunTable table = new RunTable(id);
		assertTrue(table.runBuffer(wnd, new StringBuffer("select name, qty from item"), 0));

		// Three rows are copied by one insert each, which reaches SQLite upper-cased: its answer
		// (the table "stock" is not there) names the table as the statement does.
		CStringArray fields = new CStringArray();
		fields.appendElement("name");
		fields.appendElement("qty");
		assertFalse("the copy reports failure", table.runWithParams(wnd, "stock", 0, id, fields));
		assertTrue(AppSession.getLastData(), AppSession.getLastData().contains("no such table: STOCK"));
	}

	@Test
	public void aBracketedColumnNameInAnUpdateKeepsItsName() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		CEditWnd wnd = openWindow();
		int id = makeSource(dir);

		assertTrue(wnd.GetRunSql(id).executeQueryAuto(null, wnd, "update item set [qty] = 4 where name = 'pear'"));
		RunTable table = new RunTable(id);
		assertTrue(table.runBuffer(wnd, new StringBuffer("select qty from item where name = 'pear'"), 0));
		assertEquals(4, table.getValue(0, 0).getDouble(), 0);
	}

	@Test
	public void aSelectOnTheSqliteSourceFillsTheRunTable() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		CEditWnd wnd = openWindow();

		RunTable table = new RunTable(makeSource(dir));
		assertEquals(5, table.sourceId);
		assertTrue(table.runBuffer(wnd, new StringBuffer("select name, qty from item"), 0));
		assertEquals(2, table.columnCount);
		assertEquals(3, table.rowCount);
		assertEquals("apple", table.getValue(1, 0).getM_str());
		assertEquals(7, table.getValue(1, 1).getDouble(), 0);

		// The grid sorts its rows by a column, descending; its list views read the records in order.
		GridView grid = new GridView(wnd);
		assertTrue(table.sortBy(grid, "qty desc"));
		assertEquals("fig apple pear", names(table));
		assertTrue(table.sortBy(grid, "name"));
		assertEquals("apple fig pear", names(table));
		// A column may be named by its 1-based number.
		assertTrue(table.sortBy(grid, "2"));
		assertEquals("pear apple fig", names(table));
	}

	@Test
	public void theGridsListShowsTheQueryRowsUnderItsItems() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		CEditWnd wnd = openWindow();
		SelectQuery query = wnd.GetRunSql(makeSource(dir));
		assertTrue(query.runText(wnd, new StringBuffer("select name, qty from item")));

		// A grid whose one row holds the items QTY and NAME (in that order) takes the query.
		GridView grid = new GridView(wnd);
		MacroBlock row = new MacroBlock();
		for (String name : new String[] { "QTY", "NAME" }) {
			Cell item = new Cell();
			item.name = name;
			row.addItem(item);
		}
		grid.rows.appendElement(row);
		grid.setSelectQuery(query);

		// Nothing in the code builds a grid's list page yet (PageController.create has no caller):
		// the page, its source grid and the grid are joined here as NativeListPage reads them.
		grid.sourceGrid = new GridView(grid);
		NativeListPage list = new NativeListPage(grid);
		grid.chartView = list;
		list.createList();
		list.reloadData();
		for (int i = 0; i < 20 && list.cellText(0, 0).isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals("3", list.cellText(0, 0));
		assertEquals("pear", list.cellText(1, 0));
		assertEquals("apple", list.cellText(1, 1));
		assertEquals("9", list.cellText(0, 2));

		// The list's row view for the second record: copies of the grid's items holding its values.
		ListView view = (ListView) list.getContainerView();
		assertEquals(3, view.getAdapter().getCount() - view.getFooterViewsCount());
		ListCellView second = rowView(view.getAdapter().getView(1, null, view));
		assertEquals("7", ((Cell) second.items.getAt(0)).getValue().getM_str());
		assertEquals("apple", ((Cell) second.items.getAt(1)).getValue().getM_str());
		second.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		second.layout(0, 0, 200, 40);
		second.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aNumberPlaceholderHoldingTextIsComparedAsText() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		CEditWnd wnd = openWindow();
		int id = makeSource(dir);
		assertTrue(wnd.GetRunSql(id).executeQueryAuto(null, wnd, "insert into item values ('10-3', 0)"));

		// A query's row becomes the window's values (as the form's query command binds it), and a
		// #name placeholder of the next query takes the value: "10-3" is no quantity.
		SelectQuery first = wnd.GetRunSql(id);
		assertTrue(first.runText(wnd, new StringBuffer("select name from item where qty = 0")));
		first.populateWindow(wnd);
		SelectQuery next = wnd.GetRunSql(id);
		next.runText(wnd, new StringBuffer("select name from item where qty = #name"));
		assertEquals("the statement ran", "", AppSession.getLastData());
		assertEquals(0, next.rowCount);
	}

	/** A table "sale" of the source: a region, a fruit and a quantity, ordered by region and fruit. */
	static RunTable sales(CEditWnd wnd, int id) throws Exception
	{
		for (String sql : new String[] { "create table sale (region text, fruit text, qty integer)", "insert into sale values ('east', 'apple', 1)",
				"insert into sale values ('east', 'pear', 2)", "insert into sale values ('west', 'apple', 3)" })
			assertTrue(sql, wnd.GetRunSql(id).executeQueryAuto(null, wnd, sql));
		RunTable table = new RunTable(id);
		assertTrue(table.runBuffer(wnd, new StringBuffer("select region, fruit, qty from sale order by region, fruit"), 0));
		return table;
	}

	@Test
	public void aCrossTabGroupsTheRowsAndPutsEachValueUnderItsColumnItem() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		CEditWnd wnd = openWindow();
		RunTable table = sales(wnd, makeSource(dir));
		assertTrue(table.runCommand(wnd, null, "CrossTab row = region, column = fruit, qty"));
		assertEquals(2, table.rowCount);
		assertEquals("east", table.getValue(0, 0).getM_str());
		assertEquals("west", table.getValue(1, 0).getM_str());
		// apple stays in column qty, pear gets the new column qty1
		assertEquals(1, table.getValue(0, 2).getDouble(), 0);
		assertEquals(2, table.getValue(0, 3).getDouble(), 0);
		assertEquals(3, table.getValue(1, 2).getDouble(), 0);
		assertEquals("", table.getValue(1, 3).getM_str());
	}

	@Test
	public void aCrossTabColumnItemWithATitleAddsATotalColumn() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		CEditWnd wnd = openWindow();
		RunTable table = sales(wnd, makeSource(dir));
		assertTrue(table.runCommand(wnd, null, "CrossTab row = region, column = fruit 'Total', qty"));
		assertEquals(3, table.getValue(0, 4).getDouble(), 0);
		assertEquals(3, table.getValue(1, 4).getDouble(), 0);
	}

	@Test
	public void aCrossTabRowItemMarkedTopPutsItsTotalFirst() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		CEditWnd wnd = openWindow();
		RunTable table = sales(wnd, makeSource(dir));
		assertTrue(table.runCommand(wnd, null, "CrossTab row = region, row = fruit top 'Sub', column = fruit, qty"));
		assertEquals("east", table.getValue(0, 0).getM_str());
		assertEquals("Sub", table.getValue(0, 1).getM_str());
		assertEquals("apple", table.getValue(1, 1).getM_str());
	}

	@Test
	public void aBadQueryOrAMissingFileGivesNoRows() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		CEditWnd wnd = openWindow();
		int id = makeSource(dir);

		// SQLite refuses the statement: no rows, and its message is the session's last data.
		RunTable table = new RunTable(id);
		assertFalse(table.runBuffer(wnd, new StringBuffer("select nope from item"), 0));
		assertEquals(0, table.rowCount);
		assertTrue(AppSession.getLastData(), AppSession.getLastData().contains("nope"));

		// A data source whose file is missing is not opened.
		CProfile.SetProfile(CProfile.myFormInfPath, "Database", "6", "SQLITE;DSN;Data Source=" + new File(dir, "Data/none.db").getPath());
		RunTable.closeAll();
		RunTable.loadProfile(0);
		assertTrue(RunTable.isOpen(id));
		assertFalse(RunTable.isOpen(6));
		assertFalse(RunTable.isDatabaseType(6));
	}

	@Test
	public void commandsTakeEveryNumberedColumnAndEveryValueOfARow() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		CEditWnd wnd = openWindow();
		int id = makeSource(dir);

		// "q.." names the columns q1 and q2, not qa.
		RunTable table = new RunTable(id);
		assertTrue(table.runBuffer(wnd, new StringBuffer("select name, qty as q1, qty as q2, name as qa from item"), 0));
		assertTrue(table.runCommand(wnd, null, "RemoveColumn q.."));
		assertEquals(2, table.columnCount);
		assertEquals("qa", table.getItemName(1));

		// A query of several rows and columns: its first row's values go to the target and to the
		// variables named by its other columns.
		assertTrue(table.runCommand(wnd, null, "Value total = select qty, name from item order by name"));
		assertEquals("7", wnd.GetData("total").getM_str());
		assertEquals("apple", wnd.GetData("name").getM_str());

		// Rows of a query with more columns than rows are appended with every column.
		RunTable pear = new RunTable(id);
		assertTrue(pear.runBuffer(wnd, new StringBuffer("select name, qty from item where name = 'pear'"), 0));
		RunTable merged = new RunTable(id);
		assertTrue(merged.appendRowsFrom(pear));
		assertEquals(2, merged.columnCount);
		assertEquals(3, merged.getValue(0, 1).getDouble(), 0);
	}

	@Test
	public void withoutThePoolEachQueryOpensAndClosesItsConnection() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		CEditWnd wnd = openWindow();
		int id = makeSource(dir);
		CProfile.SetProfile(CProfile.myFormInfPath, "Database", "ConnectPool", "0");
		RunTable.closeAll();
		RunTable.loadProfile(0);

		// Without the pool a query closes its connection when it is done, after a copy too.
		RunTable table = new RunTable(id);
		table.copyFrom(new RunTable(id));
		assertTrue(table.runBuffer(wnd, new StringBuffer("select name, qty from item"), 0));
		assertFalse(RunTable.isOpen(id));
		// and the next query opens it again
		RunTable next = new RunTable(id);
		assertTrue(next.runBuffer(wnd, new StringBuffer("select name from item"), 0));
		assertEquals(3, next.rowCount);
		RunTable.enabled = true;
	}

	/** The row view inside a list entry (a swipe layout holds it on the first page). */
	static ListCellView rowView(View view)
	{
		if (view instanceof ListCellView)
			return (ListCellView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListCellView row = rowView(((ViewGroup) view).getChildAt(i));
				if (row != null)
					return row;
			}
		return null;
	}

	/** The first column of each record, in the order a grid's list view reads them. */
	static String names(RunTable table)
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < table.records.getCount(); i++)
			out.append(i > 0 ? " " : "").append(((TextStyle) table.records.getAt(i)).primaryList.getAt(0).getM_str());
		return out.toString();
	}
}
