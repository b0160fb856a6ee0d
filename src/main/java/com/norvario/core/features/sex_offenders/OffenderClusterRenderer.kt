/*
 * Draws offender pins on a clustered map. Each pin is a tinted copy of a shared reference bitmap
 * with a white profile icon stamped on it. onBeforeClusterItemRendered sets each single marker's
 * title, position and icon, calling getIcon, which in turn calls getColorFromSubtitle. Clusters of
 * two or more pins all use the one color picked by the key given at construction.
 */
package com.norvario.core.features.sex_offenders

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Paint

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.OffenderWatchPin

public class OffenderClusterRenderer(val context: CoordinatorActivity,
                              val map: GoogleMap,
                              clusterManager: ClusterManager<OffenderWatchPin>,
                              private val referencePin: Bitmap,
                              val color: String
) : DefaultClusterRenderer<OffenderWatchPin>(context, map, clusterManager) {

    /**
     * Keys are the names used by getColorFromSubtitle and by the constructor's color argument.
     * Values are hex strings passed to Color.parseColor.
     */
    private val ColorMap = mapOf(//RGB
        "ONE" to "#2892D7",
        "TWO" to "#3E6680",
        "THREE" to "#000B3A",
        "SOO" to "#E89005",
        "SP" to "#D84A05",
        "ASOO" to "#FF0000",
        "DEFAULT" to "#121212",
        "CLUSTER" to "#ff5c46",

    )


    override fun onBeforeClusterItemRendered(item: OffenderWatchPin,
                                             markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item,markerOptions)
        markerOptions.apply {
            title(item.title)
            position(item.position)
            icon(BitmapDescriptorFactory.fromBitmap(getIcon(item.subtitle)))
        }
    }

    /**
     * Two or more pins form a cluster; a lone pin is drawn as its own marker.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<OffenderWatchPin>?): Boolean {
        return cluster!!.size > 1
    }

    /**
     * The size is ignored, so every cluster gets the same color from the constructor's key. For
     * example, "CLUSTER" gives #ff5c46.
     */
    override fun getColor(clusterSize: Int): Int {
        return Color.parseColor(ColorMap[color])
    }

    fun getIcon(subtitle: String): Bitmap {
       // Works on a mutable copy so the reference pin stays unchanged for the next call.
       val bmp =  referencePin.copy(referencePin.config, true)
        val paint = Paint()
        // Multiplies each channel by the tier color, so white areas of the pin take on that color.
        // The copy is then drawn back over itself.
        paint.setColorFilter(LightingColorFilter(getColorFromSubtitle(subtitle), 1))
        val c = Canvas(bmp)
        c.drawBitmap(bmp, 0f, 0f, paint)
        val paint2 = Paint()
        paint2.setColorFilter(LightingColorFilter(Color.parseColor("#FFFFFF"), 1))
        val icon = BitmapFactory.decodeResource(context.resources, R.drawable.profile_w)
        // Centers the profile icon vertically; the draw below then raises it by getDP(5).
        val centerY = (c.height / 2 )- icon.height / 2

        c.drawBitmap(icon, (c.width / 2 - icon.width / 2).toFloat(), centerY.toFloat() -  context.getDP(5), paint2)
        // Once the scaled bitmap exists, the full-size copy is recycled and only the scaled one is
        // returned.
        val resized=  Bitmap.createScaledBitmap(bmp, context.getDP(50), context.getDP(50), false);
        bmp.recycle();
        return resized
    }

    fun getColorFromSubtitle(subtitle: String): Int {
        // Matches exact strings. "Level Two" gives #3E6680, while any unlisted or differently
        // cased text falls through to #121212.
        return when (subtitle) {
            "Tier I Sex Offender", "Level One" -> Color.parseColor(ColorMap["ONE"])
            "Tier II Sex Offender","Level Two" ->  Color.parseColor(ColorMap["TWO"])
            "Tier III Sex Offender", "Level Three" -> Color.parseColor(ColorMap["THREE"])
            "(Pre AWA) Sexually Oriented Offender", "Sexually Oriented Offender" -> Color.parseColor(ColorMap["SOO"])
            "(Pre AWA) Sexual Predator", "Sexual Predator" -> Color.parseColor(ColorMap["SP"])
            "(Pre AWA) Aggravated Sexually Oriented Offense", "Aggravated Sexually Oriented Offense" ->  Color.parseColor(ColorMap["ASOO"])
            else ->  Color.parseColor(ColorMap["DEFAULT"])
        }
    }

}
