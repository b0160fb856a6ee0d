/*
 * Sets up the Google map once it is ready. It applies the night style when nightMode is on and
 * enables the my-location layer if the location permission check passes. It then registers
 * CameraMoveListener, zooms to 12 around the current view and loads the first radar image, which
 * later camera moves refresh.
 */
package com.norvario.core.features.map_2

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MapStyleOptions
import com.norvario.core.R
import com.norvario.core.base.coordinators.PermissionCoordinator

class MapReadyCallback(val fragment: MapViewFragment2) : OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap?) {
        if (fragment.nightMode){
            googleMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(fragment.mAct, R.raw.style_json))
        }

        // The my-location layer is enabled only when requestPermissionWithForce returns true.
        if (fragment.mAct.permissionCoordinator.requestPermissionWithForce(PermissionCoordinator.FINE_LOCATION)) {
            googleMap!!.isMyLocationEnabled = true
        }
        val zoomLevel = 12.0f
        val it = googleMap!!.projection.visibleRegion.latLngBounds
        CameraUpdateFactory.newLatLngZoom(it.center, zoomLevel)
        googleMap.setOnCameraMoveListener(CameraMoveListener(this, googleMap))
        val location = googleMap.projection.visibleRegion.latLngBounds
        // Moving to the visible region's own center keeps the map position and changes only the
        // zoom, which becomes 12.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location.center, zoomLevel))

        Glide.with(fragment.mAct)
                .load(fragment.getRadarUrl(googleMap.projection.visibleRegion.latLngBounds))
                .into(fragment.radar!!)
    }
}
