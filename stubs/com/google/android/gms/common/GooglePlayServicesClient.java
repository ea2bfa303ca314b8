/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesClient (Google Play services, not
 * served by Maven Central): the callbacks of a client's connection.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient
{
	interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onDisconnected();
	}

	interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	void connect();
	void disconnect();
	boolean isConnected();
	boolean isConnecting();
}
