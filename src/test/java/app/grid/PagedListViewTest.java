package app.grid;

import static org.junit.Assert.assertTrue;

import app.tabs.TextElementTouchTest;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.VData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pager control (type 50) of the home form draws the page numbers of the block that holds its page (CEditWnd.SetData -> PagedListView.setPropertyValue, then the draw). */
@RunWith(RobolectricTestRunner.class)
public class PagedListViewTest
{
	/**
	 * The home form of README "Data files" with one pager control (type 0x32) at
	 * 240,240-6960,1200 twips: its control record (mask 0x81, name "P"), an unused record and an
	 * empty state list, then pager flags 0 (no form, a block of 10 pages).
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x32, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x30, 0x1B, 0xB0, 0x04,
		0x01, 0x01, 'P', 0x01, 0x00, 0x01, 0x00,
		0x00, 0x00,
	};

	/** 35 items at 10 a page are 4 pages; asking for page 20 shows the last page's block, pages 1 to 4. */
	@Test
	public void aPagePastTheEndShowsTheLastBlock() throws Exception
	{
		TextElementTouchTest.open(FORM);
		CEditWnd wnd = CEditWnd.thisWnd;
		assertTrue(wnd.FindObj("P") instanceof PagedListView);

		wnd.SetData("P.max", new VData(35), 0);
		wnd.SetData("P.row", new VData(10), 0);
		wnd.SetData("P.page", new VData(20), 0);

		List<String> texts = PivotViewTest.drawnTexts(wnd);
		for (String page : new String[] { "1", "2", "3", "4" })
			assertTrue("page " + page + " is drawn: " + texts, texts.contains(page));
	}
}
