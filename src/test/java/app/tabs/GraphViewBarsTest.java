package app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.draw.CanvasDrawer;
import app.grid.GridView;
import app.layout.RectBox;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.VData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A chart item (type 11, GraphView) in a row of the home form's grid control takes its value from
 * the window (MacroBlock.updateWindowItems -> Cell.setData -> GraphView.loadData: one bar from 0
 * when the script has no Graph clause, on the range 0..100) and draws it in proportion when the
 * grid draws its rows (GridView.drawRange, as GridPageView.onDraw does). updateWindowItems has no
 * caller yet, a grid has no script (no Graph command) and the window does not draw a grid's rows,
 * so this is the shortest path that reaches the chart.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphViewBarsTest
{
	/** Gives the window's V the value, draws the window, then the grid's row; the longest black run along a pixel row. */
	static int barLength(GridView grid, String value)
	{
		CEditWnd.thisWnd.AddItemData("V", new VData(value));
		grid.getRow(0).updateWindowItems(-1);
		View view = CEditWnd.thisWnd;
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		grid.drawRange(new CanvasDrawer(new Canvas(bitmap)), null, 0, 1);
		int longest = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			int run = 0;
			for (int x = 0; x < bitmap.getWidth(); x++) {
				run = bitmap.getPixel(x, y) == 0xFF000000 ? run + 1 : 0;
				longest = Math.max(longest, run);
			}
		}
		return longest;
	}

	/** The form's grid with one row holding the chart V (placed as CheckRadioTapTest places items: no form record loads rows). */
	static GridView gridWithChart() throws Exception
	{
		GridView grid = CheckRadioTapTest.openGrid();
		GraphView chart = (GraphView) CheckRadioTapTest.addRow(grid, 11)[0];
		chart.name = "V";
		chart.setBounds(new RectBox(240, 240, 3240, 720));
		chart.setPosition(0, -1);
		chart.rebuildFont();
		return grid;
	}

	@Test
	public void aBarIsDrawnInProportionToItsValue() throws Exception
	{
		GridView grid = gridWithChart();
		int one = barLength(grid, "25"), two = barLength(grid, "50");
		assertEquals(50, grid.getRow(0).getItem(0).currentValue().getM_int());
		assertTrue("a bar for 25: " + one, one > 10);
		assertEquals("the bar for 50 is twice as long as for 25 (" + one + ", " + two + ")", 2.0, (double) two / one, 0.1);
	}

	@Test
	public void aValuePastTheTopOfTheRangeIsCutAtIt() throws Exception
	{
		GridView grid = gridWithChart();
		int quarter = barLength(grid, "25"), full = barLength(grid, "100"), past = barLength(grid, "150");
		assertEquals("100 fills the range (" + quarter + ", " + full + ")", 4.0, (double) full / quarter, 0.1);
		assertEquals("150 is drawn as 100", full, past);
	}
}
