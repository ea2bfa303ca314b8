package app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.grid.GridView;
import app.query.MacroRunner;
import app.query.MacroScript;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.VData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A command button item (type 5) in a row of the home form's grid control, read from the form
 * file: a tap (a press and release) on it (CEditWnd.onSingleTapUp -> EditInputHandler.handlePress/
 * handleRelease -> ButtonControl.onKeyUp -> executeCommand) sends its command to the window;
 * command 2 closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonTapTest
{
	/** The form's button item B, whose command is 2. The form gives it by name ("Command" in the item's script), through a name table the code keeps hidden, so the test sets the code the name stands for. */
	static ButtonControl closeButton() throws Exception
	{
		CheckRadioTapTest.openGrid(CheckRadioTapTest.item(5, 240, 1800, 'B'));
		ButtonControl button = (ButtonControl) CEditWnd.thisWnd.FindCtl("G.B");
		button.commandId = 2;
		return button;
	}

	@Test
	public void aTapOnAButtonRunsItsCommand() throws Exception
	{
		ButtonControl button = closeButton();
		Activity activity = CEditWnd.thisWnd.getJContext().getActivity();
		assertFalse(activity.isFinishing());
		CheckRadioTapTest.tap(button);
		assertFalse("released", button.isChecked());
		assertTrue("command 2 closed the app", activity.isFinishing());
	}

	@Test
	public void anInactiveButtonTakesNoTap() throws Exception
	{
		ButtonControl button = closeButton();
		Activity activity = CEditWnd.thisWnd.getJContext().getActivity();
		// EditInputHandler.handlePress drops a button that cannot take focus (ButtonControl.canFocus).
		button.setActive(false);
		CheckRadioTapTest.tap(button);
		assertFalse("inactive button", activity.isFinishing());
	}

	/**
	 * Command 284 refreshes the list item it names (reset, then its choices rebuilt) from a
	 * button, and passes over a named item that is no list, also when a list fires it. As with
	 * the button's command, the code stands in for the script's hidden name.
	 */
	@Test
	public void theRefreshCommandResetsTheNamedListOnly() throws Exception
	{
		GridView grid = CheckRadioTapTest.openGrid(CheckRadioTapTest.item(4, 240, 780, 'L'), CheckRadioTapTest.item(5, 840, 1800, 'B'));
		CEditWnd wnd = CEditWnd.thisWnd;
		Cell list = wnd.FindCtl("G.L");
		Cell button = wnd.FindCtl("G.B");
		list.setValue(new VData("kept"), 4);
		MacroScript script = MacroScript.create(wnd, "", "(Runtime)");

		assertEquals(1, new MacroRunner(script, 284, "G.L").run(script, wnd, grid, button, false));
		assertEquals("reset by a button's refresh", "", list.getValue().getM_str());
		list.setValue(new VData("kept"), 4);
		assertEquals(1, new MacroRunner(script, 284, "G.B").run(script, wnd, grid, list, false));
		assertEquals("kept", list.getValue().getM_str());
	}
}
