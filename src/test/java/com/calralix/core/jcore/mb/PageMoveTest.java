package com.calralix.core.jcore.mb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import app.grid.ControlBase;
import app.grid.PageGroup;
import app.tabs.TextElement;
import app.tabs.TextElementTouchTest;
import com.calralix.core.jcore.MyBuilderCoreView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** A home form with two pages: the window shows page 0, then moves to page 1 as a tab tap or the script does (RunPage). */
@RunWith(RobolectricTestRunner.class)
public class PageMoveTest
{
	/**
	 * The home form of README "Data files" with two pages: page 0 holds text control "A" at
	 * 240,240-3600,720 twips, page 1 text control "B" at 240,1200-3600,1680 (mask 0x81: rect + name), titles "OK" and "P1".
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x02, 0x00, 0xFD, 0xFF,
		0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x30, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
		0x01, 0x01, 'A',
		0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x02, 'O', 'K', 0x01, 0x00, 0x00, 0x00,
		0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x30, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xB0, 0x04, 0x10, 0x0E, 0x90, 0x06,
		0x01, 0x01, 'B',
		0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x02, 'P', '1', 0x01, 0x00, 0x00, 0x00,
	};

	static CEditWnd openForm() throws Exception
	{
		TextElementTouchTest.open(FORM);
		return CEditWnd.thisWnd;
	}

	/** The name of the control a tap at the middle of control c's drawn place reaches ("" for none). */
	static String tapOn(CEditWnd wnd, ControlBase c)
	{
		wnd.AddItemData("_CLICKID_", "x");
		TextElementTouchTest.tap(wnd, c.getRectCopy());
		return wnd.GetItemData("_CLICKID_").getM_str();
	}

	/** Whether the window's draw writes text control c's title inside c's place on the screen. */
	static boolean drawn(CEditWnd wnd, TextElement c)
	{
		wnd.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		wnd.layout(0, 0, 480, 800);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		wnd.draw(canvas);
		Rect rc = MyBuilderCoreView.pxToDip(c.getBounds().getRect());
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent e = shadow.getDrawnTextEvent(i);
			if (c.m_str.equals(e.text) && rc.contains((int) e.x, (int) e.y))
				return true;
		}
		return false;
	}

	@Test
	public void theWindowMovesToTheNextPage() throws Exception
	{
		CEditWnd wnd = openForm();
		assertEquals("pages read", 2, wnd.GetPageList().getCount());
		PageGroup page0 = wnd.GetPageList().getItem(0), page1 = wnd.GetPageList().getItem(1);
		TextElement b = (TextElement) page1.getChildren().getAt(0);
		assertSame("the window opens on page 0", page0, wnd.currentPage);
		assertEquals(0, wnd.GetRunPage());
		assertEquals("page 0's control is shown", "A", tapOn(wnd, (ControlBase) page0.getChildren().getAt(0)));
		assertEquals("page 1's control is not shown yet", "", tapOn(wnd, b));
		assertFalse("page 1's control is not drawn yet", drawn(wnd, b));

		// A tab tap (TabView, run mode) and the script's page command move pages this way.
		// While running, page 0's controls stay and the run page's join them (RunPageOrg); currentPage stays page 0.
		assertTrue(wnd.RunPage(wnd.GetRunPage() + 1, true));
		assertEquals("the window runs page 1", 1, wnd.GetRunPage());
		assertTrue("page 1's control is in the window's list", wnd.GetObjList().indexOfObject(b) >= 0);
		assertTrue("page 1's control is drawn", drawn(wnd, b));
		assertEquals("and takes the tap", "B", tapOn(wnd, b));
	}

	@Test
	public void leavingPageOneDropsItsControl() throws Exception
	{
		CEditWnd wnd = openForm();
		ControlBase a = (ControlBase) wnd.GetPageList().getItem(0).getChildren().getAt(0);
		ControlBase b = (ControlBase) wnd.GetPageList().getItem(1).getChildren().getAt(0);
		assertTrue(wnd.RunPage(1, true));
		assertTrue("back to page 0", wnd.RunPage(0, true));
		assertEquals(0, wnd.GetRunPage());
		assertFalse("page 1's control goes", wnd.GetObjList().indexOfObject(b) >= 0);
		assertEquals("page 0's control stays", "A", tapOn(wnd, a));

		assertTrue(wnd.RunPage(1, true));
		assertFalse("no page 2: refused", wnd.RunPage(2, true));
		assertEquals("the window falls back to page 0", 0, wnd.GetRunPage());
		assertEquals("page 1's control is not shown", "", tapOn(wnd, b));
		assertEquals("A", tapOn(wnd, a));
	}
}
