/*
 * Feeds device locations to a Google Maps layer as a LocationSource. activate registers with every
 * enabled provider that matches a coarse-accuracy criteria, and pushes each provider's last known
 * fix through onLocationChanged. It then forwards only the fixes that isBetterLocation prefers
 * over lastLocation. A check posted 3 seconds after activation calls the failure listener if no
 * fix has been accepted by then, and accepting a fix or calling deactivate cancels that check.
 */
package com.dordavik.gynbus.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.LocationSource;

import java.util.List;

public class ULocationManager implements LocationListener, LocationSource {

    private static final String LOG_TAG = ULocationManager.class.getSimpleName();
    /**
     * Age window of 120000 ms, compared against differences between Location.getTime() values in
     * isBetterLocation.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    private LocationManager locationManager;
    private Criteria criteria;
    private State currentState;
    private OnLocationChangedListener onLocationChangedListener;
    private OnLocationFailedListener onLocationFailedListener;
    private Location lastLocation = null;
    private Context mContext;
    /**
     * Minimum movement in metres before a provider sends a new update.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 50;
    /**
     * Minimum interval of 2000 ms between provider updates.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 2;
    /**
     * Bound to the looper of the thread that constructs this object, and holds only the delayed
     * failure check, so removeCallbacksAndMessages(null) clears it.
     */
    final Handler mHandler = new Handler();


    enum State {
        ACTIVE, INACTIVE
    }


    public void setOnLocationFailedListener(OnLocationFailedListener onLocationFailedListener) {
        this.onLocationFailedListener = onLocationFailedListener;
    }


    public interface OnLocationFailedListener {
        void onLocationFailed();
    }


    public ULocationManager(Context context) {
        currentState = State.INACTIVE;
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Stored first, because the loop below calls onLocationChanged, which forwards accepted
        // fixes to this listener.
        this.onLocationChangedListener = onLocationChangedListener;


        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            List<String> providers = locationManager.getProviders(criteria, true);
            if (providers.size() > 0) {
                for (String provider : providers) {
                    Log.d(LOG_TAG, "LocationProvider: " + provider);
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    // A provider with no cached fix returns null here, and onLocationChanged
                    // ignores it.
                    this.onLocationChanged(locationManager.getLastKnownLocation(provider));
                }
                this.currentState = State.ACTIVE;
            } else {
                this.currentState = State.INACTIVE;
            }
        }

        // Report a failure if no location has arrived after the delay
        mHandler.postDelayed(new Runnable() {
            public void run() {

                // A fix accepted in the loop above came before this task was posted and so did not
                // cancel it; this null check is what stops a false failure report.
                if (lastLocation == null) {

                    if (onLocationFailedListener != null) {
                        onLocationFailedListener.onLocationFailed();

                    }
                }
            }
        }, 3000);

    }

    /**
     * Re-registers with the stored listener only when not already active, and does nothing if
     * activate(listener) was never called.
     */
    public void activate() {
        if (currentState != State.ACTIVE) {
            if (onLocationChangedListener != null) {
                activate(onLocationChangedListener);
            }
        }
    }


    @Override
    public void deactivate() {
        locationManager.removeUpdates(this);
        // Also drops a pending failure check, so no failure is reported after deactivation.
        mHandler.removeCallbacksAndMessages(null);

        this.currentState = State.INACTIVE;
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        if (newLocation != null) {

            if (isBetterLocation(newLocation, this.lastLocation)) {
                this.lastLocation = newLocation;
                this.onLocationChangedListener.onLocationChanged(newLocation);
                mHandler.removeCallbacksAndMessages(null);
            }

        }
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

    /**
     * Decides whether location should replace currentLocation: a gap of more than two minutes
     * decides on its own, otherwise accuracy, recency and provider are weighed.
     */
    private boolean isBetterLocation(Location location, Location currentLocation) {
        if (currentLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - currentLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius in metres, so a larger value is worse; the cast truncates, so a
        // difference of 0.7 m counts as equal.
        int accuracyDelta = (int) (location.getAccuracy() - currentLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = TextUtils.equals(location.getProvider(), currentLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }
}
