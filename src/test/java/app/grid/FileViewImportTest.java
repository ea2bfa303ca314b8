package app.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;

import app.button.SlidingTrayView;
import com.calralix.core.jcore.mb.CEditWnd;
import kr.co.lorsanix.ysu.LorsaNixActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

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
		return open(withFile, false);
	}

	/** popover: flag 0x02 adds number1 = kind 1 (a popover panel), a short after the texts. */
	static CEditWnd open(boolean withFile, boolean popover) throws Exception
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
		}, popover ? new int[] {0x07, 0x00, 0x00, 0x00, 0x01, 0x01, 'F', 0x01, 0x01, 'P', 0x01, 0x00}
			: new int[] {0x05, 0x00, 0x00, 0x00, 0x01, 0x01, 'F', 0x01, 0x01, 'P'});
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

	static void draw(CEditWnd wnd)
	{
		wnd.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		// The panel is attached and slid by AsyncTasks on the pool: give their results time to come back.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPopoverFileViewShowsItsFormInASlidingPanel() throws Exception
	{
		CEditWnd wnd = open(true, true);
		FileView host = (FileView) wnd.FindObj("F");
		assertEquals(1, host.fileSource.kind);

		// Opening the form showed the FileView before it had a panel: the show is kept pending.
		assertNull(host.peerView);
		assertTrue(host.pendingShow);

		// Drawing the form makes the panel (CObjList draw -> PageEvents.dispatch -> attachPanel -> showPopover):
		// a tray in the form's layout holding the view that draws the imported controls, slid open.
		draw(wnd);
		for (int i = 0; i < 200 && !(host.peerView != null && host.peerView.panelView instanceof SlidingTrayView
				&& ((SlidingTrayView) host.peerView.panelView).isOpened() && host.isPeerReady()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertNotNull(host.peerView);
		SlidingTrayView tray = (SlidingTrayView) host.peerView.panelView;
		assertSame(host.getHostLayout(), tray.getParent());
		assertSame(tray, host.peerView.getParentView().getParent());
		assertTrue(host.fileViews.indexOfObject(wnd.FindObj("S")) >= 0);
		assertTrue("the panel is open", tray.isOpened());
		assertTrue(host.isPeerReady());
	}
}
