package kr.co.lorsanix.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.dalvevan.comm.CMinkUtils;

import java.util.ArrayList;

import kr.co.lorsanix.push.PushDatabaseManager;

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
}
