/*
 * Delivers the device's latitude and longitude to registered LocationUpdateDelegates. Fixes come
 * from two sources: the fused provider's last location, requested on start and resume through
 * askForLocation, and LocationManager updates from each enabled provider. The provider listeners
 * are registered once per provider name and removed in onDestroy. Last-known fixes are cached in
 * lat/lon, and addLocationDelegate answers from that cache when it holds a fix. Changes to the
 * delegate set go through a Handler and wait while the set is being iterated. onCreate must run
 * before getLastLocation, since it creates the fused client.
 */
package com.norvario.core.base.coordinators;

import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnSuccessListener;
import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.LocationUpdateDelegate;
import com.norvario.core.transactions.MainLifecycleDelegate;
import com.norvario.core.utility.OCVSnackbarPackage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LocationCoordinator extends Coordinator implements MainLifecycleDelegate {

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * asked is true from a fused request until its success callback, so askForLocation does not
     * start a second request. Once error is set by the settings prompt, neither the snackbar nor
     * the prompt appears again for this object.
     */
    private boolean asked = false, error = false;
    private Set<LocationUpdateDelegate> updates;
    /**
     * 0 in both fields means no fix has been cached; see hasSavedLocation.
     */
    private double lat = 0, lon = 0;
    private LocationManager manager;
    /**
     * One LocationListener per provider name, so repeated getLocation calls do not register a
     * provider twice.
     */
    private final Map<String, LocationListener> listeners = new HashMap<>();
    /**
     * Set while a loop walks updates; the deferred add and remove runnables wait until it is
     * false.
     */
    private volatile boolean iterating;

    public LocationCoordinator(CoordinatorActivity act){
        super(act);
        iterating = false;
        manager = (LocationManager) mAct.getSystemService(Context.LOCATION_SERVICE);
        updates = new HashSet<>();
    }

    /**
     * Runs only when the permission check returns true. For each enabled provider it posts work to
     * the UI thread, which gives requestLocationUpdates the Looper it needs on the calling thread.
     * That work registers a listener if none exists, with updates at most every 1000 ms and any
     * distance. It then sends that provider's last known fix to every delegate, so one call can
     * deliver one callback per provider.
     */
    public void getLocation(){
        if(mAct.permissionCoordinator.requestLocationPermissions()){
            for(final String provider : manager.getProviders(true)) {
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!listeners.containsKey(provider)) {
                        LocationListener listener = new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                // Live updates go to every delegate but do not change the cached
                                // lat/lon; only the last-known fixes below refresh it.
                                if(location != null){
                                    iterating = true;
                                    for(LocationUpdateDelegate delegate : updates){
                                        delegate.onLocationChanged(location.getLatitude(), location.getLongitude());
                                    }
                                    iterating = false;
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
                        };
                            listeners.put(provider, listener);
                            manager.requestLocationUpdates(provider, 1000, 0, listener);
                        }
                        Location location = manager.getLastKnownLocation(provider);
                        if(location != null) {
                            iterating = true;
                            for(LocationUpdateDelegate delegate : updates){
                                delegate.onLocationChanged(location.getLatitude(), location.getLongitude());
                            }
                            lat = location.getLatitude();
                            lon = location.getLongitude();
                        }
                        // Cleared even when there was no last known fix, so a null location never
                        // leaves deferred add/remove waiting.
                        iterating = false;
                    }
                });
            }
        }
    }

    /**
     * On success, each delegate gets the fix, which is also cached. If there is no fix and GPS is
     * off, the user sees the settings snackbar and each delegate gets onLocationNotFound. If there
     * is no fix and GPS is on, getLocation starts provider updates. Any exception while delivering
     * is logged and ends the loop, so later delegates are skipped.
     */
    public void getLastLocation() {
        if(mAct.permissionCoordinator.requestLocationPermissions()) {
            asked = true;
            mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    asked = false;
                    try {
                        for(LocationUpdateDelegate delegate : updates) {
                            if (delegate != null) {
                                if (location != null) {
                                    delegate.onLocationChanged(location.getLatitude(), location.getLongitude());
                                    lat = location.getLatitude();
                                    lon = location.getLongitude();
                                } else {
                                    if (!locationEnabled()) {
                                        locationNotEnabled();
                                        delegate.onLocationNotFound();
                                    } else {
                                        getLocation();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        OCVLog.d("OCV - Error", e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Only the GPS provider counts; a device with only network location enabled reports false
     * here.
     */
    public boolean locationEnabled(){
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Shown only until the prompt has run once; the TURN ON action opens promptForLocationService.
     */
    public void locationNotEnabled(){
        if(!error) {
            mAct.displaySnackbar("Can't access your current location.", new OCVSnackbarPackage("TURN ON", new Delegate() {
                @Override
                public void execute() {
                    mAct.locationCoordinator.promptForLocationService();
                }
            }));
        }
    }
    
    /**
     * With a cached fix the delegate gets one immediate callback and is not added to updates;
     * without one it is registered for later fixes. Either way getLocation starts or refreshes the
     * provider listeners.
     */
    public void addLocationDelegate(final LocationUpdateDelegate delegate){
        if(hasSavedLocation()) {
            delegate.onLocationChanged(lat, lon);
        } else {
            addLocationUpdateDelegate(delegate);
        }
        getLocation();
    }

    /*
     *  Adds the delegate later on the handler, waiting while the updates set is being iterated
     *  @return whether the delegate was not yet registered when called
     */

    public boolean addLocationUpdateDelegate(final LocationUpdateDelegate delegate){
        // Example: called during iteration, the first try runs after 100 ms and then retries every
        // 200 ms until iterating is false. The Handler uses the caller's Looper.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //If the hashSet isn't in the middle of iterating
                if(!iterating) {
                    updates.add(delegate);
                } else {
                    handler.postDelayed(this, 200);
                }
            }
        }, 100);

        // Evaluated before the delayed add runs.
        return !updates.contains(delegate);
    }

    /**
     * Both onStart and onResume call this, and asked stops the second call from starting another
     * fused request while the first is pending.
     */
    public void askForLocation(){
        if(!asked && mAct.permissionCoordinator.requestLocationPermissions()) {
            getLastLocation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fused client exists only after this runs; getLastLocation relies on it.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mAct);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {
        askForLocation();
    }

    @Override
    public void onResume() {
        askForLocation();
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onDestroy() {
        // Unregisters every provider listener; clearing the map lets a later getLocation register
        // them again.
        for(LocationListener listener : listeners.values()) {
            manager.removeUpdates(listener);
        }
        listeners.clear();
    }

    /**
     * Sets error first, so this runs at most once. It asks Play services to check the settings for
     * a high-accuracy request with a 10 s interval and a 5 s fastest interval; setAlwaysShow makes
     * the settings dialog always appear. When the check needs a resolution, the system dialog
     * starts and its result returns to the activity under RESOLUTION_REQUEST.
     */
    private void promptForLocationService(){
        if(!error) {
            error = true;
            GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(mAct)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();

            final LocationRequest mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10000).setFastestInterval(5000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                    mGoogleApiClient,
                    builder.build()
            );
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                    Status status = locationSettingsResult.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            Log.i("OCV - Information", "All location settings are satisfied.");
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Log.i("OCV - Information", "Location settings are not satisfied. Show the user a dialog to " +
                                    "upgrade location settings ");

                            try {
                                status.startResolutionForResult(mAct, CoordinatorActivity.RESOLUTION_REQUEST);
                            } catch (IntentSender.SendIntentException e) {
                                Log.i("OCV - Information", "PendingIntent unable to execute request.");
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.i("OCV - Information", "Location settings are inadequate, and cannot be " +
                                    "fixed here. Dialog not created.");
                            break;
                    }
                }
            });
        }
    }

    /**
     * The first try runs after 200 ms and then retries every 200 ms while iterating is set, so a
     * delegate can still get callbacks until the removal runs.
     */
    public void removeDelegate(final LocationUpdateDelegate delegate) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //If the hashset isn't iterating
                if(!iterating) {
                    updates.remove(delegate);
                } else {
                    handler.postDelayed(this, 200);
                }
            }
        }, 200);
    }

    /**
     * Both coordinates must be nonzero: a fix of latitude 0.0 and longitude 10.0 counts as no
     * saved location.
     */
    public boolean hasSavedLocation() {
        return (lat != 0 && lon != 0);
    }

    /**
     * Returns (0, 0) when nothing has been cached; check hasSavedLocation first.
     */
    public Pair<Double,Double> getLatLon() {
        return new Pair<>(lat, lon);
    }
}
