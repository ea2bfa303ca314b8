package app.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.tabs.TextElement;
import app.tabs.TextElementTouchTest;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.VData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** A pager (type 50) on a form draws its page numbers and a press on one turns to that page (EditInputHandler -> PagedListView.onTouchDown). */
@RunWith(RobolectricTestRunner.class)
public class PagerTest
{
	/**
	 * The home form of README "Data files" with two controls: a pager (type 0x32) "P" at
	 * 240,240-3600,720 twips (its control record, an unused record, an empty state list, pager
	 * flags 0: no bound form, no handler, ten numbers a block), then the text control "N" with the
	 * title "OK" at 240,960-3600,1440.
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x02, 0x00, 0xFD, 0xFF,
		0x32, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
		0x01, 0x01, 'P', 0x01, 0x00, 0x01, 0x00,
		0x00, 0x00,
		0x30, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xC0, 0x03, 0x10, 0x0E, 0xA0, 0x05,
		0x01, 0x01, 'N', 0x01, 0x00, 0x01, 0x00,
		0x01, 0x00, 0x01, 0x02, 'O', 'K', 0x01, 0x00, 0x00, 0x00,
	};

	/** The window's draw pass, which lays out the pager's numbers; gives what it drew. */
	static ShadowLegacyCanvas draw(CEditWnd wnd)
	{
		Canvas canvas = new Canvas(Bitmap.createBitmap(wnd.getWidth(), wnd.getHeight(), Bitmap.Config.ARGB_8888));
		wnd.draw(canvas);
		return Shadow.extract(canvas);
	}

	static String texts(ShadowLegacyCanvas drawn)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++)
			s.append(drawn.getDrawnTextEvent(i).text).append(' ');
		return s.toString();
	}

	@Test
	public void aPressOnAPageNumberTurnsToThatPage() throws Exception
	{
		TextElementTouchTest.open(FORM);
		CEditWnd wnd = CEditWnd.thisWnd;
		PagedListView pager = (PagedListView) wnd.currentPage.children.getAt(0);
		TextElement after = (TextElement) wnd.currentPage.children.getAt(1);
		assertEquals("the control after the pager loads", "N", after.getQueryText());
		assertEquals("O", after.m_str);

		// 95 items, 10 a page, as a script's assignments set them (P.max = ..., P.row = ...): a
		// form file's script texts come out one character long (CIO.Load, README).
		wnd.SetData("P.max", new VData(95), 4);
		wnd.SetData("P.row", new VData(10), 4);
		assertTrue(texts(draw(wnd)), texts(draw(wnd)).startsWith("1 2 3 4 5 6 7 8 9 10 "));
		assertEquals(0, wnd.GetData("P.page").getM_int());

		// A press and a release at the middle of the strip the pager drew: the ten numbers lie there
		// side by side (arrows hidden on the only block), and in the test's fonts (a digit 11 twips)
		// the middle falls on "6".
		TextElementTouchTest.tap(wnd, pager.bounds);
		assertEquals("the pressed number's page", 5, wnd.GetData("P.page").getM_int());
		assertEquals("its first item", 50, wnd.GetData("P.pos").getM_int());
	}
}
