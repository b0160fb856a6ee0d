// Stand-in for com.google.maps.android:android-maps-utils: draws each cluster as one numbered marker, or its items as their own markers.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses adjust the markers through onBeforeClusterItemRendered (position already set) and
 * decide through shouldRenderAsCluster; groups of 4 or more are clusters by default. Rendering is
 * immediate: each call replaces all of this renderer's markers.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {

    private static final int MIN_CLUSTER_SIZE = 4;

    private final Context context;
    private final GoogleMap map;
    private final Map<Marker, T> itemsByMarker = new HashMap<>();
    private final Map<Marker, Cluster<T>> clustersByMarker = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.context = context;
        this.map = map;
    }

    /** Takes this renderer's markers off the map and adds markers for the given clusters. */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        for (Marker marker : itemsByMarker.keySet()) marker.remove();
        for (Marker marker : clustersByMarker.keySet()) marker.remove();
        itemsByMarker.clear();
        clustersByMarker.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                clustersByMarker.put(map.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    itemsByMarker.put(map.addMarker(options), item);
                }
            }
        }
    }

    /** The item a marker of this renderer shows, or null for a cluster marker or a foreign one. */
    public T getClusterItem(Marker marker) {
        return itemsByMarker.get(marker);
    }

    /** The cluster a marker of this renderer shows, or null. */
    public Cluster<T> getCluster(Marker marker) {
        return clustersByMarker.get(marker);
    }

    /** Gives the marker the item's title and snippet. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        if (item.getTitle() != null) markerOptions.title(item.getTitle());
        if (item.getSnippet() != null) markerOptions.snippet(item.getSnippet());
    }

    /** Draws the cluster as a disc in getColor(size) with the number of items on it. */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.round(40 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
        disc.setColor(getColor(cluster.getSize()));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, disc);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * density);
        // This draws the exact count, where the library shows bucketed text such as "10+" from 10
        // items on.
        canvas.drawText(String.valueOf(cluster.getSize()), size / 2f, size / 2f - (text.descent() + text.ascent()) / 2f, text);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    /** Blue for small clusters, shading to red as they reach 300 items. */
    protected int getColor(int clusterSize) {
        float share = Math.min(clusterSize, 300) / 300f;
        // The hue falls linearly here, while the library's falls with the square of (300 − size).
        return Color.HSVToColor(new float[]{220f * (1f - share), 1f, 0.6f});
    }
}
