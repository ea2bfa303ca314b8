package app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.grid.GridView;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.VData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A chart item (type 11, GraphView) in a row of the home form's grid control, read from the form
 * file, takes its value from the window (MacroBlock.updateWindowItems -> Cell.setData ->
 * GraphView.loadData: one bar from 0 when the script has no Graph clause, on the range 0..100) and
 * draws it in proportion when the window draws the grid (GridView.drawIfVisible). updateWindowItems
 * has no caller yet and a grid has no script (no Graph command), so the test hands the row the
 * window's value.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphViewBarsTest
{
	/**
	 * Gives the window's V the value and the row, draws the window; the width in pixels of the
	 * widest rectangle drawn inside the chart item (the grid's own fill lies around it).
	 */
	static int barLength(GridView grid, String value)
	{
		CEditWnd.thisWnd.AddItemData("V", new VData(value));
		grid.getRow(0).updateWindowItems(-1);
		final Rect chart = MyBuilderCoreView.toDisplay(grid.getCellByName("V").getBounds()).getRect();
		final int[] widest = { 0 };
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(Rect r, Paint paint)
			{
				super.drawRect(r, paint);
				if (chart.contains(r) && !chart.equals(r))
					widest[0] = Math.max(widest[0], r.width());
			}
		};
		View view = CEditWnd.thisWnd;
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		view.draw(canvas);
		return widest[0];
	}

	/** The form's grid, its one row holding the chart V at 240,240-3240,720 twips. */
	static GridView gridWithChart() throws Exception
	{
		return CheckRadioTapTest.openGrid(CheckRadioTapTest.item(11, 240, 3240, 'V'));
	}

	@Test
	public void aBarIsDrawnInProportionToItsValue() throws Exception
	{
		GridView grid = gridWithChart();
		int one = barLength(grid, "25"), two = barLength(grid, "50");
		assertEquals(50, grid.getCellByName("V").currentValue().getM_int());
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

	/** A time-axis chart's Line spec (a script's, which no form file gives) keeps its date and style. */
	@Test
	public void aTimeAxisChartLineKeepsItsDateAndStyle() throws Exception
	{
		TimeAxisChart chart = (TimeAxisChart) CheckRadioTapTest.openGrid(CheckRadioTapTest.item(10, 240, 3240, 'T')).getCellByName("T");
		assertTrue(chart.parseSpec("Line date = 20240102, style = Dot"));
		app.geom.CursorState line = (app.geom.CursorState) CEditWnd.thisWnd.getGraphStates().getAt(0);
		assertEquals(20240102, line.position);
		assertEquals("dotted", 2, line.cursor.lineIndex);
	}

	/** A time-axis chart (type 10) of the form's grid that is hidden is not drawable (nothing calls isDrawable yet). */
	@Test
	public void aHiddenTimeAxisChartIsNotDrawable() throws Exception
	{
		TimeAxisChart chart = (TimeAxisChart) CheckRadioTapTest.openGrid(CheckRadioTapTest.item(10, 240, 3240, 'T')).getCellByName("T");
		chart.setHidden(true);
		assertFalse(chart.isDrawable());
	}

	/**
	 * A time-axis chart's Graph specs each take a row; a graph outside the Grid's dates leaves its
	 * row empty, so the graph after it is drawn in its own row, the bottom one.
	 */
	@Test
	public void aGraphOutsideTheDatesKeepsItsRow() throws Exception
	{
		GridView grid = CheckRadioTapTest.openGrid(CheckRadioTapTest.item(10, 240, 3240, 'T'));
		TimeAxisChart chart = (TimeAxisChart) grid.getCellByName("T");
		assertTrue(chart.parseSpec("Grid min = 20240101, max = 20240131"));
		assertTrue(chart.parseSpec("Graph from = 20240105, to = 20240110"));
		assertTrue(chart.parseSpec("Graph from = 20230105, to = 20230110"));
		assertTrue(chart.parseSpec("Graph from = 20240105, to = 20240110"));
		final Rect cell = MyBuilderCoreView.toDisplay(chart.getBounds()).getRect();
		final java.util.List<Rect> bars = new java.util.ArrayList<Rect>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(Rect r, Paint paint)
			{
				super.drawRect(r, paint);
				if (cell.contains(r) && !cell.equals(r))
					bars.add(new Rect(r));
			}
		};
		View view = CEditWnd.thisWnd;
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		view.draw(canvas);
		Rect last = bars.get(bars.size() - 1);
		assertTrue("the third graph in the bottom third of " + cell + ": " + bars, last.top >= cell.top + 2 * cell.height() / 3);
	}
}
