/*
 * Obtains one location fix for a caller. requestLocation registers listeners on the enabled GPS
 * and network providers and arms a 20-second timeout on the main looper. Whichever listener gets a
 * fix first reports it, removes both listeners and cancels the timeout. If no fix arrives in time,
 * the timeout task removes the listeners and reports the newer of the providers' last known
 * locations, or null. The provider flags, location manager, callback and pending timeout are
 * shared fields, so each request overwrites the previous callback.
 */
package app.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

import moo.locker.util.DeviceInfo;
import torvito.core.Logger;

public class LocationHelper {
    private Timer timeoutTimer;
    private LocationManager locationManager;
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    /**
     * Main-looper handler that runs the timeout task; a listener removes the task from here once a
     * fix arrives.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LocationTimeoutTask timeoutTask;
    /**
     * Receiver for the current request; each requestLocation call replaces it, so only the latest
     * caller is notified.
     */
    private LocationCallback callback;

    public interface LocationCallback {
        void onLocationFound(Location location);
    }

    /**
     * Returns false without registering anything when location permission is missing, and true
     * otherwise. True does not mean a provider is enabled: with both disabled no listener is
     * registered, and after 20 seconds the timeout reports null.
     */
    public boolean requestLocation(Context context, LocationCallback callback) {
        this.callback = callback;
        // The manager is looked up once and reused across requests.
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            // If the check throws, the flag keeps its earlier value, which is false on the first
            // request.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // start listeners only when location permission is granted
        if (!DeviceInfo.checkLocationPermission()) {
            Logger.log("mGpsEnabled:" + gpsEnabled + ", mNetworkEnabled:" + networkEnabled +
                    ", checkLocationPermission:" + DeviceInfo.checkLocationPermission());
            return false;
        }

        if (gpsEnabled) {
            // Zero minimum time and distance ask for every update; the first one ends the request.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
        }

        if (networkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
        }

        timeoutTask = new LocationTimeoutTask();
        // After 20000 ms, LocationTimeoutTask falls back to last known locations if neither
        // listener has reported.
        handler.postDelayed(timeoutTask, 20000L);

        return true;
    }

    LocationListener networkListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (timeoutTimer != null) timeoutTimer.cancel();
            // If permission has been revoked, the fix is ignored and both the listener and the
            // timeout stay in place, so the timeout may still report.
            if (DeviceInfo.checkLocationPermission()) {
                callback.onLocationFound(location);
                // Removing both listeners and the queued timeout makes this the only report for
                // the request.
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(gpsListener);
                if (timeoutTask != null) {
                    handler.removeCallbacks(timeoutTask);
                    timeoutTask = null;
                }
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    LocationListener gpsListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (timeoutTimer != null) timeoutTimer.cancel();
            if (DeviceInfo.checkLocationPermission()) {
                callback.onLocationFound(location);
                // Same teardown as the network listener, with the other provider's listener
                // removed too.
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(networkListener);
                if (timeoutTask != null) {
                    handler.removeCallbacks(timeoutTask);
                    timeoutTask = null;
                }
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Posted to the handler as a plain Runnable. It only reads providers that were enabled when
     * the request started.
     */
    class LocationTimeoutTask extends TimerTask {
        @Override
        public void run() {
            Logger.log("20 secs timeout for GPS. GetLastLocation is executed.");
            // Without permission it returns without calling back, so the caller gets no result for
            // this request.
            if (!DeviceInfo.checkLocationPermission()) {
                return;
            }

            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);

            Location gpsLocation = null, networkLocation = null;
            if (gpsEnabled)
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // last location from cell-id and wifi
            if (networkEnabled)
                networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (gpsLocation != null && networkLocation != null) {
                //both are not null
                //send the newer location
                if (gpsLocation.getTime() > networkLocation.getTime()) {
                    callback.onLocationFound(gpsLocation);
                } else {
                    callback.onLocationFound(networkLocation);
                }

                return;
            } else if (gpsLocation != null) {
                // gps available
                callback.onLocationFound(gpsLocation);

                return;
            } else if (networkLocation != null) {
                // wifi or cell-id available
                callback.onLocationFound(networkLocation);

                return;
            } else {
                // both are null
                callback.onLocationFound(null);
                return;
            }
        }
    }

}
