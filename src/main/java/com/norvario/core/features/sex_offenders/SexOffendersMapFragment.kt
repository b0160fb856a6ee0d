/*
 * Shows offender pins on a Google map with clustering, a search box, and buttons to change map
 * type, fit all pins or center on the user. Pins, subtypes and a county pin are read from the
 * fragment arguments in onViewInflated. Each onResume calls getMapAsync, and onMapReady waits for
 * the map to load before setUpClusterer builds a fresh ClusterManager and hands the pins to
 * addItems. addItems skips pins at 0,0, collects the bounds of the rest, and picks the first
 * camera move from the subtypes list. gMap is dropped in onPause and set again by the next
 * onMapReady, so the buttons and the search only affect the map while it is held.
 */
package com.norvario.core.features.sex_offenders

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.ClusterManager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.coordinators.PermissionCoordinator
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs

import java.io.Serializable
import java.util.ArrayList
import java.util.Locale
import java.util.Vector

import kotlin.jvm.JvmStatic

import net.steamcrafted.materialiconlib.MaterialIconView

class SexOffendersMapFragment : OCVFragment(), OnMapReadyCallback {

    /**
     * Used only as the fallback camera center in addItems when subtypes has neither "userZoom" nor
     * "fitZoom".
     */
    private lateinit var county: OffenderWatchPin
    private lateinit var subtypes: ArrayList<String>
    /**
     * The full pin set. Search filters from it, and detail clicks pass it on, even when the map
     * shows only a filtered subset.
     */
    private var markers: Vector<OffenderWatchPin> = Vector()
    private val results: Vector<OffenderWatchPin> = Vector()
    private var map: MapView? = null
    private var gMap: GoogleMap? = null
    private var clusterManager: ClusterManager<OffenderWatchPin>? = null
    private var ready = false
    /**
     * Bounds of the last non-empty pin set added. It stays null until then, so fitZoom does
     * nothing before the first load.
     */
    private var latLngBound: LatLngBounds? = null

    override fun onViewInflated() {
        // With resolveRefs true, a reference is followed to its final value, so data holds the
        // color itself.
        var value = TypedValue()
        mAct.theme.resolveAttribute(R.attr.foregroundColor, value, true)
        val color = value.data

        map = findViewById<MapView>(R.id.map_view)
        val layers = findViewById<MaterialIconView>(R.id.layers_button)
        val fitZoom = findViewById<MaterialIconView>(R.id.center_pins_button)
        val userZoom = findViewById<MaterialIconView>(R.id.center_me_button)
        val buttonContainer = findViewById<RelativeLayout>(R.id.button_container)
        val search = findViewById<EditText>(R.id.offender_search)
        mAct.updateBGToAppColor(findViewById(R.id.searchBar))
        mAct.updateBGToAppColor(buttonContainer)

        layers.setColor(color)
        fitZoom.setColor(color)
        userZoom.setColor(color)
        // These casts are unchecked. A missing key or a different type throws here, because null
        // cannot be cast to the non-null declared types.
        if (arguments != null) {
            markers = arguments!!["pins"] as Vector<OffenderWatchPin>
            subtypes = arguments!!["subtype"] as ArrayList<String>
            county = arguments!!["county"] as OffenderWatchPin
        }

        // MapView needs its lifecycle forwarded by hand. A null bundle means no saved map state is
        // restored.
        map?.onCreate(null)
        // Cycle map type: satellite -> normal -> hybrid -> satellite
        layers.setOnClickListener {
            // If gMap is null, type is null and the else branch runs, which then does nothing
            // because of the safe call.
            var type = gMap?.mapType
            when (type) {
                GoogleMap.MAP_TYPE_SATELLITE -> {
                    gMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                }
                GoogleMap.MAP_TYPE_NORMAL -> {
                    gMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                }
                else -> gMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
            }
        }
        fitZoom.setOnClickListener {
            // The padding of 100 is in pixels around the bounds.
            latLngBound?.let { gMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(it, 100)) }
        }

        userZoom.setOnClickListener {
            // The handler does not wait for getLocation. It reads whatever latLon holds when
            // hasSavedLocation is true.
            mAct.locationCoordinator.getLocation()
            if (mAct.permissionCoordinator.requestPermissionWithForce(PermissionCoordinator.COARSE_LOCATION)) {
                if (mAct.locationCoordinator.hasSavedLocation()) {
                    val lng = LatLng(mAct.locationCoordinator.latLon.first!!.toDouble(), mAct.locationCoordinator.latLon.second!!.toDouble())
                    gMap?.animateCamera(CameraUpdateFactory.newLatLng(lng))
                } else {
                    //Permission is granted but no location is available
                    Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
                }
            }
        }

        // Matching is case-insensitive under the English locale, on name, subtitle or address. For
        // example, "main" matches the address "12 MAIN ST". An empty query matches every pin,
        // since contains("") is true. A null name, subtitle or address throws because of the !!
        // operators.
        search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val str = v?.text.toString()
                val matchingPins = Vector<OffenderWatchPin>()
                for (marker in markers) {
                    if (marker.name!!.toLowerCase(Locale.ENGLISH).contains(str.toLowerCase(Locale.ENGLISH)) || marker.subtitle!!.toLowerCase(Locale.ENGLISH).contains(str.toLowerCase(Locale.ENGLISH)) || marker.address!!.toLowerCase(Locale.ENGLISH).contains(str.toLowerCase(Locale.ENGLISH))) {
                        matchingPins.addElement(marker)
                    }
                }

