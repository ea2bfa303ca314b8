/*
 * Stand-in for com.google.android.gms.location.LocationListener (Google Play services, not served
 * by Maven Central).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener
{
	void onLocationChanged(Location location);
}
