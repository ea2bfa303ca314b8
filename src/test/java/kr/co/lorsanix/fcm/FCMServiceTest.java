package kr.co.lorsanix.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.dalvevan.comm.CMinkUtils;
import com.dalvevan.gcm.callNotifyActivity;

import java.util.ArrayList;
import java.util.List;

import kr.co.lorsanix.alarm.AlarmReceiver;
import kr.co.lorsanix.push.PushDatabaseManager;
import kr.co.lorsanix.ysu.R;
import kr.co.lorsanix.ysu.SplashScreen;
import kr.co.lorsanix.ysu.StartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FCMServiceTest
{
	@Before
	public void giveTheDeviceAnId()
	{
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "1234abcd");
	}

	private static void deliver(String pid, String msg, String deviceIds)
	{
		Intent intent = new Intent();
		intent.putExtra("from", "sender");
		intent.putExtra("tsk", "T1");
		intent.putExtra("msg", msg);
		intent.putExtra("pid", pid);
		intent.putExtra("mtp", "A");
		if (deviceIds != null)
			intent.putExtra("deviceid", deviceIds);
		Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);
	}

	private static ArrayList<String[]> stored(String pid)
	{
		PushDatabaseManager db = new PushDatabaseManager(RuntimeEnvironment.getApplication());
		db.createDatabaseLorsaNix();
		try {
			return db.selectData(pid);
		} finally {
			db.close();
		}
	}

	@Test
	public void pushIsStoredUnderItsId()
	{
		deliver("p-1", "it's here", null);

		ArrayList<String[]> rows = stored("p-1");
		assertEquals(1, rows.size());
		assertEquals("01", rows.get(0)[0]);
		assertEquals("T1", rows.get(0)[1]);
		assertEquals("it's here", rows.get(0)[2]);
		assertEquals("A||", rows.get(0)[6]);
	}

	@Test
	public void theOpenPushStoreStaysUsableWhileAnAlarmFires()
	{
		Application app = RuntimeEnvironment.getApplication();
		deliver("p-7", "kept", null);
		PushDatabaseManager db = new PushDatabaseManager(app);
		db.createDatabaseLorsaNix();
		try {
			// the alarm's broadcast opens and closes the alarm store meanwhile
			Intent alarm = new Intent(app.getPackageName() + ".lorsanix.alarm");
			alarm.putExtra("id", "9");
			new AlarmReceiver().onReceive(app, alarm);
			assertEquals(1, db.selectData("p-7").size());
		} finally {
			db.close();
		}
	}

	@Test
	public void pushReachesTheRegisteredListener()
	{
		final List<String> received = new ArrayList<String>();
		FCMService.setOnMessageReceivedListener(message -> received.add(message.getData().get("msg")));
		try {
			deliver("p-6", "for the host", null);
		} finally {
			FCMService.setOnMessageReceivedListener(null);
		}
		assertEquals(1, received.size());
		assertEquals("for the host", received.get(0));
	}

	@Test
	public void pushForOtherDevicesIsDropped()
	{
		String me = CMinkUtils.getDeviceID(RuntimeEnvironment.getApplication());
		deliver("p-2", "elsewhere", "[\"another-device\"]");
		deliver("p-3", "mine", "[\"another-device\",\"" + me + "\"]");
		deliver("p-4", "mine too", me);

		assertNull(stored("p-2"));
		assertEquals(1, stored("p-3").size());
		assertEquals(1, stored("p-4").size());
	}

	@Test
	public void pushNotificationShowsTheAppsIconAndTitleAndItsTapOpensTheSplash() throws Exception
	{
		// The app's start sets the push settings.
		StartTest.start(null);
		deliver("p-5", "hello", null);

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		Notification shown = posted.get(0);
		assertEquals("the app's icon", R.drawable.icon, shown.getSmallIcon().getResId());
		assertEquals("the app's name", "LorsaNix", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The tap goes to callNotifyActivity, which starts package + "." + activity.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(callNotifyActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), tap.getStringExtra("package"));
		assertEquals(SplashScreen.class.getName(), tap.getStringExtra("package") + "." + tap.getStringExtra("activity"));
	}
}
