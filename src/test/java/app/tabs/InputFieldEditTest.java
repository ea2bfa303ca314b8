package app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.grid.GridView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An input item (MacroBlock item type 2, app.tabs.InputField) of the home form's grid control
 * (form type 75), read from the form file: a tap on it through the window (EditInputHandler ->
 * GridView.handleInput -> InputField.enterEdit) opens the editor the window keeps for it
 * (EditTextLayer), and the text typed there becomes its value.
 */
@RunWith(RobolectricTestRunner.class)
public class InputFieldEditTest
{
	/** Opens the form whose grid holds the input item I, taps it and returns the editor that opened. */
	static EditText openEditor(InputField[] field) throws Exception
	{
		GridView grid = CheckRadioTapTest.openGrid(CheckRadioTapTest.item(2, 240, 3600, 'I'));
		field[0] = (InputField) grid.getCellByName("I");
		CheckRadioTapTest.tap(field[0]);
		// With little room above the keyboard the editor opens a moment later (InputField.DelayedEditorTask).
		for (int i = 0; i < 20 && field[0].editLayer == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertNotNull("the editor opened", field[0].editLayer);
		return field[0].editLayer.editWidget.getEditText();
	}

	@Test
	public void textTypedIntoTheEditorBecomesTheFieldValue() throws Exception
	{
		InputField[] field = new InputField[1];
		EditText edit = openEditor(field);
		edit.setText("Hello");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the field's value", "Hello", field[0].getValue().getM_str());
		assertNull("Done closes the editor", field[0].editLayer);
	}

	@Test
	public void onlyDoneCommitsAndClosesTheEditor() throws Exception
	{
		InputField[] field = new InputField[1];
		EditText edit = openEditor(field);
		edit.setText("Hello");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("another action commits nothing", "", field[0].getValue().getM_str());
		assertNotNull("and leaves the editor open", field[0].editLayer);
	}

	@Test
	public void theDatePickerOpensOnTheStoredMonth() throws Exception
	{
		GridView grid = CheckRadioTapTest.openGrid(CheckRadioTapTest.item(2, 240, 3600, 'I'));
		InputField field = (InputField) grid.getCellByName("I");
		field.setValue(new com.calralix.core.util.VData("20240315"));
		com.calralix.core.jcore.ui.MiDialogUtil.DataPicker(field);
		shadowOf(Looper.getMainLooper()).idle();
		pressPickerButton(com.calralix.viewer.R.id.sdl__positive_button);
		assertEquals("OK keeps the stored date", "20240315", field.getValue().getM_str());
	}

	/** The year-month picker tells the script which button closed it. */
	@Test
	public void theYearMonthPickerReportsItsButton() throws Exception
	{
		GridView grid = CheckRadioTapTest.openGrid(CheckRadioTapTest.item(2, 240, 3600, 'I'));
		InputField field = (InputField) grid.getCellByName("I");
		field.setValue(new com.calralix.core.util.VData("202403"));
		com.calralix.core.jcore.ui.MiDialogUtil.DataPickerYM(field);
		shadowOf(Looper.getMainLooper()).idle();
		pressPickerButton(com.calralix.viewer.R.id.sdl__negative_button);
		assertEquals("CANCEL|202403", app.session.AppSession.getStatus());
		com.calralix.core.jcore.ui.MiDialogUtil.DataPickerYM(field);
		shadowOf(Looper.getMainLooper()).idle();
		pressPickerButton(com.calralix.viewer.R.id.sdl__positive_button);
		assertEquals("OK|202403", app.session.AppSession.getStatus());
	}

	/** The time picker with OK on its positive button (DatePickerHelper.showPicker) reports OK. */
	@Test
	public void theTimePickersOkReportsOk() throws Exception
	{
		GridView grid = CheckRadioTapTest.openGrid(CheckRadioTapTest.item(2, 240, 3600, 'I'));
		InputField field = (InputField) grid.getCellByName("I");
		com.calralix.core.jcore.ui.MiDialogUtil.TimePicker(field, false);
		shadowOf(Looper.getMainLooper()).idle();
		pressPickerButton(com.calralix.viewer.R.id.sdl__positive_button);
		assertEquals("OK|" + field.getValue().getM_str(), app.session.AppSession.getStatus());
	}

	/** Presses a button of the picker that is open (the window's dialog fragment). */
	static void pressPickerButton(int id)
	{
		app.dialog.BaseDialogFragment picker = (app.dialog.BaseDialogFragment) app.grid2.EditWindow.weakDialogFragment.get();
		picker.getView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
