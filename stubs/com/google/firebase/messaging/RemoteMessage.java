/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase, not served by Maven
 * Central): a push message, its sender, its data and its notification part, read from the
 * Bundle it came in.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage
{
	private final Bundle mBundle;

	public RemoteMessage(Bundle bundle)
	{
		mBundle = bundle;
	}

	public String getFrom() { return mBundle.getString("from"); }

	public Map<String, String> getData()
	{
		Map<String, String> data = new HashMap<String, String>();
		for (String key : mBundle.keySet()) {
			Object value = mBundle.get(key);
			if (value instanceof String && !key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google."))
				data.put(key, (String) value);
		}
		return data;
	}

	public Notification getNotification()
	{
		if (mBundle.getString("gcm.notification.body") == null && mBundle.getString("gcm.notification.title") == null)
			return null;
		return new Notification(mBundle.getString("gcm.notification.title"), mBundle.getString("gcm.notification.body"));
	}

	public static class Notification
	{
		private final String mTitle;
		private final String mBody;

		Notification(String title, String body)
		{
			mTitle = title;
			mBody = body;
		}

		public String getTitle() { return mTitle; }
		public String getBody() { return mBody; }
	}
}
