package app.tabs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calralix.core.jcore.mb.CEditWnd;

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
}
