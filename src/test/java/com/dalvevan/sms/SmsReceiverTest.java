package com.dalvevan.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalvevan.CMinkConfig;
import com.dalvevan.message.MessageReceiverTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsReceiverTest
{
	@Test
	public void configuredSendersTextReachesTheSmsManagerListener()
	{
		Application app = RuntimeEnvironment.getApplication();
		new CMinkConfig(app).setConfigValue("sms_recv_telno", "+821012345678");
		List<String> read = new ArrayList<>();
		SmsManager manager = new SmsManager(app, read::add);
		manager.start();

		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] {
				MessageReceiverTest.deliverPdu("+821012345678", "Your code 1234"),
				MessageReceiverTest.deliverPdu("+821055556666", "Not this") });
		new SmsReceiver().onReceive(app, intent);
		Intent other = new Intent("android.provider.Telephony.SMS_RECEIVED");
		other.putExtra("pdus", new Object[] { MessageReceiverTest.deliverPdu("+821055556666", "Nor this") });
		new SmsReceiver().onReceive(app, other);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("Your code 1234"), read);
		manager.stop();
	}
}
