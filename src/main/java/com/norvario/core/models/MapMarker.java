package com.norvario.core.models;

import android.text.Html;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.Vector;

/**
 * Base of every marker shown by the map feature. It keeps the coordinates as plain doubles (LatLng
 * is not Serializable, so the position is built on request) and the marker's image URLs.
 * Subclasses give the title, the HTML snippet, the pin colour and the text that search matches.
 */
public abstract class MapMarker implements ClusterItem, Serializable {
    private final String id;
    private double lat;
    private double lon;
    /**
     * Starts empty rather than null, so subclasses can add to it at once; setImageUrls can still
     * replace it with any vector, null included.
     */
    private Vector<String> imageUrls = new Vector<>();

    public MapMarker(String id, double lat, double lon) {
        this.id = id;
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * Returns the live vector, not a copy: changes through it alter this marker, and
     * SexOffender.setImageUrl relies on that.
     */
    public Vector<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(Vector<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public LatLng getPosition() {
        // A new LatLng on every call, so setLat and setLon take effect on the next request.
        return new LatLng(lat, lon);
    }

    /**
     * The pretty-print snippet as plain text, for info windows and the search result list.
     */
    @Override
    public String getSnippet() {
        String html = getPrettyPrintSnippet();
        // Html.fromHtml turns tags into text and decodes entities; trim drops the newline that a
        // final line-break tag leaves behind.
        return html == null ? null : Html.fromHtml(html).toString().trim();
    }

    /**
     * HTML fragment describing the marker, shown in the list and the detail screen.
     */
    public abstract String getPrettyPrintSnippet();

    /**
     * Pin colour name ("red", "blue", ...), or null when the marker has none.
     */
    public abstract String getColor();

    /**
     * Text that the map search filters on; null means the marker always matches.
     */
    public abstract String getSearchFields();
}
