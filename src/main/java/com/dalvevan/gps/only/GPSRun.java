package com.dalvevan.gps.only;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

// gps 구현

public class GPSRun {

	private static int  			GPS_UPDATETIME_PERIOD 		= 1000;
	/**
	 * Zero metres means updates are driven by the 1000 ms period alone, not by movement.
	 */
	private static int  			GPS_UPDATEDISTANCE_PERIOD 	= 0;
	private 	   LocationManager 	locMgr	= null;
	private 	   Location 		mLastLocation = null;
	private 	   Context 			mContext = null;

	// location 리스너
	private final LocationListener LocListenr = new android.location.LocationListener() {
		public void onLocationChanged(Location location) {
			mLastLocation = location;
		}

		public void onProviderDisabled(String provider) {}

		public void onProviderEnabled(String provider) {}

		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	// 마지막위치를 리턴한다.
	public boolean GetLastGpsData(GpsData objGPS) {
		// Returns the fix cached by the listener. It returns false before onGpsStart and after
		// onGpsStop, even though mLastLocation itself is kept.
		if(locMgr == null) return false;

		if(mLastLocation == null) return false;

		objGPS.SetLocation(mLastLocation);
		return true;
	}

	// gps의 좌표를 3초가 초과되지 않았다면 리턴한다.
	public boolean GetGpsData(GpsData objGPS) {
		if(locMgr == null) return false;

		// Reads the system's last GPS fix rather than the listener's cache. A fix at time T passes
		// while T + 3000 >= now, so a 2 s old fix is returned and a 4 s old one is not.
		Location location = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(location == null) return false;

		if (location.getTime() + 3 * 1000 >= System.currentTimeMillis()) {
			objGPS.SetLocation(location);
			return true;
		}
		return false;
	}

	// gps 시작한다.
	public void onGpsStart(Context context) {
		mContext = context;

		locMgr = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); 		// 고정밀
		criteria.setAltitudeRequired(false); 				// 고도를 필요로 하지 않음
		criteria.setBearingRequired(true); 					// 베어링을 필요로함
		criteria.setSpeedRequired(true); 					// 스피드를 필요로 함
		criteria.setCostAllowed(true); 						// 비용 발생
		criteria.setPowerRequirement(Criteria.POWER_HIGH); 	// 많은 전력


		locMgr.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 				// GPS (위성)
				GPS_UPDATETIME_PERIOD,						// 갱신시간주기
				GPS_UPDATEDISTANCE_PERIOD,					// 거리에 의한 갱신 주기(미터 기준)
				LocListenr);
	}

	// gps를 중지한다.
	public void onGpsStop() {
		// Nulling locMgr makes every other method return false or do nothing until onGpsStart runs
		// again.
		if(locMgr != null) {
			locMgr.removeUpdates(LocListenr);
			locMgr = null;
		}
	}

	// gps 설정을 열어서 gps를 사용가능하게 유도한다.
	public void ConfigGPS() {
		// onGpsStart must run first, since both locMgr and mContext are set there.
		if(locMgr == null) return;

		if(!locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if(mContext != null) {
				Intent GPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mContext.startActivity(GPSSettingIntent);
				Toast.makeText(mContext,
						"GPS가 꺼져 있습니다. 'GPS 위성 사용'을 체크해 주십시오.",
						Toast.LENGTH_LONG
				).show();
			}
		}
	}

	// gps가 켜져있는지 리턴한다.
	public boolean isGPS() {
		if(locMgr == null) return false;
		return locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// 위장 gps 인가?
	@SuppressLint("WrongConstant")
	public boolean isFakeGps() {
		if(locMgr == null) return false;

		// IllegalArgumentException, or a SecurityException where mock locations are not permitted,
		// yields false, while a successful registration yields true.
		try {

			locMgr.addTestProvider("KTFakeGPSCheckProvider",
					false,
					true,
					false,
					true,
					false,
					true,
					false,
					Criteria.POWER_LOW,
					Criteria.ACCURACY_COARSE
			);
			locMgr.removeTestProvider("KTFakeGPSCheckProvider");
		}
		catch (IllegalArgumentException e) {
			return false;
		}
		catch (SecurityException e) {
			return false;
		}
		return true;
	}
}
