package app.grid;

import static org.junit.Assert.assertEquals;

import app.tabs.TextElement;
import app.tabs.TextElementTouchTest;
import com.calralix.core.jcore.mb.CEditWnd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A line shape (type 20) of the home form with more than 127 points loads them all, and the control after it loads. */
@RunWith(RobolectricTestRunner.class)
public class PolylineShapeTest
{
	/**
	 * The home form of README "Data files" with two controls: a line shape (type 0x14) "L" at
	 * 240,240-3600,720 twips, its flags 1 (a point count follows), the count 200 and 200 points
	 * (two unsigned 32-bit values each); then the text element "N" titled "OK" below it.
	 */
	static int[] form()
	{
		int[] head = {
			0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
			0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
			0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
			0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
			0x02, 0x00, 0xFD, 0xFF,
			0x14, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
			0x01, 0x01, 'L', 0x01, 0x00, 0x01, 0x00,
			0x01, 200,
		};
		int[] tail = {
			0x30, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0x50, 0x0A, 0x10, 0x0E, 0x30, 0x0C,
			0x01, 0x01, 'N',
			0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x02, 'O', 'K', 0x01, 0x00, 0x00, 0x00,
		};
		List<Integer> bytes = new ArrayList<Integer>();
		for (int b : head)
			bytes.add(b);
		for (int i = 0; i < 200; i++) {
			int x = 240 + i * 16, y = 240 + (i % 2) * 400;
			for (int v : new int[] { x, y })
				for (int k = 0; k < 4; k++)
					bytes.add((v >> (8 * k)) & 0xFF);
		}
		for (int b : tail)
			bytes.add(b);
		int[] out = new int[bytes.size()];
		for (int i = 0; i < out.length; i++)
			out[i] = bytes.get(i);
		return out;
	}

	@Test
	public void aLineOf200PointsLoadsThemAllAndTheControlAfterIt() throws Exception
	{
		TextElementTouchTest.open(form());
		CEditWnd wnd = CEditWnd.thisWnd;
		assertEquals(2, wnd.currentPage.children.getCount());
		PolylineShape line = (PolylineShape) wnd.currentPage.children.getAt(0);
		assertEquals(200, line.points.getCount());
		assertEquals("N", ((TextElement) wnd.currentPage.children.getAt(1)).getQueryText());
	}
}
