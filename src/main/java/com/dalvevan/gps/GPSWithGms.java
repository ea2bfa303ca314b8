/*
 * Gets periodic high-accuracy positions from Google Play services' LocationClient and hands them
 * to an Android Handler. The constructor builds the client with the connection callbacks, and
 * startGps connects it. Only once onConnected fires are updates requested, at an interval of
 * mInterval milliseconds. Each fix is posted as a Message with what 1 and a "lat;lng" string in
 * obj; stopGps disconnects the client.
 */
package com.dalvevan.gps;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.minkcomm.CMinkLogMan;

public class GPSWithGms {

	Context mContext;
	/**
	 * Milliseconds between requested updates; the two-argument constructor passes the same 5000.
	 */
	int mInterval = 5000;
	LocationClient locationClient;
	Handler m_handler;

	public GPSWithGms(Context context , Handler handler) {
		init(context, handler , 5000);
	}
	/*
	 * interval  	GPS 수신 주기 (Default : 5초)
	 */
	public GPSWithGms(Context context , Handler handler , int interval) {
		init(context, handler , interval);
	}
	
	private void init(Context context, Handler handler, int interval) {
		this.mContext = context;
		this.m_handler = handler;
		this.mInterval = interval;
		locationClient = new LocationClient(context, connectionCallbacks,
				onConnectionFailedListener);

	}
	
	/**
	 * Field initializers run before the constructor body, so both callback objects exist when init
	 * hands them to LocationClient.
	 */
	final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {

	    @Override
	    public void onConnected(Bundle connectionHint) {
	        Log.i("GEOFENCE", "onConnected");
	        
	        LocationRequest locationRequest = LocationRequest.create();
	        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	        locationRequest.setInterval(mInterval);
	        // mInterval is read at connect time, and each successful connection registers a fresh
	        // listener.
	        locationClient.requestLocationUpdates(locationRequest, new LocationListener(){

	            @Override
	            public void onLocationChanged(Location location) {
	                // A fix at 37.5, 127.0 is sent as "37.5;127.0"; with no handler the fix is
	                // discarded.
	                String xy = location.getLatitude() + ";" + location.getLongitude();
	                Message m = new Message();
	                m.what = 1;
	                m.obj = xy;
	                if ( m_handler != null )
	                	m_handler.sendMessage(m);
	            }

	        });
	        
	        
	    }

	    @Override
	    public void onDisconnected() {
	        Log.i("GEOFENCE", "onDisconnected");
	    }
	};
	GooglePlayServicesClient.OnConnectionFailedListener onConnectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {

	    @Override
	    public void onConnectionFailed(ConnectionResult result) {
	        // A failed connection is only logged: there is no retry, and the handler gets no
	        // message.
	        Log.i("GEOFENCE", "onConnectionFailed");
	    }
	};

	public void startGps() {
		CMinkLogMan.WriteT("GPSWithGms startGPS.....................................");
		// Connecting only from the idle state avoids a second connect while one is in progress or
		// already established.
		if (!locationClient.isConnected()
				&& !locationClient.isConnecting()) {
			locationClient.connect();
		}
	}

	public void stopGps() {
		if (locationClient.isConnected()
				|| locationClient.isConnecting()) {
			locationClient.disconnect();
		}
	}

	public void getLocation() {
		
		
	}
}
