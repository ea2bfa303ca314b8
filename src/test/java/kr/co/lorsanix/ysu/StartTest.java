package kr.co.lorsanix.ysu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.tabs.TextElement;
import com.calralix.core.jcore.mb.CEditWnd;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void splashUnpacksTheFormsAndOpensTheFormWindow() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("the splash starts the form activity", next);
		assertEquals(LorsaNixActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		assertTrue(new File(dir, "View/Start.mvf").isFile());
		assertTrue(new File(dir, "Data").isDirectory());

		// A device always has an ANDROID_ID; Robolectric leaves it unset.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		LorsaNixActivity form = Robolectric.buildActivity(LorsaNixActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		CEditWnd wnd = form.mybuilder.GetEditWnd();
		// The home form from basic.zip: one page holding one text control titled "Start" (its
		// title comes out cut, see the README's Known limits).
		assertEquals(1, wnd.GetPageList().getCount());
		assertEquals(1, wnd.currentPage.children.getCount());
		String title = ((TextElement) wnd.currentPage.children.getAt(0)).m_str;
		assertTrue(title, title.length() > 0 && "Start".startsWith(title));
	}
}
