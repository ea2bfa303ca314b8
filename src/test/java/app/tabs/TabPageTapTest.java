package app.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.layout.RectBox;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on a tab of a form's tab control (type 47) moves the running window to that tab's page. */
@RunWith(RobolectricTestRunner.class)
public class TabPageTapTest
{
	/**
	 * The home form of README "Data files" with two pages. Page 0 holds tab control "T" at
	 * 240,240-7200,1440 twips (mask 0x81: rect + name; options 0: tabs along the top, default font,
	 * no image, three tabs); each tab record is mask 0x500 (name, page number): "A" -> page 0,
	 * "B" -> page 1, "C" -> page 2, which the form lacks. Page 1 holds text control "P" (titles "OK", "P1").
	 * Type 0x2F record as TabView.readFrom reads it: ControlBase's record (mask, rect, name, an unused
	 * record, an empty state list), options int, FontAttr flags short, the image path record, the tab
	 * count, then each tab as TabItem.readFields reads it (mask short, name, page short, an unused record).
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x02, 0x00, 0xFD, 0xFF,
		0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x2F, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x20, 0x1C, 0xA0, 0x05,
		0x01, 0x01, 'T', 0x01, 0x00, 0x01, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x03, 0x00, 0xFC, 0xFF,
		0x00, 0x05, 0x01, 0x01, 'A', 0x00, 0x00, 0x01, 0x00,
		0x00, 0x05, 0x01, 0x01, 'B', 0x01, 0x00, 0x01, 0x00,
		0x00, 0x05, 0x01, 0x01, 'C', 0x02, 0x00, 0x01, 0x00,
		0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x30, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xB0, 0x04, 0x10, 0x0E, 0x90, 0x06,
		0x01, 0x01, 'P',
		0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x02, 'P', '1', 0x01, 0x00, 0x00, 0x00,
	};

	static CEditWnd openForm() throws Exception
	{
		TextElementTouchTest.open(FORM);
		CEditWnd wnd = CEditWnd.thisWnd;
		// The window is drawn before a user can tap it (the tab control lays its tabs out there).
		wnd.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		wnd.layout(0, 0, 480, 800);
		wnd.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		return wnd;
	}

	/** Taps the middle of a tab's drawn place through the window. */
	static void tapTab(CEditWnd wnd, TabItem tab)
	{
		RectBox rc = MyBuilderCoreView.toDisplay(tab.getBounds());
		TextElementTouchTest.tap(wnd, (rc.getLeft() + rc.getRight()) / 2, (rc.getTop() + rc.getBottom()) / 2);
	}

	@Test
	public void tappingTheSecondTabRunsItsPage() throws Exception
	{
		CEditWnd wnd = openForm();
		TabView tabs = (TabView) wnd.currentPage.children.getAt(0);
		assertEquals("tabs read", 3, tabs.items.getCount());
		assertEquals(0, wnd.GetRunPage());
		tapTab(wnd, tabs.getPage(1));
		assertEquals("the window runs the second tab's page", 1, wnd.GetRunPage());
		assertEquals("the tapped tab is selected", 1, tabs.selected);
		tapTab(wnd, tabs.getPage(0));
		assertEquals("the first tab brings page 0 back", 0, wnd.GetRunPage());
	}

	@Test
	public void aTabWithoutItsPageKeepsTheSelection() throws Exception
	{
		CEditWnd wnd = openForm();
		TabView tabs = (TabView) wnd.currentPage.children.getAt(0);
		tapTab(wnd, tabs.getPage(1));
		assertEquals(1, wnd.GetRunPage());
		// RunPage(2) fails: the tap is not taken, the previous tab stays selected.
		tapTab(wnd, tabs.getPage(2));
		assertEquals("the second tab stays selected", 1, tabs.selected);
		assertEquals("the window falls back to page 0 (as RunPage does)", 0, wnd.GetRunPage());
	}
}
