package com.dalvevan.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dalvevan.CMinkConfig;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageReceiverTest
{
	/**
	 * A GSM SMS-DELIVER PDU (no service centre, international sender, 7-bit text).
	 */
	public static byte[] deliverPdu(String sender, String text)
	{
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		String digits = sender.substring(1);
		pdu.write(digits.length());
		pdu.write(0x91);
		String even = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < even.length(); i += 2)
			pdu.write(Integer.parseInt("" + even.charAt(i + 1) + even.charAt(i), 16));
		pdu.write(0x00);
		pdu.write(0x00);
		for (int b : new int[] { 0x62, 0x21, 0x51, 0x21, 0x43, 0x00, 0x00 })
			pdu.write(b);
		pdu.write(text.length());
		// plain ASCII letters, digits and spaces are their own GSM 7-bit codes
		int bits = 0, acc = 0;
		for (char c : text.toCharArray()) {
			acc |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acc & 0xFF);
				acc >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0)
			pdu.write(acc & 0xFF);
		return pdu.toByteArray();
	}

	private static Intent smsReceived(byte[]... pdus)
	{
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", (Object[]) pdus);
		return intent;
	}

	@Test
	public void onlyTheConfiguredSendersTextIsPassedOn()
	{
		Application app = RuntimeEnvironment.getApplication();
		new CMinkConfig(app).setConfigValue("sms_recv_telno", "+821012345678");

		new MessageReceiver().onReceive(app, smsReceived(deliverPdu("+821099998888", "Other 1")));
		assertEquals(0, shadowOf(app).getBroadcastIntents().size());

		new MessageReceiver().onReceive(app, smsReceived(deliverPdu("+821099998888", "Other 2"),
				deliverPdu("+821012345678", "Code 4711")));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals(MessageReceiver.LORSANIX_MESSAGE_RECV_INTENTFILTER, sent.get(0).getAction());
		assertEquals(app.getPackageName(), sent.get(0).getPackage());
		assertEquals("Code 4711", sent.get(0).getStringExtra(MessageReceiver.LORSANIX_MESSAGE_EXTRA_DATA));
	}
}
