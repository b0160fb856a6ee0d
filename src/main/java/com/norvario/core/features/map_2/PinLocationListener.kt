package com.norvario.core.features.map_2

import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.norvario.core.dialog.OCVDialog

/**
 * Places a user pin at the device's location and moves the map to it.
 */
internal class PinLocationListener(private val listener: PlacePinDialogListener) : View.OnClickListener {

    override fun onClick(v: View?) {
        val fragment = listener.fragment
        val location = fragment.mAct.locationCoordinator
        // Without a saved location nothing is placed, and the choice dialog stays open for another
        // try.
        if (!location.hasSavedLocation()) {
            // Asks for a fix so that a later try can succeed.
            location.askForLocation()
            fragment.mAct.displayToast("Your location is not available yet. Please try again in a moment.")
            return
        }
        // The dialog closes only once there is a location to place.
        OCVDialog.dismiss()
        // first is the latitude, second the longitude.
        val latLon = location.latLon
        placeUserPin(fragment, latLon.first, latLon.second)
    }
}

/**
 * Adds a "User Pin" at the point to the map's pins and redraws them; while a filter is on, the
 * filtered pins are drawn and the new pin shows once the filter is cleared.
 */
internal fun placeUserPin(fragment: MapViewFragment2, latitude: Double, longitude: Double) {
    val pin = com.norvario.core.models.OCVMap.Pin().apply {
        name = "User Pin"
        this.latitude = latitude
        this.longitude = longitude
        pinTypeName = "userGenerated"
    }
    // The pin joins the list even when there is no map yet. In that case nothing is drawn or moved
    // here.
    fragment.markers.add(pin)
    val map = fragment.gMap ?: return
    // Everything drawn is cleared, so the clusterer draws exactly the list it is given.
    map.clear()
    // A filter with no filteredPins falls back to every marker.
    if (fragment.ocvMap.filtering && fragment.ocvMap.filteredPins != null) fragment.setUpClusterer(map, fragment.ocvMap.filteredPins!!)
    else fragment.setUpClusterer(map, fragment.markers)
    // The camera moves to the new pin at zoom 15, even when the filter keeps it from being drawn.
    map.animateCamera(CameraUpdateFactory.newLatLngZoom(pin.position, 15f))
}
