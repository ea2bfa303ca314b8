/*
 * Stand-in for com.google.android.gms.location.LocationRequest (Google Play services, not served
 * by Maven Central): how often and how precisely locations are wanted.
 */
package com.google.android.gms.location;

public final class LocationRequest
{
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
	private long mInterval = 3600000L;

	private LocationRequest() { }

	public static LocationRequest create() { return new LocationRequest(); }

	public LocationRequest setPriority(int priority) { mPriority = priority; return this; }
	public int getPriority() { return mPriority; }
	public LocationRequest setInterval(long millis) { mInterval = millis; return this; }
	public long getInterval() { return mInterval; }
}
