/*
 * Map marker model for the Maps clustering utility: the ClusterItem getters expose name as title,
 * address as snippet and the coordinates as position.
 */
package com.norvario.core.models

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

import java.io.Serializable
import java.util.Vector

class OffenderWatchPin: Serializable, ClusterItem {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var name: String = ""
    var subtitle: String = ""
    var address: String = ""
    var content: String = ""
    var images = Vector<String>()
    override fun getSnippet(): String {
        return address
    }

    override fun getTitle(): String {
        return name
    }

    /**
     * A new LatLng is built on each call; an unset pin sits at 0.0, 0.0.
     */
    override fun getPosition(): LatLng {
        return LatLng(latitude, longitude)
    }
}
