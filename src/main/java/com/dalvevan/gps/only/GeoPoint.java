package com.dalvevan.gps.only;

/**
 * A point on the earth: latitude and longitude in degrees, altitude in metres.
 */
public class GeoPoint {
	private double latitude;
	private double longitude;
	private double altitude;

	public GeoPoint(double latitude, double longitude, double altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}
}
