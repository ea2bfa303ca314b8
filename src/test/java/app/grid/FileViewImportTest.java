package app.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.calralix.core.jcore.mb.CEditWnd;
import kr.co.lorsanix.ysu.LorsaNixActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A FileView control (type 81) imports another form file and shows its controls inside the host form. */
@RunWith(RobolectricTestRunner.class)
public class FileViewImportTest
{
	static final int[] HEAD = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
	};

	static void write(File file, int[]... parts) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (int[] part : parts)
				for (int b : part)
					out.write(b);
		}
	}

	/** Writes the host form (and, if asked, the form it imports) and opens it. */
	static CEditWnd open(boolean withFile) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		File view = new File(dir, "View");
		view.mkdirs();
		// Host form: one FileView (type 81, mask 0x81: rectangle and name "F"), then its WidgetProperties:
		// flags 0x05: its name "F" (what FindObj matches) and the subtitle "P", the file it imports (a form's texts come out one character long).
		write(new File(view, "Start.mvf"), HEAD, new int[] {
			0x01, 0x00, 0xFE, 0xFF, 0x51, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
			0x01, 0x01, 'F', 0x01, 0x00, 0x01, 0x00,
			0x05, 0x00, 0x00, 0x00, 0x01, 0x01, 'F', 0x01, 0x01, 'P',
		});
		// Imported form "P" (the form path adds ".mvf"): one text control "S" titled "T".
		if (withFile)
			write(new File(view, "P.mvf"), HEAD, new int[] {
				0x01, 0x00, 0xFE, 0xFF, 0x30, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
				0x01, 0x01, 'S', 0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x01, 'T', 0x01, 0x00, 0x00, 0x00,
			});
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");

		Robolectric.buildActivity(LorsaNixActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return CEditWnd.thisWnd;
	}

	@Test
	public void fileViewImportsTheNamedFormsControl() throws Exception
	{
		CEditWnd wnd = open(true);
		FileView host = (FileView) wnd.FindObj("F");
		assertNotNull("the host form shows its FileView", host);
		assertEquals("P", host.fileSource.subtitle);

		// Opening the form imported the file (OnFileRun -> SetPanelArray -> setVisibleByName -> ImportFile -> layoutList).
		ControlBase imported = (ControlBase) wnd.FindObj("S");
		assertNotNull("the imported form's control is in the window", imported);
		assertEquals(1, host.fileViews.getCount());
		assertTrue("and in the FileView's list", host.fileViews.indexOfObject(imported) >= 0);
		assertSame(host, imported.parentControl);
		assertTrue("already imported: nothing more to do", host.ensureImported(true));
		assertEquals(1, host.fileViews.getCount());
	}

	@Test
	public void aMissingFileImportsNothing() throws Exception
	{
		CEditWnd wnd = open(false);
		FileView host = (FileView) wnd.FindObj("F");
		assertNotNull("the host form still opens", host);
		assertEquals(0, host.fileViews.getCount());
		assertFalse("ImportFile refuses a file that does not exist", host.ensureImported(true));
		assertNull(wnd.FindObj("S"));
	}
}
