/*
 * Wraps Android's LocationManager to get a position and report it through a GPSListener. The
 * constructor snapshots whether the GPS and network providers are enabled. startGPS resets the
 * cached values, picks the best enabled provider, seeds location from its last known fix and
 * registers mLocationListener. Each fix goes through updateWithNewLocation, which rejects mock
 * fixes, caches the coordinates as strings and calls the listener with a status of "success" or
 * "mock". The listener can also receive "fail", "enable" or "disable" from startGPS and the
 * provider callbacks. The getters prefer the cached strings from live updates and fall back to the
 * seeded location; removeGpsListener unregisters the listener.
 */
package com.dalvevan.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.minkcomm.CMinkLogMan;

public class GPSTracker {

	// flag for GPS status
	boolean isGPSEnabled = false;

	// flag for network status
	boolean isNetworkEnabled = false;

	LocationManager locationManager = null;
	Location location = null;

	double latitude; // latitude
	double longitude; // longitude

	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5; // 5 meters

	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 1; // 1 second

	/**
	 * String forms of the last accepted fix. startGPS resets them to empty, and the getStr methods
	 * use them first whenever they are non-empty.
	 */
	String mGPSLat;
	String mGPSLng;

	/**
	 * status is "success" with real coordinates; for "fail", "mock", "enable" and "disable" both
	 * coordinates are 0.
	 */
	public interface GPSListener {
		public void callGPSCurrentPosition(String status, Double lat, Double lng);
	}

	class GPSStatusListener implements android.location.GpsStatus.Listener {

