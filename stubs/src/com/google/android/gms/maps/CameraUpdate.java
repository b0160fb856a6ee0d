// Stand-in for com.google.android.gms:play-services-maps: a camera move, applied by GoogleMap.moveCamera or animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this move, for a map view of the given size in pixels. */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom == null ? current.zoom : Mercator.clampZoom(zoom));
        }
        double west = Mercator.x(bounds.southwest.longitude);
        double spanX = ((Mercator.x(bounds.northeast.longitude) - west) % 1.0 + 1.0) % 1.0;
        double top = Mercator.y(bounds.northeast.latitude);
        double bottom = Mercator.y(bounds.southwest.latitude);
        double spanY = bottom - top;

        // A view not yet laid out, with width or height 0, still gets a zoom here because of the
        // 1-pixel floor, whereas the Maps SDK throws IllegalStateException for a bounds move made
        // before layout.
        double availableWidth = Math.max(1, width - 2 * padding);
        double availableHeight = Math.max(1, height - 2 * padding);
        double base = Mercator.scale(0, density);
        double zoomX = spanX <= 0 ? Double.POSITIVE_INFINITY : log2(availableWidth / (base * spanX));
        double zoomY = spanY <= 0 ? Double.POSITIVE_INFINITY : log2(availableHeight / (base * spanY));
        float fitted = Mercator.clampZoom(Math.min(zoomX, zoomY));

        LatLng center = new LatLng(Mercator.latitude((top + bottom) / 2), Mercator.longitude(west + spanX / 2));
        return new CameraPosition(center, fitted);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
