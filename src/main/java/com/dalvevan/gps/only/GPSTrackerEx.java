/*
 * Obtains a one-shot position fix and reports it to a single callback. The constructor takes the
 * location service and records whether the GPS or network provider is enabled. startGPS or
 * startGPS_Async then reset the stored coordinates, register mLocationListener and try the last
 * known fix at once. Every fix, immediate or delivered later to onLocationChanged, passes through
 * updateWithNewLocation, which rejects mock or stale fixes, stores the coordinates and, if a
 * GPSListener is set, reports a status and unregisters updates. Call setGPSListener before
 * starting, or no result is delivered and updates keep running.
 */
package com.dalvevan.gps.only;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;

import android.app.Service;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.minkcomm.CMinkLogMan;

public class GPSTrackerEx {
    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5; // 5 meters
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000; // 1 second
    /**
     * Kept so removeGpsListener can fetch the location service again.
     */
    private final Context mContext;
    // Declaring a Location Manager
    LocationManager locationManager = null;
    // flag for GPS status
    boolean isGPSEnabled = false;
    Location location = null; // location
    /**
     * Zeroed by both start methods and overwritten only by a fix that updateWithNewLocation
     * accepts.
     */
    double latitude; // latitude
    double longitude; // longitude
    String mGPSLat;
    String mGPSLng;
    int mGPS_COUNT = 0;
    private GPSListener mGPSListener;
    /**
     * Once a mock fix sets this, updateWithNewLocation rejects every later fix until a start
     * method clears it.
     */
    private boolean isMockLocation = false;

    public GPSTrackerEx(Context context) {
        this.mContext = context;
        this.locationManager = null;
        this.location = null;
        this.locationManager = (LocationManager) this.mContext.getSystemService(Service.LOCATION_SERVICE);
        // Ends true if either provider is enabled, so canGetLocation does not tell GPS apart from
        // network.
        isGPSEnabled = locationManager.isProviderEnabled(GPS_PROVIDER);
        if (!this.isGPSEnabled) {
            isGPSEnabled = locationManager.isProviderEnabled(NETWORK_PROVIDER);
        }
    }

    public void setGPSListener(GPSListener listener) {
        this.mGPSListener = listener;
    }

    // gps 제공자 사용가능인가 ?
    public boolean canGetLocation() {
        return isGPSEnabled;
    }

    /**
     * Falls back to the cached latitude when location is null, which gives 0.0 after a start with
     * no accepted fix.
     */
    public double getLatitude() {
        if (this.location != null) {
            this.latitude = this.location.getLatitude();
        }
        return this.latitude;
    }

    public double getLongitude() {
        if (this.location != null) {
            this.longitude = this.location.getLongitude();
        }
        return this.longitude;
    }

    /**
     * Built from the cached field rather than location, so a stored 37.5 gives "37.5" and a reset
     * gives "0.0".
     */
    public String getStrLatitude() {
        String result;
        result = "" + this.latitude;
        return result;
    }

    public String getStrLongitude() {
        String result;
        result = "" + this.longitude;
        return result;
    }

    public boolean isMockLocation() {
        return this.isMockLocation;
    }

    // gps 최초 시작
    public void startGPS() {

        isMockLocation = false;
        latitude = 0.;
        longitude = 0.;
        mGPSLat = mGPSLng = "";

        if (locationManager == null) return;

        CMinkLogMan.WriteT("GPSTrackerEx startGPS...............................................................");

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);              // 정확도
        criteria.setAltitudeRequired(false);                       // 고도
        criteria.setBearingRequired(false);                        // 방위각
        criteria.setCostAllowed(true);                             // 요금 여부
        criteria.setPowerRequirement(Criteria.POWER_LOW);          // 배터리 소모량

        // Zero time and zero distance mean the provider delivers every fix it produces.
        locationManager.requestLocationUpdates(GPS_PROVIDER, 0, (float) 0, mLocationListener);
        // Checking the cached fix lets one under 10 seconds old be reported without waiting for a
        // new one.
        Location location = locationManager.getLastKnownLocation(GPS_PROVIDER);

