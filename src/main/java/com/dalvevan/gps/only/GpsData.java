package com.dalvevan.gps.only;

import android.location.Location;

/**
 * A GPS fix handed out by GPSRun.
 */
public class GpsData {
	private Location mLocation = null;

	public void SetLocation(Location location) {
		mLocation = location;
	}
}
