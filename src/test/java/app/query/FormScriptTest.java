package app.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.tabs.TextElementTouchTest;
import com.calralix.core.jcore.mb.CEditWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A form file's script part is read with the form, and its start event (block 1) runs when the form opens. */
@RunWith(RobolectricTestRunner.class)
public class FormScriptTest
{
	/**
	 * TextElementTouchTest's home form with a script. Header: flags 0x10 (an alias follows), and
	 * the header record as ObjectDef.readFrom reads it, one character an item (README, Known
	 * limits): comment, an unused item, source, alias "F", depth, weight, seven shorts, three
	 * colours, three shorts, an unused item, caption, a short, then 1: a script part follows the
	 * page list. Script part as MacroScript.loadCache reads it: a record (one script, name "F",
	 * no kind, one block), the block's record as MacroScript2.readFrom reads it (kind 1, no code
	 * name, level 0, active, no title, no strings, words or values, one statement), and the
	 * statement's record as MacroRunner.load reads it (command 1, result 0, text "x", no
	 * includes or args, no label or conditions, no children).
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x10, 0x00,
		0x01, 23, ' ', ' ', ' ', 'F', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', ' ', ' ', '0', '1',
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x30, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
		0x01, 0x01, 'N',
		0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x02, 'O', 'K', 0x01, 0x00, 0x00, 0x00,
		0x01, 4, '1', 'F', ' ', '1',
		0x01, 9, '1', ' ', '0', '1', ' ', '0', '0', '0', '1',
		0x01, 9, '1', '0', 'x', '0', '0', ' ', '0', '0', '0',
	};

	@Test
	public void theFormsScriptLoadsAndItsStartEventRuns() throws Exception
	{
		TextElementTouchTest.open(FORM);
		CEditWnd wnd = CEditWnd.thisWnd;

		// the page and its control before the script part are read as before
		assertEquals(1, wnd.currentPage.children.getCount());
		assertSame(wnd.currentPage.children.getAt(0), wnd.FindObj("N"));

		// the window's event script is the file's script named by the form's alias
		MacroScript script = wnd.eventHandler;
		assertNotNull("the form's script is loaded", script);
		assertEquals("F", script.name);
		assertTrue(wnd.HasEvent(1));
		StringBuffer statement = new StringBuffer();
		assertTrue(script.readValue(wnd, 1, statement));
		assertEquals("x", statement.toString());
		// the start event's block ran for the window
		assertSame(wnd, script.current);
	}
}
