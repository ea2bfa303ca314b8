/*
 * Finds a location provider, reports a cached fix at once, then subscribes for updates and passes
 * each position to a LocationCallback. requestLocation first asks for the best enabled provider
 * under fine-accuracy criteria. If that provider is enabled and has a cached fix it is kept;
 * otherwise the code falls back to a coarse-accuracy provider. The shared listener reports new
 * fixes as "success" with coordinates, and provider changes as "disable" or "enable" with zeros.
 * setCallback must come before requestLocation or the first reports are lost, and stopTracking
 * detaches the same listener.
 */
package app.mink;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.view.PageWebView;

import com.minkcomm.CMinkLogMan;

/**
 * GPS 현재 위치 값을 00 프로그램에 전달하는 역할
 */
public class LocationTracker {

    /**
     * Used for each system service lookup, in both requestLocation and stopTracking.
     */
    Context context;

    public LocationTracker(Context context) {
        this.context = context;
    }


    LocationManager locationManager = null;

    public void requestLocation() {

        locationManager = null;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if(locationManager == null) return;

        // 최대한 정밀한 위치 정보 리퀘스트 하자.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        // Passing true limits the choice to enabled providers, so null means none is on and the
        // caller gets "fail" with 0.0, 0.0.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider == null) {
            CMinkLogMan.WriteT("GPS 를 사용불가 ");
            if (callback != null) {
                callback.callGPSCurrentPosition("fail", 0.0, 0.0);
            }
            return;
        }
        Location lastLoc = locationManager.getLastKnownLocation(provider);


        // The fine branch runs when the chosen provider is enabled and holds a cached fix; every
        // other case goes to the coarse path below.
        if (locationManager.isProviderEnabled(provider)
                && locationManager.getLastKnownLocation(provider) != null) {

            // This check is separate from the chosen provider: with GPS off but another provider
            // chosen, the callback gets "fail" and then still "success" from the cached fix below.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                CMinkLogMan.WriteT("GPS 를 사용불가 ");
                if (callback != null) {
                    callback.callGPSCurrentPosition("fail", 0.0, 0.0);
                }
            }
            CMinkLogMan.WriteT("GPS 를 사용 가능 ");

            updatePosition(lastLoc);
            // Updates come no more often than every 1000 ms, and only after a move of at least 10
            // metres.
            locationManager.requestLocationUpdates(provider, 1000, 10, listener);

        } else {

            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                CMinkLogMan.WriteT("네트워크  사용불가 ");
            }

            // Reusing the same criteria with coarse accuracy lets a network-based provider be
            // chosen.
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            provider = locationManager.getBestProvider(criteria, true);
            lastLoc = locationManager.getLastKnownLocation(provider);

            if (lastLoc != null) {
                updatePosition(lastLoc);
                // The coarse path uses a 1 metre minimum distance, so small moves are reported
                // too.
                locationManager.requestLocationUpdates(provider, 1000, 1, listener);
            } else {
                // With no cached fix, updates are requested first and the cache is checked again;
                // if it is still empty, the first position arrives through the listener.
                locationManager.requestLocationUpdates(provider, 1000, 1, listener);
                lastLoc = locationManager.getLastKnownLocation(provider);

                if (lastLoc != null) {
                    updatePosition(lastLoc);
                }
            }
            CMinkLogMan.WriteT("네트워크 를 사용한다 ");

        }

    }


    // Define a Interface of listener
	public interface LocationCallback {
        public void callGPSCurrentPosition(String coor, Double lat, Double lon);
    }

    /**
     * Null until setCallback is called; every report is skipped while it is null.
     */
    private LocationCallback callback;
    public void setCallback(LocationCallback l) {
        this.callback = l;
    }

    LocationListener listener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            updatePosition(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            CMinkLogMan.WriteT("GPS 사용이 Disabled 되었습니다 ");
            if (callback != null) {
                callback.callGPSCurrentPosition("disable", 0.0, 0.0);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            CMinkLogMan.WriteT("GPS 사용이 Enabled 되었습니다 ");
            if (callback != null) {
                callback.callGPSCurrentPosition("enable", 0.0, 0.0);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status values are compared with GpsStatus event codes only for logging; unmatched
            // values are ignored and nothing reaches the callback.
            switch (status) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    CMinkLogMan.WriteT("LocationListener GpsStatus.....................GPS_EVENT_FIRST_FIX : " + provider);
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    CMinkLogMan.WriteT("LocationListener GpsStatus.....................GPS_EVENT_STARTED : " + provider);
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    CMinkLogMan.WriteT("LocationListener GpsStatus.....................GPS_EVENT_STOPPED : " + provider);
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    CMinkLogMan.WriteT("LocationListener GpsStatus.....................GPS_EVENT_SATELLITE_STATUS : " + provider);
                    break;
            }

        }
    };

    PageWebView overlay = null;

    /**
     * Latitude and longitude are boxed to Double to match the callback signature.
     */
    private void updatePosition(Location location) {
        Double lat = location.getLatitude();
        Double lon = location.getLongitude();
        CMinkLogMan.WriteT("GPS 정보 업데이트 ::  x :: " + lat + "  y::" + lon);

        // 00 프로그램에 전달...
        if (callback != null) {
            callback.callGPSCurrentPosition("success", lat, lon);
        }
    }

    /**
     * The manager is looked up afresh, so this also runs when requestLocation never did; removing
     * the one shared listener stops both fine and coarse updates.
     */
    public void stopTracking() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(listener);
    }
}
