/*
 * Builds the contents of a map marker's info window from a layout that shows the marker's title
 * and snippet plus a badge image. The badge is loaded through Glide from the first image of the
 * supplied pin whose title matches the marker.
 */
package com.norvario.core.features.sex_offenders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.norvario.core.R
import com.norvario.core.models.OffenderWatchPin

import java.util.Vector

class CustomInfoWindowAdapter(val context: Context?,
                              private val pins: Vector<OffenderWatchPin>
                              ) : GoogleMap.InfoWindowAdapter {
    /**
     * Returning null keeps the map's default window frame, so the map asks getInfoContents for the
     * inner view instead.
     */
    override fun getInfoWindow(marker: Marker?): View? {
        return null
    }
    override fun getInfoContents(marker: Marker?): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.offender_watch_infowindow, null)

        view.findViewById<TextView>(R.id.title).apply {
            text = marker!!.title
        }
        view.findViewById<TextView>(R.id.snippet).apply {
            text = marker!!.snippet
        }

        val badge: ImageView = view.findViewById(R.id.badge)

        // Pins are matched by title alone. Each matching pin starts a load of its first image into
        // the same badge.
        for(p in pins){
           if(p.title == marker!!.title){
                Glide.with(context!!).load(p.images[0] as String).into(badge)
            }
        }
        return view
    }
}