        if (null != location) {
            updateWithNewLocation(location);
        }
    }

    // gps 최초시작(가장 빠른를 받는다)
    public void startGPS_Async() {
        isMockLocation = false;
        latitude = 0.;
        longitude = 0.;
        mGPSLat = mGPSLng = "";

        if (locationManager == null) return;

        CMinkLogMan.WriteT("GPSTrackerEx startGPS_Async...............................................................");

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.NO_REQUIREMENT);            // 정확도
        criteria.setAltitudeRequired(false);                      // 고도
        criteria.setBearingRequired(false);                       // 방위각
        criteria.setCostAllowed(true);                            // 요금 여부
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);    // 배터리 소모량

        // Both providers feed the same listener, so the first fix that passes the checks wins, and
        // one removeUpdates call cancels both registrations.
        locationManager.requestLocationUpdates(NETWORK_PROVIDER, 0, 0, mLocationListener);
        locationManager.requestLocationUpdates(GPS_PROVIDER, 0, 0, mLocationListener);

        Location location = locationManager.getLastKnownLocation(GPS_PROVIDER);
        if (null != location) {
            // A false result means the GPS fix was stale or mock, or that no listener was set, and
            // in each case the network fix is tried next.
            if (!updateWithNewLocation(location)) {
                location = locationManager.getLastKnownLocation(NETWORK_PROVIDER);
                if (null != location) {
                    updateWithNewLocation(location);
                }
            }
        } else {
            location = locationManager.getLastKnownLocation(NETWORK_PROVIDER);
            if (null != location) {
                updateWithNewLocation(location);
            }
        }
    }

    public int getGPSCount() {
        return mGPS_COUNT;
    }

    /**
     * Returns true only when the callback was invoked and updates were removed. It is called both
     * for cached fixes from the start methods and for live fixes from the listener.
     */
    private boolean updateWithNewLocation(Location location) {

        // Any exception from the mock check is swallowed, so the fix then goes on to the age test.
        try {
            if (location.isFromMockProvider()) {
                isMockLocation = true;
                // With no listener the method falls through, and the mock flag makes the age test
                // return false.
                if (mGPSListener != null) {
                    mGPSListener.callGPSCurrentPosition("mock", 0., 0.);
                    removeGpsListener();
                    return true;
                }
            }
        } catch (Exception e) {
        }

        // gps 위치가 발생된 시간이 10초 이상 초과되었다면 false
        if (location.getTime() + 10000 < System.currentTimeMillis() || isMockLocation) {

            // Taken when the fix is more than 10000 ms old, e.g. fix time t checked at t+10001,
            // while a fix exactly 10000 ms old still passes.
            return false;
        } else {
            // Stored even without a listener, so the getters see it, but false is returned and
            // updates continue.
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            if (mGPSListener != null) {
                mGPSListener.callGPSCurrentPosition("success", latitude, longitude);
                removeGpsListener();
                return true;
            }
        }

        return false;
    }

    public void removeGpsListener() {
        CMinkLogMan.WriteT("GPS 리스너를 삭제 한다 ");
        // Uses a freshly fetched manager rather than the field, and removing the listener stops
        // every provider it was registered with.
        LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mLocationManager.removeUpdates(mLocationListener);
    }

    // declaring listener
    LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            CMinkLogMan.WriteT("##GPS 정보가 변경 되었습니다.");

            // A successful report removes updates, so normally only one result is reported per
            // start.
            updateWithNewLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            CMinkLogMan.WriteT("GPS 사용이 Disabled 되었습니다 ");

            // Provider changes report zero coordinates and do not unregister, so tracking
            // continues.
            if (mGPSListener != null) mGPSListener.callGPSCurrentPosition("disable", 0., 0.);
        }

        @Override
        public void onProviderEnabled(String provider) {
            CMinkLogMan.WriteT("GPS 사용이 Enabled 되었습니다 ");

            if (mGPSListener != null) mGPSListener.callGPSCurrentPosition("enable", 0., 0.);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // The status code is only compared with GpsStatus event constants and logged, and it
            // never changes any state.
            switch (status) {

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {//GPS 위성정보가 변경될 때,
                    CMinkLogMan.WriteT("LocationListener GpsStatus.....................GPS_EVENT_SATELLITE_STATUS : " + provider);
                }
                break;

                case GpsStatus.GPS_EVENT_FIRST_FIX: {//GPS 수신
                    CMinkLogMan.WriteT("LocationListener GpsStatus.....................GPS_EVENT_FIRST_FIX : " + provider);
                }
                break;

                case GpsStatus.GPS_EVENT_STARTED: {//GPS 프로바이더가 부팅되었을 때
                    CMinkLogMan.WriteT("LocationListener GpsStatus.....................GPS_EVENT_STARTED : " + provider);
                }
                break;

                case GpsStatus.GPS_EVENT_STOPPED: {//GPS 프로바이더가 종료되었을 경우
                    CMinkLogMan.WriteT("LocationListener GpsStatus.....................GPS_EVENT_STOPPED : " + provider);
                }
                break;
            }
        }
    };

    // gps 상태 수신자
    class GPSStatusListener implements GpsStatus.Listener {

        @Override
        public void onGpsStatusChanged(int evnet) {
            // Each event number is logged first, and the satellite status case adds nothing beyond
            // this line.
            CMinkLogMan.WriteT("GPSStatusListener evnet.........." + evnet);

            switch (evnet) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.d("GPS", "GPS_EVENT_FIRST_FIX");
                    break;

                case GpsStatus.GPS_EVENT_STARTED:
                    Log.d("GPS", "GPS_EVENT_STARTED");
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.d("GPS", "GPS_EVENT_STOPPED");
                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    break;
            }
        }
    }

    /**
     * strStat is "success" with real coordinates, or "mock", "disable" or "enable" with 0.0 for
     * both values.
     */
    public interface GPSListener {
        void callGPSCurrentPosition(String strStat, Double lat, Double lon);
    }
}
