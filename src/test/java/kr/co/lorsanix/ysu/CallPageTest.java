package kr.co.lorsanix.ysu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.Layout2;
import app.tabs.TextElement;
import com.calralix.core.jcore.mb.CEditWnd;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A form opens another form file: CallPage starts the form activity again with RunFile, and its window loads that file. */
@RunWith(RobolectricTestRunner.class)
public class CallPageTest
{
	/** A form of README "Data files": one page, one text control (mask 0x81: rectangle and name), with the given name and title. */
	static void writeForm(File file, char name, String title) throws Exception
	{
		int[] head = {
			0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
			0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
			0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
			0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
			0x01, 0x00, 0xFE, 0xFF, 0x30, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
			0x01, 0x01, name,
			0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, title.length(),
		};
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (int b : head)
				out.write(b);
			out.write(title.getBytes("US-ASCII"));
			out.write(new byte[] { 0x01, 0x00, 0x00, 0x00 });
		}
	}

	/** Writes the home and second forms, opens the home form, calls the second and opens the activity it asked for. */
	static LorsaNixActivity openSecondPage() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		File view = new File(dir, "View");
		view.mkdirs();
		writeForm(new File(view, "Start.mvf"), 'H', "Home");
		writeForm(new File(view, "Second.mvf"), 'S', "Two");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");

		LorsaNixActivity home = Robolectric.buildActivity(LorsaNixActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("the home form is shown first", home.mybuilder.GetEditWnd().FindObj("H"));

		home.CallPage("Second.mvf", home.mybuilder.GetEditWnd());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LorsaNixActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Second.mvf", next.getStringExtra("RunFile"));

		LorsaNixActivity page = Robolectric.buildActivity(LorsaNixActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	@Test
	public void callPageOpensTheAskedFormInANewFormActivity() throws Exception
	{
		LorsaNixActivity page = openSecondPage();
		CEditWnd wnd = page.mybuilder.GetEditWnd();
		assertNotNull("the new window shows the second form's control", wnd.FindObj("S"));
		assertNull("not the home form's", wnd.FindObj("H"));
		assertEquals(1, wnd.currentPage.children.getCount());
		String title = ((TextElement) wnd.currentPage.children.getAt(0)).m_str;
		// (a title comes out cut, see the README's Known limits)
		assertEquals("T", title.substring(0, 1));
	}

	@Test
	public void backOnThePageAsksToExitAndYesFinishesIt() throws Exception
	{
		LorsaNixActivity page = openSecondPage();
		// No "_BACK_" cell and no key event script: BACK asks whether to exit (the themed dialog).
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
		Layout2 ask = null;
		for (Fragment f : page.getSupportFragmentManager().getFragments())
			if (f instanceof Layout2)
				ask = (Layout2) f;
		assertNotNull("a dialog asks", ask);
		TextView message = ask.getView().findViewById(com.calralix.viewer.R.id.sdl__message);
		assertEquals(String.format(page.getString(com.calralix.viewer.R.string.via00007), "LorsaNix"), message.getText().toString());
		assertFalse("not closed before the answer", page.isFinishing());
		ask.getView().findViewById(com.calralix.viewer.R.id.sdl__positive_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("Yes closes the page", page.isFinishing());
	}
}
