/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase, not served by Maven
 * Central): a service told when the push token changes; no push service runs here.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service
{
	public void onTokenRefresh() { }

	@Override
	public IBinder onBind(Intent intent) { return null; }
}