                // Rebuilds the whole clusterer and clears the map, but only while a map is held.
                gMap?.let { setUpClusterer(it, matchingPins) }
                // Returning true consumes the search action, so the editor does not handle it
                // further.
                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }

        finishLoading()
    }

    private fun addItems(mapMarkers: Vector<OffenderWatchPin>) {
        clusterManager?.clearItems()

        var count = 0
        // Only included pins widen the bounds. build() throws when nothing was included, which is
        // why the count > 0 check comes first.
        var builder: LatLngBounds.Builder? =  LatLngBounds.Builder()
        for (offset in mapMarkers.indices) {
            val offsetItem = mapMarkers.elementAt(offset)
            // A position of exactly 0,0 is treated as having no location, so the pin is neither
            // shown nor counted.
            if (offsetItem!!.latitude == 0.0 && offsetItem.longitude == 0.0){
                continue
            }
            builder?.include(offsetItem.position)
            count += 1
            results.add(offsetItem)
            clusterManager?.addItem(offsetItem)
        }
        if (count > 0 && gMap != null) {
            val bounds = builder?.build()

            // The camera choice follows a fixed priority: "userZoom" at zoom 15, then "fitZoom"
            // with 100 px padding, then the county pin at zoom 10. For example, subtypes
            // ["fitZoom", "userZoom"] still zooms to the user.
            if (subtypes.contains("userZoom")) {
                mAct.locationCoordinator.getLocation()
                if (mAct.permissionCoordinator.requestPermissionWithForce(PermissionCoordinator.COARSE_LOCATION)) {
                    if (mAct.locationCoordinator.hasSavedLocation()) {
                        val lng = LatLng(mAct.locationCoordinator.latLon.first!!.toDouble(), mAct.locationCoordinator.latLon.second!!.toDouble())
                        gMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(lng, 15f))
                    } else {
                        //Permission is granted but no location is available
                        Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
                    }
                }
            } else if (subtypes.contains("fitZoom")) {
                gMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            } else {
                val lng = LatLng(county.latitude, county.longitude)
                gMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(lng, 10f))
            }
            // The bounds are stored whichever camera branch ran, so the fitZoom button can use
            // them later.
            latLngBound = bounds
        }
    }

    override fun onClick(v: View?) {

    }

    override fun onResume() {
        super.onResume()
        map?.onResume()
        // The map is requested again on every resume because onPause cleared gMap. onMapReady then
        // reinstalls the clusterer.
        map?.getMapAsync(this)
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
        // The GoogleMap is released here. Button and search handlers do nothing until onMapReady
        // sets it again.
        gMap = null
    }

    override fun onDestroy() {
        super.onDestroy()
        map?.onDestroy()
    }


    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap

        // If this returns false, no map-loaded callback is set, so no pins are added during this
        // map session.
        if (mAct.permissionCoordinator.requestLocationPermissions()) {
            gMap!!.isIndoorEnabled = true

            gMap!!.isBuildingsEnabled = true

            // The my-location layer needs location permission, which is why it is set inside this
            // check.
            gMap!!.isMyLocationEnabled = true

            gMap!!.uiSettings.isMapToolbarEnabled = false

            gMap!!.uiSettings.isMyLocationButtonEnabled = false

            // Clustering waits for the map to load because newLatLngBounds without a size needs
            // the map to be laid out first.
            gMap!!.setOnMapLoadedCallback(GoogleMap.OnMapLoadedCallback { setUpClusterer(gMap!!, markers) })
        }
    }

    private fun setUpClusterer(gMap: GoogleMap?, mapMarkers: Vector<OffenderWatchPin>) {
        // A new manager is made on every call, and gMap.clear() removes the markers of the
        // previous one. An info-window click opens the detail screen with the pin, the full
        // markers list, the subtypes and the form IDs taken from the arguments.
        clusterManager = ClusterManager<OffenderWatchPin>(mAct, gMap)
        gMap?.clear()
        clusterManager?.setOnClusterItemInfoWindowClickListener(object : ClusterManager.OnClusterItemInfoWindowClickListener<OffenderWatchPin> {
            override fun onClusterItemInfoWindowClick(pin: OffenderWatchPin) {
                mAct.fragmentCoordinator.newFragment(SexOffendersDetailFragment.newInstance(OCVArgs(Pair("pin", pin), Pair("pins", markers), Pair("subtype", subtypes), Pair("formDetailID", arguments!!["formDetailID"] as Serializable?), Pair("formAutofillFieldId", arguments!!["formAutofillFieldId"] as Serializable?)), mAct))
            }
        })

        if (clusterManager != null) {

            val image = BitmapFactory.decodeResource(mAct.resources, R.drawable.pin)

            clusterManager!!.setRenderer(OffenderClusterRenderer(mAct, gMap!!, clusterManager!!, image, "CLUSTER"))
        }
        // Routing these map events to the cluster manager makes camera idle recluster the items
        // and lets marker and info-window clicks reach its listeners.
        gMap!!.setOnInfoWindowClickListener(this.clusterManager)
        gMap!!.setOnCameraIdleListener(this.clusterManager)
        gMap!!.setOnMarkerClickListener(this.clusterManager)
        addItems(mapMarkers)
        // cluster() is what renders the items added by addItems.
        clusterManager!!.cluster()
        ready = true
    }

    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_map_frag
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // The OCVArgs object is stored whole under the key "args", and the coordinator
            // activity is attached before the fragment is returned.
            val retFrag: BaseFragment = SexOffendersMapFragment()
            retFrag.setCoordinatorAct(activity)
            val bundleToReturn = Bundle()
            bundleToReturn.putSerializable("args", args)
            retFrag.setArguments(bundleToReturn)
            return retFrag
        }
    }
}