		@Override
		public void onGpsStatusChanged(int event) {
			CMinkLogMan.WriteT("GPSStatusListener evnet.........." + event);
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				Log.d("GPS", "GPS_EVENT_STARTED");
				break;

			case GpsStatus.GPS_EVENT_STOPPED:
				Log.d("GPS", "GPS_EVENT_STOPPED");
				break;

			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Log.d("GPS", "GPS_EVENT_FIRST_FIX");
				break;
			}

		}

	};

	private GPSListener mGPSListener;

	public void setGPSListener(GPSListener listener) {
		mGPSListener = listener;
	}

	public GPSTracker(Context context) {

		this.mContext = context;

		locationManager = null;
		location = null;

		locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		// getting GPS status
		isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// getting network status
		isNetworkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

	}

	/**
	 * Reads the flags captured in the constructor, so a provider toggled later is not reflected
	 * here.
	 */
	public boolean canGetLocation() {
		boolean available = false;
		return available = (isGPSEnabled || isNetworkEnabled);
	}

	public double getLatitude() {

		// The cached field is refreshed only from a non-mock location. A mock or missing location
		// returns the previous value, which is 0.0 after startGPS.
		if (location != null) {
			try {
				if (!location.isFromMockProvider()) {
					latitude = location.getLatitude();
				}
			} catch (Exception e) {

			}
		}

		return latitude;
	}

	/**
	 * Function to get longitude
	 */
	public double getLongitude() {
		if (location != null) {
			try {
				if (!location.isFromMockProvider()) {
					longitude = location.getLongitude();
				}

			} catch (Exception e) {

			}
		}

		return longitude;
	}

	public String getStrLatitude() {

		// Order of choice: the cached string from a live update, then the seeded location. A null
		// location throws inside the try, and the catch falls back to getLatitude, which returns
		// the cached double as text, e.g. "0.0".
		String strLat = "";
		if (mGPSLat != null && mGPSLat.length() > 0) {
			strLat = mGPSLat;
		} else {

			try {
				if (!location.isFromMockProvider()) {
					strLat = "" + getLatitude();
				}else{
					// Callers get the text "mock" instead of a number and must check for it before
					// parsing.
					strLat = "mock"; //에러조건	
				}

			} catch (Exception e) {
				strLat = "" + getLatitude();
			}

		}

		return strLat;
	}

	public String getStrLongitude() {

		String strLng = "";

		if (mGPSLng != null && mGPSLng.length() > 0) {
			strLng = mGPSLng;
		} else { 

			try {
				if (!location.isFromMockProvider()) {
					strLng = "" + getLongitude();
				}else{
					strLng = "mock";//에러조건
				}

			} catch (Exception e) {
				strLng = "" + getLongitude();
			}

		}

		return strLng;
	}

	/**
	 * Set by updateWithNewLocation on a mock fix and cleared only by startGPS.
	 */
	private boolean isMockLocation = false;

	public boolean isMockLocation() {
		return isMockLocation;
	}

	public void startGPS() {

		// Resetting here keeps values from a previous run out of a new one.
		isMockLocation = false;
		latitude = 0.0;
		longitude = 0.0;
		mGPSLat = "";
		mGPSLng = "";

		if (locationManager == null) {
			return;
		}

		CMinkLogMan.WriteT("GPSTracker startGPS...............................................................");

		// getBestProvider with enabledOnly true considers only enabled providers and returns null
		// when none fits.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		String provider = locationManager.getBestProvider(criteria, true);

		if ( provider == null ) {
			// 로케이션 서비스에 연결 할수 없음.
			if ( mGPSListener != null ) {
				// With no usable provider the listener gets "fail" and nothing is registered.
				mGPSListener.callGPSCurrentPosition("fail" , 0d , 0d );
			}
			return;
		}

		location = locationManager.getLastKnownLocation(provider);

		// This branch needs the provider to be enabled and to already have a last known fix;
		// otherwise the coarse-accuracy branch below runs.
		if (locationManager.isProviderEnabled(provider)
				&& locationManager.getLastKnownLocation(provider) != null) {

			if (!locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				CMinkLogMan.WriteT("GPS 를 사용불가 ");

				if (mGPSListener != null)
				{
					// The listener can get "fail" here and still receive "success" later, because
					// registration below proceeds on the chosen provider.
					mGPSListener.callGPSCurrentPosition("fail" , 0d , 0d);
				}
			}

			// Zero minimum time and distance ask for every update the provider delivers.
			locationManager.requestLocationUpdates(provider, 0, 0,
					mLocationListener);
			CMinkLogMan.WriteT("GPS 를 사용 한다 ");

		} else // network

		{
			if (!locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				CMinkLogMan.WriteT("네트워크  사용불가 ");
			}
			// Relaxing the accuracy to coarse lets a network-based provider be chosen.
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			provider = locationManager.getBestProvider(criteria, true);

            if (location == null) {
                location = locationManager.getLastKnownLocation(provider);
            }

			location = locationManager.getLastKnownLocation(provider);
			locationManager.requestLocationUpdates(provider, 0, 0,
					mLocationListener);
			CMinkLogMan.WriteT("네트워크 를 사용한다 ");
		}

	}

	/**
	 * Counts accepted non-mock fixes since construction; startGPS does not reset it.
	 */
	int mGPS_COUNT = 0;

	public int getGPSCount() {
		return mGPS_COUNT;
	}

	/**
	 * NEW update location
	 * 
	 * @param location
	 */
	private void updateWithNewLocation(Location location) {

		CMinkLogMan.WriteT(location.toString());

		try {
			// A mock fix sets the flag, reports "mock" with zeros and returns before the cache is
			// touched, so mGPSLat and mGPSLng keep their earlier values. If the mock check throws,
			// the fix is treated as real.
			if (location.isFromMockProvider()) // 모의 좌표 여부..
			{
				CMinkLogMan.WriteT("모의좌표다");

				isMockLocation = true;

				if (mGPSListener != null) // 에러 발생!
				{
					mGPSListener.callGPSCurrentPosition("mock", 0d, 0d);
				}

				return;
			}
		} catch (Exception e) {
		}

		double lat = 0.0;
		double lng = 0.0;

		lat = location.getLatitude();
		lng = location.getLongitude();

		// Concatenation gives the default double text, e.g. 37.5 becomes "37.5".
		mGPSLat = "" + lat;
		mGPSLng = "" + lng;

		mGPS_COUNT++;

		CMinkLogMan.WriteT(mGPS_COUNT + "  GPS 정보 업데이트 ::  x :: " + lat + "  y::"
				+ lng);
		if (mGPSListener != null) // listener 에 해당 정보를 전달한다
		{
			mGPSListener.callGPSCurrentPosition("success", lat, lng);
		}

	}

	LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, final int status,
				Bundle extras) {

			switch (status) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				CMinkLogMan
						.WriteT("LocationListener GpsStatus.....................GPS_EVENT_FIRST_FIX : "
								+ provider);
				break;

			case GpsStatus.GPS_EVENT_STOPPED:
				CMinkLogMan
						.WriteT("LocationListener GpsStatus.....................GPS_EVENT_STOPPED : "
								+ provider);
				break;

			case GpsStatus.GPS_EVENT_STARTED:
				CMinkLogMan
						.WriteT("LocationListener GpsStatus.....................GPS_EVENT_STARTED : "
								+ provider);
				break;

			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				CMinkLogMan
						.WriteT("LocationListener GpsStatus.....................GPS_EVENT_SATELLITE_STATUS : "
								+ provider);
				break;
			default:
				break;
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			CMinkLogMan.WriteT("GPS 사용이 Enabled 되었습니다 ");

			if (mGPSListener != null) // //해당 정보를 전달 할경우
			{
				// Fires for any provider this listener is registered on, not only GPS, and always
				// with zero coordinates.
				mGPSListener.callGPSCurrentPosition("enable", 0d, 0d);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			CMinkLogMan.WriteT("GPS 사용이 Disabled 되었습니다 ");

			if (mGPSListener != null) // //해당 정보를 전달 할경우
			{
				mGPSListener.callGPSCurrentPosition("disable", 0d, 0d);
			}

		}

		@Override
		public void onLocationChanged(Location location) {

			CMinkLogMan.WriteT("##GPS 정보가 변경 되었습니다.");
			updateWithNewLocation(location);
		}
	}; // listener

	/*
	 * ========================================== GPS 리스너 삭제
	 * ==========================================
	 */

	private final Context mContext;

	/**
	 * Fetches the LocationManager again from the stored context and removes mLocationListener from
	 * every provider. Cached coordinates and the mock flag are left as they are.
	 */
	public void removeGpsListener() {
		CMinkLogMan.WriteT("GPS 리스너를 삭제 한다 ");
		LocationManager systemLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		systemLocationManager.removeUpdates(mLocationListener);
	}

}
