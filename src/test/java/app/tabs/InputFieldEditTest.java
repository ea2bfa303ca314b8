package app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.grid.GridView;
import app.text2.BinaryReader;
import com.calralix.core.jcore.mb.CEditWnd;
import kr.co.lorsanix.ysu.LorsaNixActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An input item (MacroBlock item type 2, app.tabs.InputField) of a grid control (form type 75)
 * takes the text typed into the editor the window opens for it (EditTextLayer).
 */
@RunWith(RobolectricTestRunner.class)
public class InputFieldEditTest
{
	/** The home form of README "Data files", its one control a grid (type 75) "G" at 240,240-3600,720 twips. */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x4B, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
		0x01, 0x01, 'G',
		0x01, 0x00, 0x01, 0x00,
	};

	/** One item as MacroBlock.readItem/readItems read it: tag 2 (input), TextItem state mask 0, default font. */
	static final int[] ITEM = { 0x02, 0x00, 0x00, 0x00, 0x00, 0x00 };

	static File write(File file, int[] bytes) throws Exception
	{
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (int b : bytes)
				out.write(b);
		}
		return file;
	}

	/**
	 * Opens the form and adds the input item to its grid as MacroBlock.readItems builds one
	 * (readItem, attachGrid, readState): no form type reads items (GridView has no reader of its
	 * own and nothing calls readItems), so the item does not come from the form file.
	 */
	static InputField openField() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		write(new File(dir, "View/Start.mvf"), FORM);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		Robolectric.buildActivity(LorsaNixActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) CEditWnd.thisWnd.currentPage.children.getAt(0);

		BinaryReader r = new BinaryReader(write(new File(dir, "Work/item.bin"), ITEM));
		Cell item = new MacroBlock().readItem(r);
		item.attachGrid(grid);
		item.readState(r);
		item.resizeTo(3360, 480);
		grid.cells.appendElement(item);
		return (InputField) item;
	}

	/**
	 * The item takes the input (its enterEdit, which nothing in the grid's tap handling reaches
	 * yet): the window opens its editor on it.
	 */
	static EditText openEditor(InputField field)
	{
		field.enterEdit();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("the editor opened", field.editLayer);
		return field.editLayer.editWidget.getEditText();
	}

	@Test
	public void textTypedIntoTheEditorBecomesTheFieldValue() throws Exception
	{
		InputField field = openField();
		EditText edit = openEditor(field);
		edit.setText("Hello");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the field's value", "Hello", field.getValue().getM_str());
		assertNull("Done closes the editor", field.editLayer);
	}

	@Test
	public void onlyDoneCommitsAndClosesTheEditor() throws Exception
	{
		InputField field = openField();
		EditText edit = openEditor(field);
		edit.setText("Hello");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("another action commits nothing", "", field.getValue().getM_str());
		assertNotNull("and leaves the editor open", field.editLayer);
	}
}
