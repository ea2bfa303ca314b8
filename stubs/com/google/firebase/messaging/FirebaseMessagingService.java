/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase, not served by
 * Maven Central): a service that gets each push message; an intent that carries one hands it to
 * onMessageReceived. No push service runs here.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
	public void onMessageReceived(RemoteMessage message) { }

	public void onNewToken(String token) { }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && intent.getExtras() != null)
			onMessageReceived(new RemoteMessage(intent.getExtras()));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) { return null; }
}
