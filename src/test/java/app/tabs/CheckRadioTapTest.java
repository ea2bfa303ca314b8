package app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.grid.GridView;
import app.layout.RectBox;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A check item (type 6) and radio items (type 7) in a row of the home form's grid control: a tap
 * on the window (CEditWnd -> EditInputHandler -> GridView.handleInput) toggles the check and
 * chooses the tapped radio item.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckRadioTapTest
{
	/**
	 * README "Data files" home form with one grid control (type 75) in place of the text control:
	 * mask 0x81, its rectangle 240,240-3600,720 twips and the name "G"; an unused record, an
	 * empty state list.
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x4B, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
		0x01, 0x01, 'G',
		0x01, 0x00, 0x01, 0x00,
	};

	static GridView openGrid() throws Exception
	{
		TextElementTouchTest.open(FORM);
		return (GridView) CEditWnd.thisWnd.currentPage.children.getAt(0);
	}

	/**
	 * One row of the grid holding items of the given type codes. No form record loads a grid's rows
	 * (MacroBlock.readItems has no caller), so the test places them: made as MacroBlock.readItem
	 * makes them, the row's host set, the items in the grid's item list.
	 */
	static Cell[] addRow(GridView grid, int... types)
	{
		MacroBlock row = new MacroBlock();
		Cell[] items = new Cell[types.length];
		for (int i = 0; i < types.length; i++) {
			items[i] = MacroBlock.createItem(types[i]);
			items[i].init();
			items[i].name = "I" + i;
			items[i].setBounds(new RectBox(240 + 600 * i, 240, 780 + 600 * i, 720));
			row.addItem(items[i]);
			grid.registerItem(items[i]);
		}
		row.setHost(grid);
		grid.rows.appendElement(row);
		return items;
	}

	/** A finger down and up on the middle of the item, in screen pixels of the window view. */
	static void tap(Cell item)
	{
		RectBox rc = MyBuilderCoreView.toDisplay(item.getBounds());
		int x = (rc.getLeft() + rc.getRight()) / 2, y = (rc.getTop() + rc.getBottom()) / 2;
		long t = SystemClock.uptimeMillis();
		CEditWnd.thisWnd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		CEditWnd.thisWnd.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTapOnACheckTurnsItOnThenOff() throws Exception
	{
		GridView grid = openGrid();
		assertEquals("the form's grid", "G", grid.getQueryText());
		CheckRadioGroup check = (CheckRadioGroup) addRow(grid, 6)[0];
		assertEquals(false, check.getValueData().IsTrue());
		tap(check);
		assertEquals("on after the first tap", true, check.getValueData().IsTrue());
		tap(check);
		assertEquals("off after the second tap", false, check.getValueData().IsTrue());
	}

	@Test
	public void aTapOnARadioItemChoosesIt() throws Exception
	{
		GridView grid = openGrid();
		Cell[] radios = addRow(grid, 7, 7, 7);
		tap(radios[2]);
		assertEquals("the third choice", 2, radios[0].getValueData().getM_int());
		assertEquals(1, ((ChoiceGroup) radios[2]).getCheckState());
		assertEquals(0, ((ChoiceGroup) radios[0]).getCheckState());
		tap(radios[1]);
		assertEquals("the second choice", 1, radios[2].getValueData().getM_int());
		assertTrue(((ChoiceGroup) radios[2]).getCheckState() == 0);
	}

	@Test
	public void aTapChangesNothingOnADisabledCheckOrTheChosenRadioItem() throws Exception
	{
		GridView grid = openGrid();
		Cell[] items = addRow(grid, 6, 7, 7);
		// A disabled item takes no input (CheckRadioGroup.canFocus).
		items[0].setEnabled(false);
		tap(items[0]);
		assertEquals("a disabled check stays off", false, items[0].getValueData().IsTrue());
		// A second tap on the chosen radio item keeps it chosen (ChoiceGroup.onCommand).
		tap(items[2]);
		tap(items[2]);
		assertEquals(1, ((ChoiceGroup) items[2]).getCheckState());
		assertEquals("still the second choice of the group", 1, items[1].getValueData().getM_int());
	}
}
