package com.calralix.core.jcore.mb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import app.tabs.TextElement;
import com.calralix.core.jcore.MyBuilderCoreView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import kr.co.lorsanix.ysu.LorsaNixActivity;
import kr.co.lorsanix.ysu.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class CEditWndDrawTest
{
	/** Starts the app as StartTest does, with the given Data/MyForm.inf (none when null). */
	private CEditWnd start(String profile) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		if (profile != null) {
			File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
			new File(dir, "Data").mkdirs();
			try (FileWriter out = new FileWriter(new File(dir, "Data/MyForm.inf"))) {
				out.write(profile);
			}
		}
		Robolectric.buildActivity(SplashScreen.class).setup();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(app).getNextStartedActivity();
		}
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		Robolectric.buildActivity(LorsaNixActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return CEditWnd.thisWnd;
	}

	private static String title(CEditWnd wnd)
	{
		return ((TextElement) wnd.currentPage.children.getAt(0)).m_str;
	}

	@Test
	public void homeFormDrawsItsTextControl() throws Exception
	{
		CEditWnd wnd = start(null);
		String title = title(wnd);
		assertTrue(title, title.length() > 0 && "Start".startsWith(title));

		View view = wnd;
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		view.draw(canvas);

		// Legacy graphics (the only mode on every host) keep no text pixels but record each
		// drawText: the title must be drawn inside the control's rectangle on the screen.
		Rect rc = MyBuilderCoreView.pxToDip(((TextElement) wnd.currentPage.children.getAt(0)).getBounds().getRect());
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		boolean drawn = false;
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent e = shadow.getDrawnTextEvent(i);
			drawn |= title.equals(e.text) && rc.contains((int) e.x, (int) e.y);
		}
		assertTrue("title drawn inside " + rc, drawn);
	}

	@Test
	public void aKeyThatIsNotValidShowsTheLicenceForm() throws Exception
	{
		try {
			CEditWnd wnd = start("[Mobile]\r\nlicense=NOT-A-LICENSE-KEY\r\n");
			// syslicense's text control: "The licence is not valid." (cut, as the home form's is)
			String title = title(wnd);
			assertTrue(title, title.length() > 0 && "The licence is not valid.".startsWith(title) && !"Start".startsWith(title));
		} finally {
			MyBuilderCoreView.licenseKey = "-1";
		}
	}
}
