// Stand-in for com.google.android.gms:play-services-maps: the area a map shows, worked out from its camera and view size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** A snapshot: it does not follow later camera moves. The map is flat (no tilt or bearing). */
public final class Projection {

    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int width, int height, float density) {
        double scale = Mercator.scale(camera.zoom, density);
        double halfWidth = width / 2.0 / scale;
        double halfHeight = height / 2.0 / scale;
        double cx = Mercator.x(camera.target.longitude);
        double cy = Mercator.y(camera.target.latitude);

        double north = Mercator.latitude(cy - halfHeight);
        double south = Mercator.latitude(cy + halfHeight);
        double west;
        double east;
        if (halfWidth * 2 >= 1.0) {
            west = -180.0;
            east = 179.999999;
        } else {
            west = Mercator.longitude(cx - halfWidth);
            east = Mercator.longitude(cx + halfWidth);
        }
        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        visibleRegion = new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /**
     * Unlike Google Maps, there is no fromScreenLocation or toScreenLocation here.
     */
    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
