package com.zenvira.library;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.Locale;

/**
 * Gets one location fix from the network and GPS providers, and resolves coordinates to an address
 * on a worker thread. All listener callbacks arrive through mUpdateHandler.
 */
public class LocationTracker implements LocationListener {

    public static final String TAG = "LocationTracker";

    /**
     * Minimum update time between location refresh updates, updates will occur no more often than this time
     */
    private static final long MIN_TIME_BW_UPDATES = 1000;

    /**
     * Minimum distance between updates
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 500; // 500 Meters

    /**
     * The context used to get access to geocoder and gps
     */
    private Context mContext = null;

    /**
     * The last address resolved from the last coordinates
     */
    private Address mAddress = null;

    /**
     * The last location received from the location manager
     */
    private Location mLocation = null;

    /**
     * The LocationManager used to query information about the user's current location
     */
    private LocationManager mLocationManager = null;

    /**
     * Posts listener notifications to the thread that created the tracker
     */
    private Handler mUpdateHandler = new Handler();

    /**
     * Provides a callback interface that allows the LocationTracker to send location update information back to the listener
     */
    private LocationUpdateListener mListener;

    /**
     * Must be constructed on a thread with a Looper, because mUpdateHandler binds to the
     * constructing thread. Listener callbacks run on that thread.
     */
    public LocationTracker(Context context) {
        // Store the context passed into the constructor and extract the LocationManager
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Sets the LocationUpdateListener, which will be notified of significant events throughout the update process
     * @param listener The LocationUpdatelistener that will receive the updates
     */
    public void setLocationUpdateListener(LocationUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Requests location updates from the enabled network and GPS providers
     */
    public void refreshLocation() {

        try {

            boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // If neither network or gps is available then we cannot do anything
            if (!isGPSEnabled && !isNetworkEnabled) {
                // This case is only logged; the listener gets no callback.
                Log.d(TAG, "Failed to refresh location, no network provider enabled.");
            } else {

                // Assume that we aren't going any where
                boolean started = false;

                // If network is enabled then request location updates using it
                if (isNetworkEnabled) {
                    // Both providers report to this one listener. Each reports at most once per
                    // 1000 ms and only after 500 m of movement.
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d(TAG, "Network requesting location updates");
                    started = true;
                }

                // If GPS is enabled then request location updates using it
                if (isGPSEnabled) {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d(TAG, "GPS requesting location updates");
                    started = true;
                }

                if (started) {
                    // Notify the listener that the process started
                    notifyListener("started");
                } else {
                    // Log it and notify the listener that the process failed to start
                    Log.d(TAG, "Failed to start location updates.");
                    notifyListener("failed");
                }

            }

        } catch (Exception e) {
            // Exceptions from the location manager, such as a missing location permission, are
            // only logged, and the listener is not told.
            Log.e(TAG, "Exception refreshing location: " + e.getMessage());
        }
    }

    /**
     * Clears mLocation and mAddress, so callbacks that are posted but not yet delivered see null
     * values.
     */
    public void cancelRefresh() {
        // Notify the listener that the refresh was cancelled
        notifyListener("cancelled");

        // Stop listening to the location updates from the location manager
        mLocationManager.removeUpdates(this);

        // Clear out any old location/address info from any previous calls
        mLocation = null;
        mAddress = null;
    }

    public void resolveLocation(final double latitude, final double longitude) {
        resolveLocation(latitude, longitude, true);
    }

    /**
     * Geocoding can block on network I/O, so each call runs on its own new thread, and the results
     * come back through the handler. The started notice is posted before the lookup begins.
     */
    public void resolveLocation(final double latitude, final double longitude, final boolean tryBackup) {
        // Let the listener know that location resolution has started
        Log.d(TAG, "Resolving location");
        notifyListener("started");

        // Spawn a new thread to resolve the address
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Attempt to resolve the address
                if (refreshAddress(latitude, longitude, tryBackup)) {
                    // Let the listener know that the location was resolved
                    notifyListener("resolved");
                } else {
                    // Let the listener know that the location was not resolved
                    notifyListener("failed");
                }
            }
        }).start();
    }

    /**
     * mAddress and mLocation are read when the post runs, not when it is queued. Reasons not
     * listed below are dropped.
     */
    private void notifyListener(final String reason) {
        // Don't try to notify when listener is null
        if (mListener == null) return;

        // Deliver the listener notification through the handler
        mUpdateHandler.post(new Runnable() {
            // mListener is checked again because it can be cleared between posting and delivery.
            @Override
            public void run() {
                // Don't notify if listener no longer exists
                if (mListener == null) return;

                if (reason.equalsIgnoreCase("failed")) {
                    mListener.onRefreshFailed();
                } else if (reason.equals("resolved")) {
                    mListener.onLocationResolved(mAddress);
                } else if (reason.equals("completed")) {
                    mListener.onRefreshCompleted(mLocation);
                } else if (reason.equalsIgnoreCase("started")) {
                    mListener.onRefreshStarted();
                } else if (reason.equalsIgnoreCase("cancelled")) {
                    mListener.onRefreshCancelled();
                }
            }
        });
    }

    private boolean trySystemRefresh(double latitude, double longitude) {
        // Check to see that geocoder is present first
        if (!Geocoder.isPresent()) {
            Log.e(TAG, "Failed to look up address for location: Geocoder is not present.");
            // Without a geocoder, mAddress keeps its previous value.
            return false;
        }

        try {
            // Use the system geocoder to resolve the address
            Log.d(TAG, "Attempting to resolve location with system Geocoder");
            final Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // An empty result still returns true, so refreshAddress skips the backup and listeners
            // get onLocationResolved(null).
            if (addresses.size() > 0) {
                mAddress = addresses.get(0);
            } else {
                mAddress = null;
            }

            return true;
        } catch (Exception e) {
            Log.d(TAG, "Failed to look up address using system geocoder: " + e.getMessage());
            mAddress = null;

            // The system geocoder failed to work
            return false;
        }
    }

    private boolean tryBackupRefresh(double latitude, double longitude) {
        // Use the backup geocoder to get the information
        try {
            Log.d(TAG, "Attempting to resolve location with backup Geocoder");
            List<Address> addresses = BackupGeocoder.getStringFromLocation(latitude, longitude);
            if (addresses.size() > 0) {
                mAddress = addresses.get(0);
            } else {
                mAddress = null;
            }

            return true;
        } catch (Exception e) {
            // On an exception, mAddress is left as it was.
            Log.e(TAG, "Failed to look up address using backup geocoder: " + e.getMessage());
        }

        return false;
    }

    /**
     * The backup runs only if the system geocoder is absent or threw, and only when useBackup is
     * set.
     */
    private boolean refreshAddress(double latitude, double longitude, boolean useBackup) {

        // Use the system geocoder first
        if (trySystemRefresh(latitude, longitude)) return true;

        // Use the backup geocoder if needed
        if (useBackup) {
            return tryBackupRefresh(latitude, longitude);
        }

        return false;
    }

    public interface LocationUpdateListener {
        /**
         * Called when the location refresh or resolution has started
         */
        public void onRefreshStarted();

        /**
         * Called when the location refresh or resolution has failed
         */
        public void onRefreshFailed();

        /**
         * Called when a sufficiently accurate location has been received
         */
        public void onRefreshCompleted(Location location);

        /**
         * Called when the location address has been resolved
         */
        public void onLocationResolved(Address address);

        /**
         * Called when a location update has been cancelled
         */
        public void onRefreshCancelled();

    }

    /**
     * Accepts the first fix accurate to within 1000 m, then removes updates for every provider, so
     * each refresh delivers one completed callback. Worse fixes are ignored and updates keep
     * coming.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Ignore really bad locations
        if (location.getAccuracy() <= 1000) {
            mLocation = location;
            notifyListener("completed");
            mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(TAG, "Status Changed. Provider=" +provider + " status=" + status + " extras=" + extras);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "Provider Enabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "Provider Disabled: " + provider);
        // Losing any one provider cancels the whole refresh, even if the other provider is still
        // enabled.
        cancelRefresh();
    }
}
