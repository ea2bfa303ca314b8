/*
 * Stand-in for com.google.android.gms.location.LocationClient (Google Play services, not served
 * by Maven Central): it connects at once and takes its locations from the framework's
 * LocationManager, from GPS for high accuracy and from the network otherwise.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient
{
	private final LocationManager mLocationManager;
	private final ConnectionCallbacks mCallbacks;
	private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<LocationListener, android.location.LocationListener>();
	private boolean mConnected;

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
	{
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mCallbacks = callbacks;
	}

	public void connect()
	{
		if (mConnected)
			return;
		mConnected = true;
		mCallbacks.onConnected(null);
	}

	public void disconnect()
	{
		if (!mConnected)
			return;
		for (android.location.LocationListener l : mListeners.values())
			mLocationManager.removeUpdates(l);
		mListeners.clear();
		mConnected = false;
		mCallbacks.onDisconnected();
	}

	public boolean isConnected() { return mConnected; }

	public boolean isConnecting() { return false; }

	public Location getLastLocation()
	{
		return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener)
	{
		if (!mConnected)
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
		android.location.LocationListener adapter = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location)
			{
				listener.onLocationChanged(location);
			}
		};
		mListeners.put(listener, adapter);
		String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		mLocationManager.requestLocationUpdates(provider, request.getInterval(), 0f, adapter, Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener)
	{
		android.location.LocationListener adapter = mListeners.remove(listener);
		if (adapter != null)
			mLocationManager.removeUpdates(adapter);
	}
}
