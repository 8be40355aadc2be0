/*
 * Static wrapper around the platform LocationManager. init_location must run first to fetch the
 * manager and build the listener. start_update_location then registers that listener with both the
 * GPS and network providers, and stop_update_location removes it. The coordinate getters read only
 * cached last-known fixes, preferring GPS over network. The listener's callbacks are all empty, so
 * registering only keeps the providers producing fixes.
 */
package com.netease.doctor.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.netease.doctor2.DoctorTheGame;

public class LocationHelper {

    /**
     * Guards Looper.prepare so it runs at most once, since preparing a thread that already has a
     * looper throws.
     */
    private static boolean isPrepare = false;
    private static LocationManager manager;
    private static MyLocationListener loc_listener;

    public static void init_location() {
        manager = (LocationManager) DoctorTheGame.getApp().getSystemService(Context.LOCATION_SERVICE);
        // MyLocationListener is an inner class, so it needs an enclosing LocationHelper instance;
        // one is created here only for that.
        loc_listener = new LocationHelper().new MyLocationListener();
    }

    /**
     * Returns false without registering when the permission or provider check fails. Otherwise it
     * asks both providers for updates at most every 600000 ms (10 minutes) and 500 metres.
     */
    public static boolean start_update_location() {
        if (!is_gps_open())
            return false;

        if (isPrepare == false) {
            // requestLocationUpdates without a Looper argument needs the calling thread to have
            // one, hence the prepare before registering.
            Looper.prepare();
            isPrepare = true;
        }

        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000, 500, loc_listener);
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000, 500, loc_listener);

        return true;
    }

    public static void stop_update_location() {
        manager.removeUpdates(loc_listener);
    }

    /**
     * Falls back from the GPS fix to the network fix and returns 0 when neither provider has a
     * cached location, so 0 also means unknown.
     */
    public static double get_current_longitude() {
        Location loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (loc != null) {
            return loc.getLongitude();
        } else {
            loc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc != null) {
                return loc.getLongitude();
            } else {
                return 0;
            }
        }
    }

    /**
     * Mirrors the longitude getter with its own lookup, so it also returns 0 when no fix is
     * cached.
     */
    public static double get_current_latitude() {
        Location loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (loc != null) {
            return loc.getLatitude();
        } else {
            loc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc != null) {
                return loc.getLatitude();
            } else {
                return 0;
            }
        }
    }

    /**
     * True only when ACCESS_FINE_LOCATION is granted to this package and the GPS or network
     * provider is enabled. It reads manager, so init_location must have run.
     */
    public static boolean is_gps_open() {
        boolean flag = false;
        String packageName = DoctorTheGame.getApp().getPackageName();
        PackageManager pm = DoctorTheGame.getApp().getPackageManager();
        if (pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED) {
            flag = true;
        }

        if (flag
                && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return true;
        } else {
            return false;
        }
    }

    private class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    }
}
