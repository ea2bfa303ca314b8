package app.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.format.TextDb;
import app.view2.SelectQuery;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextDbTest
{
	@Test
	public void rowsWrittenToTheTextDatabaseAreKeptAfterItsTablesClose() throws Exception
	{
		CEditWnd wnd = RunTableSqliteTest.openWindow();
		// the splash makes the Work folder that holds the text database's files
		new File(CProfile.GetWorkPath("")).mkdirs();

		// Data source 9 is the text database: a table is a file of the Work folder.
		for (String sql : new String[] { "insert into fruit (name, qty) values ('pear', 3)",
				"insert into fruit (name, qty) values ('apple', 7)", "update fruit set qty = 4 where name = 'pear'" })
			assertTrue(sql, wnd.GetRunSql(9).executeQueryAuto(null, wnd, sql));

		// The window closing closes the open tables (MyBuilderCoreView.ExitInstance).
		TextDb.closeAll();
		assertFalse(TextDb.isTableOpen("fruit"));
		assertTrue(new File(CProfile.GetWorkPath("fruit.tsv")).isFile());

		SelectQuery query = wnd.GetRunSql(9);
		assertTrue(query.runText(wnd, new StringBuffer("select name, qty from fruit")));
		assertEquals(2, query.rowCount);
		assertEquals("pear", query.getValue(0, 0).getM_str());
		assertEquals(4, query.getValue(0, 1).getDouble(), 0);
		assertEquals("apple", query.getValue(1, 0).getM_str());
		assertEquals(7, query.getValue(1, 1).getDouble(), 0);
	}
}
