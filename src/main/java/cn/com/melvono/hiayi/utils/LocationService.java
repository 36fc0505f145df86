/*
 * Feeds device coordinates into the location object shared through MyApplication. On each start it
 * asks the system for every enabled provider, sends that provider's last known fix through
 * onLocationChanged at once, then registers for live updates that take the same path. Each fix
 * overwrites longitude and latitude in place. onDestroy unregisters the listener.
 */
package cn.com.melvono.hiayi.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import cn.com.melvono.hiayi.MyApplication;

/** Keeps MyApplication's location up to date from the system location providers. */
public class LocationService extends Service implements LocationListener {

    /**
     * Assigned on each start and stays null if the service is destroyed before any start, which
     * onDestroy checks for.
     */
    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // The argument true limits this to enabled providers. A missing location permission
            // throws SecurityException, which is caught below and ends the loop.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
                // At most one callback per 60,000 ms and per 100 metres of movement, for each
                // provider.
                locationManager.requestLocationUpdates(provider, 60 * 1000L, 100f, this);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Tells the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        cn.com.melvono.hiayi.vo.Location myLocation = MyApplication.getInstance().getMyLocation();
        myLocation.setmLongitude(location.getLongitude());
        myLocation.setmLatitude(location.getLatitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
