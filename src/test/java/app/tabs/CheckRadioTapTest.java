package app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.grid.ControlBase;
import app.grid.GridView;
import com.calralix.core.jcore.mb.CEditWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A check item (type 6) and radio items (type 7) in a row of the home form's grid control, read
 * from the form file: a tap on the window (CEditWnd -> EditInputHandler -> GridView.handleInput)
 * toggles the check and chooses the tapped radio item.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckRadioTapTest
{
	/**
	 * README "Data files" home form whose page holds a grid control (type 75) and, after it, the
	 * text control "N" of TextElementTouchTest. The grid's record: mask 0x81, its rectangle
	 * 240,240-3600,2400 twips and the name "G", an unused record, an empty state list; then its rows
	 * as GridView.readFrom reads them: a count of one, and the row (MacroBlock.readItems): an unused
	 * short, its settings (StyleInfo: no flags, an empty record), the count of items, the items.
	 */
	static int[] gridForm(int[]... items)
	{
		int[] head = {
			0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
			0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
			0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
			0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
			0x02, 0x00, 0xFD, 0xFF, 0x4B, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0x60, 0x09,
			0x01, 0x01, 'G', 0x01, 0x00, 0x01, 0x00,
			0x01, 0x00, 0xFE, 0xFF, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, items.length, 0x00, ~items.length & 0xFF, 0xFF,
		};
		int[] text = {
			0x30, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0x70, 0x0B, 0x10, 0x0E, 0xD0, 0x0C,
			0x01, 0x01, 'N', 0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x02, 'O', 'K', 0x01, 0x00, 0x00, 0x00,
		};
		java.util.List<int[]> parts = new java.util.ArrayList<int[]>();
		parts.add(head);
		parts.addAll(java.util.Arrays.asList(items));
		parts.add(text);
		return parts.stream().flatMapToInt(java.util.Arrays::stream).toArray();
	}

	/**
	 * An item as MacroBlock.readItem and the item classes read it: its type tag; its rectangle
	 * left,240-right,720 twips and its name (Cell.readState); no text and the default font
	 * (TextItem.readState's mask 0, FontAttr flags 0).
	 */
	static int[] item(int type, int left, int right, char name)
	{
		return new int[] { type, 0x00, left & 0xFF, left >> 8, 0xF0, 0x00, right & 0xFF, right >> 8, 0xD0, 0x02,
			0x01, 0x01, name, 0x00, 0x00, 0x00, 0x00 };
	}

	/** Opens the home form with a grid whose one row holds items, and returns the grid. */
	static GridView openGrid(int[]... items) throws Exception
	{
		TextElementTouchTest.open(gridForm(items));
		return (GridView) CEditWnd.thisWnd.currentPage.children.getAt(0);
	}

	/** A finger down and up on the middle of the item, in screen pixels of the window view. */
	static void tap(Cell item)
	{
		TextElementTouchTest.tap(CEditWnd.thisWnd, item.getBounds());
	}

	@Test
	public void aTapOnACheckTurnsItOnThenOff() throws Exception
	{
		GridView grid = openGrid(item(6, 240, 780, 'C'));
		assertEquals("the form's grid", "G", grid.getQueryText());
		assertEquals("the control after the grid loads too", "N", ((ControlBase) CEditWnd.thisWnd.currentPage.children.getAt(1)).getQueryText());
		CheckRadioGroup check = (CheckRadioGroup) CEditWnd.thisWnd.FindCtl("G.C");
		assertEquals(false, check.getValueData().IsTrue());
		tap(check);
		assertEquals("on after the first tap", true, check.getValueData().IsTrue());
		tap(check);
		assertEquals("off after the second tap", false, check.getValueData().IsTrue());
	}

	@Test
	public void aTapOnARadioItemChoosesIt() throws Exception
	{
		GridView grid = openGrid(item(7, 240, 780, 'A'), item(7, 840, 1380, 'B'), item(7, 1440, 1980, 'C'));
		Cell[] radios = { grid.getCellByName("A"), grid.getCellByName("B"), grid.getCellByName("C") };
		// The window draws the grid's items (GridView.drawIfVisible); each stays where the form put it.
		View view = CEditWnd.thisWnd;
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		assertEquals("drawn in place", 240, radios[2].getBounds().getTop());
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
		GridView grid = openGrid(item(6, 240, 780, 'C'), item(7, 840, 1380, 'A'), item(7, 1440, 1980, 'B'));
		Cell check = grid.getCellByName("C");
		// A disabled item takes no input (CheckRadioGroup.canFocus).
		check.setEnabled(false);
		tap(check);
		assertEquals("a disabled check stays off", false, check.getValueData().IsTrue());
		// A second tap on the chosen radio item keeps it chosen (ChoiceGroup.onCommand).
		Cell radio = grid.getCellByName("B");
		tap(radio);
		tap(radio);
		assertEquals(1, ((ChoiceGroup) radio).getCheckState());
		assertEquals("still the second choice of the group", 1, grid.getCellByName("A").getValueData().getM_int());
	}
}
