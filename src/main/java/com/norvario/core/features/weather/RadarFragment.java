/*
 * Shows a weather radar image over an interactive map centered on a position passed in the
 * fragment arguments. A factory wraps the arguments in a Bundle, and after inflation the map loads
 * asynchronously. Once it is ready, the camera jumps to the given point, and every camera move
 * builds a new image URL from the visible bounds and loads it into the overlay ImageView with
 * Glide. The fragment forwards its lifecycle events to the MapView because a MapView needs them to
 * work.
 */
package com.norvario.core.features.weather;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.utility.OCVArgs;

public class RadarFragment extends OCVFragment {

    MapView mapView;
    ImageView radar;

    /**
     * Stores the OCVArgs under the "args" key, where the base class can read it back, and attaches
     * the activity before the fragment is shown.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs object){
        BaseFragment baseFragment = new RadarFragment();
        baseFragment.setCoordinatorAct(mAct);
        Bundle args = new Bundle();
        args.putSerializable("args", object);
        baseFragment.setArguments(args);

        return baseFragment;
    }

    @Override
    public void onViewInflated() {
        mapView = (MapView) findViewById(R.id.weather_radar_map);
        radar = (ImageView) findViewById(R.id.weather_radar_gif);

        // A MapView must get onCreate before getMapAsync. Passing null means no saved map state is
        // restored.
        mapView.onCreate(null);

        // The arguments must hold "lat" and "lon" as boxed doubles. A missing key unboxes null and
        // throws.
        double lat = (double) arguments.get("lat");
        double lon = (double) arguments.get("lon");

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap2) {
                boolean nightMode = (boolean) arguments.get("nightMode");
                if(nightMode){
                    googleMap2.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(
                                    mAct, R.raw.style_json));
                }

                // The my-location layer is turned on only when the permission coordinator reports
                // that fine location is granted.
                if(mAct.permissionCoordinator.requestPermissionWithForce(PermissionCoordinator.FINE_LOCATION)) {
                    googleMap2.setMyLocationEnabled(true);
                }

                // Each camera move requests a fresh radar image for the new visible region, so
                // panning or zooming keeps the overlay aligned with the map.
                googleMap2.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        Glide.with(mAct)
                                .load(getRadarUrl(googleMap2.getProjection().getVisibleRegion().latLngBounds))
                                .into(radar);
                    }
                });

                googleMap2.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 12));

                // Loads the first image right after the camera is placed at zoom 12, so an overlay
                // appears without waiting for a camera-move callback.
                Glide.with(mAct)
                        .load(getRadarUrl(googleMap2.getProjection().getVisibleRegion().latLngBounds))
                        .into(radar);
            }
        });
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.radar_frag;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is assigned only in onViewInflated, so lifecycle calls that come before
        // inflation are skipped.
        if(mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * The north-east corner supplies maxlat and maxlon, and the south-west corner supplies minlat
     * and minlon. The requested image size is a quarter of the map's pixel size, so a 1080x1920
     * map asks for a 270x480 image. That image is then scaled into the ImageView.
     */
    public String getRadarUrl(LatLngBounds bounds){
        String url = "http://radblast.wunderground.com/cgi-bin/radar/WUNIDS_composite?maxlat="+bounds.northeast.latitude+
                "&maxlon="+bounds.northeast.longitude+
                "&minlat="+bounds.southwest.latitude+
                "&minlon="+bounds.southwest.longitude+
                "&rainsnow=1&smooth=1&frame=0&num=10&alpha=0.5&delay=30&cors=1&theext=.gif&nodebug=1&png=0&min=1"+
                "&noclutter=1&radar_bitmap=1&noclutter_mask=1&brand=wundermap&reproj.automerc=1&width="+(mapView.getWidth()/4)+"&height="+(mapView.getHeight()/4)+
                "&timelabel=1&timelabel.x=10&timelabel.y=20";

        return url;
    }
}
