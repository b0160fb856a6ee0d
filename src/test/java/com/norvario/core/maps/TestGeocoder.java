package com.norvario.core.maps;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A geocoder that knows a few places: a reverse lookup answers the known address nearest to the
 * point, within 1 km (Robolectric's own geocoder answers only what is set on each instance).
 */
@Implements(Geocoder.class)
public class TestGeocoder {

    static final List<Address> PLACES = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address nearest = null;
        float best = 1000;
        float[] metres = new float[1];
        for (Address a : PLACES) {
            Location.distanceBetween(latitude, longitude, a.getLatitude(), a.getLongitude(), metres);
            if (metres[0] <= best) {
                best = metres[0];
                nearest = a;
            }
        }
        return nearest == null || maxResults < 1 ? Collections.emptyList() : Collections.singletonList(nearest);
    }
}
