// Stand-in for com.google.android.gms:play-services-maps: a marker placed on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

/** Made by GoogleMap.addMarker; remove() takes it off that map. */
public final class Marker {

    /**
     * Fixed at creation; Google Maps' Marker also has setters such as setPosition and setTitle.
     */
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final Runnable onRemove;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, Runnable onRemove) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The marker's image, or null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Only a marker with a title has an info window. */
    public void showInfoWindow() {
        infoWindowShown = title != null;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        onRemove.run();
    }
}
