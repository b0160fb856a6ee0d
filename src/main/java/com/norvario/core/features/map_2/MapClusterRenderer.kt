/*
 * Draws each map pin as a marker whose title, position and bitmap icon come from the pin and from
 * the pin type it names in ocvMap. Clustering can be turned off at runtime: useClustering sets a
 * flag that shouldRenderAsCluster checks before deferring to the library's default decision.
 */
package com.norvario.core.features.map_2

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.norvario.core.models.OCVMap
import com.norvario.core.models.OCVMap.Pin
import com.norvario.core.models.OCVMap.PinType

class MapClusterRenderer(
    var context: Context,
    var map: GoogleMap,
    var clusterManager: ClusterManager<Pin>,
    private val ocvMap: OCVMap
) : DefaultClusterRenderer<Pin>(context, map, clusterManager) {

    /**
     * Starts true, so the library's own cluster decision applies until useClustering(false) is
     * called.
     */
    private var useCluster = true

    override fun onBeforeClusterItemRendered(marker: Pin, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(marker, markerOptions)
        markerOptions.title(marker.title)
        markerOptions.position(marker.position)

        // The icon comes from the pin type registered in ocvMap under this pin's pinTypeName,
        // drawn with the context's resources.
        val pinType: OCVMap.PinType? = ocvMap.getPinType(marker.pinTypeName)
        val resources = context.resources

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(PinType.getMarker(pinType!!, resources)))
    }

    //Little hack to make disable clustering option by overwriting shouldRenderAsCluster() inherited method
    fun useClustering(cluster: Boolean) {
        useCluster = cluster
    }

    /**
     * With clustering off this returns false for every cluster, so each pin is drawn as its own
     * marker.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<Pin>?): Boolean {
        return if (useCluster) {
            super.shouldRenderAsCluster(cluster)
        } else {
            false
        }
    }
}
