package kr.co.lorsanix.ysu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.dalvevan.GlobalCommonData;
import com.dalvevan.gcm.callNotifyActivity;

import java.io.File;

import kr.co.lorsanix.fcm.FCMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A push message reaches the form window: from a tap on its notification as "frm|msg", and while the window is open through the push listener. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest
{
	@Test
	public void aTappedPushOpensTheAppOnItsMessage() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The app has been started once (its start sets the push settings), and its process has
		// ended since.
		StartTest.start(null);
		GlobalCommonData.instanceDelete();

		Intent push = new Intent();
		push.putExtra("tsk", "T1");
		push.putExtra("msg", "hello");
		push.putExtra("frm", "Kim");
		push.putExtra("pid", "p-1");
		// The push's receipt to the server runs before the tap.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildService(FCMService.class, push).create().startCommand(0, 1);
		ShadowPausedAsyncTask.overrideExecutor(null);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);

		// The tap sends the notification's intent: callNotifyActivity starts the app's splash with
		// the push's fields, and the splash hands them on to the form activity.
		Robolectric.buildActivity(callNotifyActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertNotNull("the tap starts the app", launch);
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		LorsaNixActivity form = StartTest.start(launch);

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
