package app.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import app.layout.RectBox;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.VData;
import kr.co.lorsanix.ysu.LorsaNixActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A touch on the form window reaches the text control under it (CEditWnd -> EditInputHandler -> CObjList hit test). */
@RunWith(RobolectricTestRunner.class)
public class TextElementTouchTest
{
	/**
	 * The home form of README "Data files" (one page, one text control at 240,240-3600,720 twips),
	 * its control record with mask 0x81: the rectangle and the name "N"; title "OK".
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x30, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
		0x01, 0x01, 'N',
		0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x02, 'O', 'K', 0x01, 0x00, 0x00, 0x00,
	};

	/** Writes form as the home form (View/Start.mvf) and opens the form activity on it. */
	public static LorsaNixActivity open(int[] form) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		File view = new File(dir, "View");
		view.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(view, "Start.mvf"))) {
			for (int b : form)
				out.write(b);
		}
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		LorsaNixActivity activity = Robolectric.buildActivity(LorsaNixActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Writes the form as the home form and opens the form activity on it. */
	static CEditWnd openForm() throws Exception
	{
		open(FORM);
		return CEditWnd.thisWnd;
	}

	/** A finger down and up at (x, y) screen pixels of the window view. */
	public static void tap(CEditWnd wnd, int x, int y)
	{
		long t = SystemClock.uptimeMillis();
		wnd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wnd.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger down and up through the window at the middle of formRect (form units), where the window draws it. */
	public static void tap(CEditWnd wnd, RectBox formRect)
	{
		RectBox rc = MyBuilderCoreView.toDisplay(formRect);
		tap(wnd, (rc.getLeft() + rc.getRight()) / 2, (rc.getTop() + rc.getBottom()) / 2);
	}

	@Test
	public void aTapOnTheDrawnControlReachesIt() throws Exception
	{
		CEditWnd wnd = openForm();
		TextElement text = (TextElement) wnd.currentPage.children.getAt(0);
		// Where the window draws the control: form units to screen pixels.
		tap(wnd, text.getRectCopy());
		assertEquals("the tapped control's name", "N", wnd.GetItemData("_CLICKID_").getM_str());
	}

	@Test
	public void aTapBesideTheControlReachesNone() throws Exception
	{
		CEditWnd wnd = openForm();
		TextElement text = (TextElement) wnd.currentPage.children.getAt(0);
		RectBox rc = MyBuilderCoreView.toDisplay(text.getRectCopy());
		wnd.AddItemData("_CLICKID_", new VData("x"));
		tap(wnd, rc.getRight() + 10, (rc.getTop() + rc.getBottom()) / 2);
		assertEquals("a miss stores an empty click id", "", wnd.GetItemData("_CLICKID_").getM_str());
	}
}
