/*
 * Shows one offender pin in detail: a photo carousel, name, status, address, an HTML description
 * in a WebView, the user's distance to the pin, and a fixed hybrid map with a single marker.
 * onViewInflated reads the current pin and the full pin list from the arguments, then build wires
 * the submit button, map view and previous/next controls, and bind fills the views from the
 * current pin. The mutable pin property is shared state: each of the previous and next controls
 * replaces it, then calls bind and setupMap again. The map object is only assigned in onMapReady,
 * and the fragment's lifecycle calls are passed on to the MapView.
 */
package com.norvario.core.features.sex_offenders

import android.location.Location
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.coordinators.PermissionCoordinator
import com.norvario.core.features.form.FormFragment
import com.norvario.core.models.CarouselItem
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.CarouselView

import java.util.ArrayList
import java.util.Vector

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

/**
 * Sex offender detail fragment, makes use of the OCVFragment data structure.
 */

class SexOffendersDetailFragment : OCVFragment(), OnMapReadyCallback {

    private lateinit var pin: OffenderWatchPin
    private var map: MapView? = null
    private lateinit var gMap: GoogleMap
    private lateinit var pins: Vector<OffenderWatchPin>

    private var clusterManager: ClusterManager<OffenderWatchPin>? = null

    companion object {
        /**
         * Stores the args as a serializable bundle entry under "args" and attaches the coordinator
         * activity before the fragment is shown.
         */
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = SexOffendersDetailFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }

    override fun onResume() {
        super.onResume()
        map?.onResume()
        map?.getMapAsync(this@SexOffendersDetailFragment)
    }

    override fun onStart() {
        super.onStart()
        map?.onStart()
    }

    override fun onStop() {
        super.onStop()
        map?.onStop()
    }

    override fun onPause() {
        super.onPause()
        map?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        map?.onDestroy()
    }

