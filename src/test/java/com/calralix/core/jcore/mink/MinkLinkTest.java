package com.calralix.core.jcore.mink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.hardware.Camera;

import com.dalvevan.action.WebPanelLinkTest;
import kr.co.lorsanix.ysu.LorsaNixActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

/** Codescan and alarm commands sent from a form's web panel link (see WebPanelLinkTest). */
@RunWith(RobolectricTestRunner.class)
public class MinkLinkTest
{
	@Test
	public void aBarcodeScanAnswersTheForm() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		LorsaNixActivity form = WebPanelLinkTest.open();

		WebPanelLinkTest.link(form, "wcrea:command=Codescan&params=bar|Scan the label&formid=B");
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		ZBarActivity scan = Robolectric.buildActivity(ZBarActivity.class, started.intent).setup().get();

		// The camera's preview frame (grey bytes first, as NV21 begins) showing a Code 128 label.
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		BitMatrix label = new MultiFormatWriter().encode("LX-2024-0042", BarcodeFormat.CODE_128, size.width - 80, size.height / 3);
		for (int y = 0; y < label.getHeight(); y++)
			for (int x = 0; x < label.getWidth(); x++)
				if (label.get(x, y))
					frame[(y + size.height / 3) * size.width + x + 40] = 0;
		scan.previewCallback.onPreviewFrame(frame, camera);

		WebPanelLinkTest.answer(form, started, scan);
		assertEquals("LX-2024-0042", WebPanelLinkTest.mobile());
	}

	@Test
	public void anAlarmWithEmptyTrailingFieldsIsSet() throws Exception
	{
		// As in a new process: MinkConnect keeps the first activity it is given, and the test JVM
		// still holds one from an earlier test.
		MinkConnect.currentActivity = null;
		LorsaNixActivity form = WebPanelLinkTest.open();
		WebPanelLinkTest.link(form, "wcrea:command=alarm&params=set|1|Wake|Time to go|8|30||&formid=W");

		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(next.getTriggerAtMs());
		assertEquals(8, when.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, when.get(Calendar.MINUTE));
		assertEquals("Wake", shadowOf(next.operation).getSavedIntent().getStringExtra("alarmtitle"));
	}
}
