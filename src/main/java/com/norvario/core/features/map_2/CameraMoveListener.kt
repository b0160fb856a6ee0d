package com.norvario.core.features.map_2

import com.bumptech.glide.Glide
import com.google.android.gms.maps.GoogleMap

/**
 * On every camera move, Glide reloads the radar image into the radar view from a URL built for the
 * currently visible bounds.
 */
class CameraMoveListener(private val parent: MapReadyCallback, private val googleMap: GoogleMap) : GoogleMap.OnCameraMoveListener {

    override fun onCameraMove() {
        Glide.with(parent.fragment.mAct).load(parent.fragment.getRadarUrl(googleMap.projection.visibleRegion.latLngBounds)).into(parent.fragment.radar!!)
    }

}