    private fun setupMap(gMap: GoogleMap, pin: OffenderWatchPin) {
        val pos = LatLng(pin.latitude, pin.longitude)
        // Clearing first means the map shows only the current pin's marker after the previous/next
        // controls change pins.
        gMap.clear()
        val markerOptions = MarkerOptions()
        markerOptions.position(pos)
        gMap.addMarker(markerOptions)
        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 17f))
    }

    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap
        // With every gesture off, the map is a fixed preview the user cannot pan or zoom.
        gMap.uiSettings.setAllGesturesEnabled(false)
        gMap.mapType = GoogleMap.MAP_TYPE_HYBRID
        // Only when this permission request returns true are the extra map settings applied and
        // the marker placed; otherwise the map stays without a marker.
        if (mAct.permissionCoordinator.requestLocationPermissions()) {
            gMap.isIndoorEnabled = true
            gMap.isBuildingsEnabled = true
            gMap.isMyLocationEnabled = false
            gMap.uiSettings.isMapToolbarEnabled = false
            gMap.uiSettings.setAllGesturesEnabled(false)
            // Placing the marker and creating the cluster manager wait until the map has finished
            // loading.
            gMap.setOnMapLoadedCallback {
                setupMap(gMap, pin)
                clusterManager = ClusterManager(mAct, gMap)
            }
        }
    }

    override fun onViewInflated() {
        // build must run before bind, because build looks up the MapView and wires the controls
        // that bind's data depends on.
        pin = arguments!!["pin"] as OffenderWatchPin
        pins = arguments!!["pins"] as Vector<OffenderWatchPin>
        build()
        bind()
    }

    fun build() {
        // A null or empty form id hides the submit button, so no form can be opened from this
        // screen.
        val id = arguments!!["formDetailID"] as String?
        val submitButton = findViewById(R.id.cv_submit_tip) as Button
        mAct!!.updateBGToAppColor(submitButton)
        if (id == null || id == "") {
            submitButton.visibility = View.GONE
        } else {
            submitButton.setOnClickListener {
                // The lambda reads the pin property when clicked, so after using previous/next the
                // current pin's name is sent to the form field named by formAutofillFieldId.
                mAct!!.fragmentCoordinator!!.newFragment(FormFragment.newInstance(mAct, OCVArgs(
                    Pair("title", "Submission"),
                    Pair("form", id),
                    Pair("autofillFieldID", arguments!!["formAutofillFieldId"]),
                    Pair("autofillFieldValue", pin.name)
                )))
            }
        }
        map = findViewById(R.id.map_view) as MapView?
        if (map != null) {
            // MapView needs onCreate before the onStart/onResume calls forwarded above; those are
            // null-safe in case the layout has no map view.
            if (map != null) map!!.onCreate(null)
        }
        val last = findViewById(R.id.last_container) as RelativeLayout
        val next = findViewById(R.id.next_container) as RelativeLayout
        last.setOnClickListener {
            // Adding size - 1 and taking the remainder steps back one with wraparound: with 5
            // pins, index 0 gives (0 + 4) % 5 = 4, the last pin.
            val index = pins.indexOf(pin) + (pins.size - 1)
            pin = pins[index % pins.size]
            bind()
            setupMap(gMap, pin)
        }
        next.setOnClickListener {
            // Adding the size keeps the sum non-negative before the remainder: with 5 pins, index
            // 4 gives (4 + 1 + 5) % 5 = 0, wrapping to the first pin.
            val index = pins.indexOf(pin) + 1 + (pins.size)
            pin = pins[index % pins.size]
            bind()
            setupMap(gMap, pin)
        }
    }

    fun bind() {
        val carousel = findViewById(R.id.offender_carousel) as CarouselView
        val items = ArrayList<CarouselItem>()
        for (i in pin.images.indices) {
            items.add(CarouselItem(pin.images[i], pin.images[i]))
        }
        carousel.setList(items)
        (findViewById(R.id.offender_name) as TextView).text = pin.name
        (findViewById(R.id.offender_status) as TextView).text = pin.subtitle
        (findViewById(R.id.offender_address) as TextView).text = pin.address
        val webView = findViewById(R.id.offender_detail) as WebView
        val settings = webView.settings
        // The WebView font comes from the saved "textSize" preference, 14 when none is stored,
        // which the slider below also reads and writes.
        settings.defaultFontSize = mAct!!.preferences.getInt("textSize", 14)
        // Color value 0 is fully transparent, so the fragment's own background shows through the
        // WebView.
        webView.setBackgroundColor(0)
        webView.loadDataWithBaseURL("", pin.content, "text/html", "utf-8", null)
        mAct!!.locationCoordinator!!.getLocation()
        // The distance line is filled only when coarse location permission is granted and a saved
        // location exists; with permission but no saved location, a toast is shown instead.
        if (mAct!!.permissionCoordinator!!.requestPermissionWithForce(PermissionCoordinator.COARSE_LOCATION)) {
            if (mAct!!.locationCoordinator!!.hasSavedLocation()) {
                val loc = Location("Location")
                loc.latitude = mAct!!.locationCoordinator!!.latLon.first!!
                loc.longitude = mAct!!.locationCoordinator!!.latLon.second!!
                val otherLoc = Location("OffenderLocation")
                otherLoc.latitude = pin.latitude
                otherLoc.longitude = pin.longitude
                // distanceTo returns meters, and each meter is 0.000621371 miles: 1609 m gives
                // about 1.00 mile.
                val miles = 0.000621371 * loc.distanceTo(otherLoc)
                val dis = String.format("%.2f", miles)
                (findViewById(R.id.offender_distance) as TextView).text = "Your distance from this location: $dis miles"
            } else {
                Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
            }
        }
        val fontSlider = findViewById(R.id.font_slider) as DiscreteSeekBar
        // The slider allows font sizes from 12 to 36, and each change is applied to the WebView at
        // once and saved for the next time the screen opens.
        fontSlider.min = 12
        fontSlider.max = 36
        fontSlider.progress = mAct!!.preferences.getInt("textSize", 14)
        fontSlider.setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: DiscreteSeekBar, value: Int, fromUser: Boolean) {
                val settings = webView.settings
                settings.defaultFontSize = value
                mAct!!.preferences.edit().putInt("textSize", value).apply()
            }
            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {}
            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {}
        })
    }

    override fun setLayoutID() {
        // Supplies the layout resource in which all the findViewById lookups here expect to find
        // their views.
        layoutID = R.layout.offender_watch_detail_frag
    }

    override fun onClick(v: View) {

    }
}
