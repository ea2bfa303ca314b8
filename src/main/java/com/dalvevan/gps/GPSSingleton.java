/*
 * Holds one shared GPSTracker, GPSTrackerEx and GPSWithGms, creating each lazily on first request
 * and returning the same object afterwards. A later caller's context, handler or interval is
 * therefore ignored. setGPSRemove and setGMSRemove only drop the reference, so the next request
 * builds a new object; they do not stop location updates.
 */
package com.dalvevan.gps;

import android.content.Context;
import android.os.Handler;

import com.dalvevan.gps.only.GPSTrackerEx;

public class GPSSingleton {

	private static final GPSSingleton instance = new GPSSingleton();

	GPSTracker gps;
	GPSWithGms gms;
	GPSTrackerEx gpsEx;
	
	private GPSSingleton() {
	}

	public static GPSSingleton getInstance() {

		return GPSSingleton.instance;
	}

	public GPSTracker getGPSTracker(Context context) {

		if ( gps == null )
			gps = new GPSTracker(context);

		return gps;
	}

	public GPSTrackerEx getGPSTrackerEx(Context context) {

		if ( gpsEx == null )
			gpsEx = new GPSTrackerEx(context);

		return gpsEx;
	}

	public void setGPSRemove()
	{
		gps = null;
	}

	public GPSWithGms newGPSWithGms(Context context , Handler handler , int interval) {

		if ( gms == null )
			gms = new GPSWithGms(context , handler , interval);

		return gms;
	}

	public GPSWithGms newGPSWithGms(Context context , Handler handler ) {

		if ( gms == null )
			gms = new GPSWithGms(context , handler );

		return gms;
	}
	
	public GPSWithGms getGPSWithGms() {

		return gms;
	}
	
	public void setGMSRemove()
	{
		gms = null;
	}
	
}
