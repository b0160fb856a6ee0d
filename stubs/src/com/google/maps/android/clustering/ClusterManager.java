// Stand-in for com.google.maps.android:android-maps-utils: groups items that are close on screen and has the renderer draw them.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * cluster() groups, at the camera's current zoom, each item with the not yet grouped items within
 * 100dp of it (in a square around it), then hands the groups to the renderer. The manager is
 * meant to be the map's camera-idle, marker-click and info-window-click listener: it re-clusters
 * when the zoom has changed and passes taps on item markers to its listeners.
 */
public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    private static final int MAX_DISTANCE_DP = 100;

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final Context context;
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private Float clusteredZoom;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    /** Replaces the renderer, taking the old one's markers off the map, and clusters again. */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.onClustersChanged(Collections.<Cluster<T>>emptySet());
        this.renderer = renderer;
        cluster();
    }

    public synchronized boolean addItem(T item) {
        return items.add(item);
    }

    public synchronized void clearItems() {
        items.clear();
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
    }

    /**
     * Groups and renders on the calling thread before returning, whereas the library groups in a
     * background task and draws afterwards.
     */
    public void cluster() {
        float zoom = map.getCameraPosition().zoom;
        clusteredZoom = zoom;
        double pixelsPerUnit = 256.0 * density() * Math.pow(2, Math.floor(zoom));
        double maxDistance = MAX_DISTANCE_DP * density() / pixelsPerUnit;

        List<T> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(items);
        }
        boolean[] grouped = new boolean[snapshot.size()];
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (int i = 0; i < snapshot.size(); i++) {
            if (grouped[i]) continue;
            T seed = snapshot.get(i);
            double sx = worldX(seed.getPosition());
            double sy = worldY(seed.getPosition());
            List<T> members = new ArrayList<>();
            for (int j = i; j < snapshot.size(); j++) {
                if (grouped[j]) continue;
                LatLng p = snapshot.get(j).getPosition();
                // A point joins when it lies within 100dp of the seed on each axis, a square twice
                // as wide as the library's, and a grouped item stays with its first seed, whereas
                // the library moves it to a nearer later one.
                if (Math.abs(worldX(p) - sx) <= maxDistance && Math.abs(worldY(p) - sy) <= maxDistance) {
                    grouped[j] = true;
                    members.add(snapshot.get(j));
                }
            }
            clusters.add(new ItemCluster<>(seed.getPosition(), members));
        }
        renderer.onClustersChanged(clusters);
    }

    private float density() {
        return context.getResources().getDisplayMetrics().density;
    }

    private static double worldX(LatLng p) {
        return (p.longitude + 180.0) / 360.0;
    }

    private static double worldY(LatLng p) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, p.latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    @Override
    public void onCameraIdle() {
        if (clusteredZoom == null || clusteredZoom != map.getCameraPosition().zoom) cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Taps on cluster markers reach no listener and are not consumed, since this stub has no
        // cluster click listener as the library does.
        T item = renderer.getClusterItem(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null && itemInfoWindowClickListener != null) itemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
    }

    private static final class ItemCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> members;

        ItemCluster(LatLng position, List<T> members) {
            this.position = position;
            this.members = Collections.unmodifiableList(members);
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return members;
        }

        @Override
        public int getSize() {
            return members.size();
        }
    }
}
