package app.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

import app.query.RunTable;
import app.tabs.TextElementTouchTest;
import app.view2.SelectQuery;
import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;
import kr.co.lorsanix.ysu.LorsaNixActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tap through the window on a menu item (type 57) makes its row the current one (EditInputHandler -> MenuPanel.onTouchDown/onTouchUp). */
@RunWith(RobolectricTestRunner.class)
public class MenuPanelTapTest
{
	/**
	 * The home form of README "Data files" with one menu control (type 0x39) in place of the text:
	 * its control record (mask 0x81, name "M"), then ItemStyle.readFrom: mask 0x4820 (the item text
	 * expression "n", then a 20 dp side and 10 dp top and bottom margin of each item, so that an item
	 * has a size where the test's fonts measure next to nothing), change mask 0, second mask 0, four
	 * font records with flags 0, an empty record.
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x39, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0x60, 0x09,
		0x01, 0x01, 'M', 0x01, 0x00, 0x01, 0x00,
		0x20, 0x48, 0x00, 0x00, 0x01, 0x01, 'n', 0x14, 0x00, 0x0A, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00,
	};

	/**
	 * Opens the home form with the menu, its change mask set to changeMask (byte 63 of FORM), and
	 * gives the menu the rows of table item of Data/menu.db as its items: the menu's SQL is the text
	 * of its page script's block 1 (checkCommand), and a form file gives a script's texts one
	 * character long (README, Known limits), so the query runs here and is attached as the window
	 * attaches a query to a control (setSelectQuery), then checkChanged builds one item a row as
	 * checkCommand does.
	 */
	static MenuPanel openMenu(int changeMask, String columns, Object[][] rows) throws Exception
	{
		return openMenu(FORM, changeMask, columns, rows);
	}

	static MenuPanel openMenu(int[] home, int changeMask, String columns, Object[][] rows) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		new File(dir, "View").mkdirs();
		int[] form = home.clone();
		form[63] = changeMask;
		try (FileOutputStream out = new FileOutputStream(new File(dir, "View/Start.mvf"))) {
			for (int b : form)
				out.write(b);
		}
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		Robolectric.buildActivity(LorsaNixActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		CEditWnd wnd = CEditWnd.thisWnd;
		MenuPanel menu = (MenuPanel) wnd.currentPage.children.getAt(0);

		File dbFile = new File(dir, "Data/menu.db");
		dbFile.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		db.execSQL("create table item (" + columns + ")");
		for (Object[] row : rows)
			db.execSQL("insert into item values (" + (row.length > 1 ? "?, ?" : "?") + ")", row);
		db.close();
		CProfile.SetProfile(CProfile.myFormInfPath, "Database", "5", "SQLITE;DSN;Data Source=" + dbFile.getPath());
		RunTable.closeAll();
		SelectQuery query = wnd.GetRunSql(5);
		query.runText(wnd, new StringBuffer("select * from item"));
		menu.setSelectQuery(query);
		menu.checkChanged();
		return menu;
	}

	/** A press and a release through the window at the middle of the visible item i. */
	static void tapItem(MenuPanel menu, int i)
	{
		CEditWnd wnd = menu.getEditWnd();
		TextElementTouchTest.tap(wnd, ((ItemCell) menu.visibleItems.getAt(i)).bounds);
	}

	@Test
	public void aTapOnTheSecondItemMakesItsRowCurrent() throws Exception
	{
		MenuPanel menu = openMenu(0, "n text", new Object[][] { { "a" }, { "b" } });
		assertEquals(2, menu.visibleItems.getCount());
		assertEquals("b", ((ItemCell) menu.visibleItems.getAt(1)).text);
		assertEquals(-1, menu.getSelectedIndex());

		tapItem(menu, 1);
		assertEquals("the second item's row is current", 1, menu.getSelectedIndex());
		assertEquals("its row is loaded into the window", "b", menu.getEditWnd().GetItemData("n").getM_str());
	}

	/** A find from the top (no "next") looks at every row, also the rows after the current one (CEditWnd.Find -> MenuPanel.updateRecords). */
	@Test
	public void aFindFromTheTopReachesARowAfterTheCurrentOne() throws Exception
	{
		// FORM with the menu's name "M" in its item style (mask bit 1, read before the text expression)
		int[] named = new int[FORM.length + 3];
		System.arraycopy(FORM, 0, named, 0, 65);
		named[61] = 0x21;
		named[65] = 0x01;
		named[66] = 0x01;
		named[67] = 'M';
		System.arraycopy(FORM, 65, named, 68, FORM.length - 65);
		MenuPanel menu = openMenu(named, 0, "n text", new Object[][] { { "a" }, { "b" }, { "c" } });
		tapItem(menu, 1);
		assertEquals(1, menu.getSelectedIndex());

		assertTrue(menu.getEditWnd().Find("M", "n='c'"));
		assertEquals("the third row is found and current", 2, menu.getSelectedIndex());
	}

	/** In text mode (change mask 4) a row whose level is above 0 is a child: a tap on its group opens the group, a tap on the child selects it. */
	@Test
	public void inTextModeATapOnAGroupOpensItAndATapOnItsChildSelectsIt() throws Exception
	{
		MenuPanel menu = openMenu(4, "n text, level integer", new Object[][] { { "a", 0 }, { "b", 1 } });
		assertEquals(1, menu.allItems.getCount());
		ItemCell group = (ItemCell) menu.visibleItems.getAt(0);
		assertEquals("b", ((ItemCell) menu.visibleItems.getAt(1)).text);
		assertSame(group, ((ItemCell) menu.visibleItems.getAt(1)).getParent());

		tapItem(menu, 0);
		assertTrue("the group is open", group.isSelected());
		assertEquals("and is no current row", -1, menu.getSelectedIndex());

		tapItem(menu, 1);
		assertEquals(1, menu.getSelectedIndex());
		assertEquals("b", menu.getEditWnd().GetItemData("n").getM_str());
	}
}
