package kr.co.lorsanix.ysu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message reaches the form window: from a notification tap as "frm|msg", and while the window is open through the push listener. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest
{
	@Test
	public void pushMessageIsHandedToTheFormWindow() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		new File(dir, "View").mkdirs();
		CallPageTest.writeForm(new File(dir, "View/Start.mvf"), 'H', "Home");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");

		// The extras callNotifyActivity hands the launcher (the splash) when the tapped notification
		// finds the app not running; the splash hands them on to the form activity.
		Intent tap = new Intent(Intent.ACTION_MAIN);
		tap.putExtra("tsk", "T1");
		tap.putExtra("rmk", "A||");
		tap.putExtra("app", "APP");
		tap.putExtra("frm", "Kim");
		tap.putExtra("pid", "p-1");
		tap.putExtra("msg", "hello");
		tap.setClass(app, SplashScreen.class);
		Robolectric.buildActivity(SplashScreen.class, tap).setup();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(app).getNextStartedActivity();
		}
		LorsaNixActivity form = Robolectric.buildActivity(LorsaNixActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		CEditWnd wnd = form.mybuilder.GetEditWnd();
		assertEquals("Kim|hello", form.mybuilder.getHS().get("_NOTIFY_"));
		assertEquals("the window holds it", "Kim|hello", wnd.GetData("_NOTIFY_").getM_str());

		// A push while the window is open goes through the activity's listener (handed over as
		// GCM_LST); a push without a sender keeps the separator.
		MyBuilderCoreView.gcmListener.goTask("T3", "A||", "APP", null, "no sender", "p-3");
		assertEquals("|no sender", wnd.GetData("_NOTIFY_").getM_str());
	}

	@Test
	public void pushWhileOpenRunsNotifyForm() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		new File(dir, "View").mkdirs();
		CallPageTest.writeForm(new File(dir, "View/Start.mvf"), 'H', "Home");
		CallPageTest.writeForm(new File(dir, "View/Notify.mvf"), 'N', "New");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		LorsaNixActivity form = Robolectric.buildActivity(LorsaNixActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		CEditWnd wnd = form.mybuilder.GetEditWnd();
		assertEquals("no push, nothing handed over", "", wnd.GetData("_NOTIFY_").getM_str());

		// With no window event 40961, the app's Notify.mvf takes the push.
		MyBuilderCoreView.gcmListener.goTask("T2", "A||", "APP", "Lee", "again", "p-2");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("Notify.mvf is shown", wnd.FindObj("N"));
		assertEquals("Lee|again", wnd.GetData("_NOTIFY_").getM_str());
	}
}
