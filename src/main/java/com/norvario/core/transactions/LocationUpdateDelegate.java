package com.norvario.core.transactions;

/**
 * Receives location fixes from LocationCoordinator.
 */
public interface LocationUpdateDelegate {

    /**
     * Plain doubles rather than a Location, so the fix's accuracy and time are not passed on.
     */
    void onLocationChanged(double latitude, double longitude);

    /**
     * Called when no fix could be had because location services are off.
     */
    void onLocationNotFound();
}
