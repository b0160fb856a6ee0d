/*
 * Shows an OCVMap's pins as clusters on a Google map and handles taps on the pins and the map's
 * buttons. onViewInflated reads the map from the arguments, wires the search, legend and place-pin
 * buttons, and asks the MapView for its map. When the map has loaded, setUpClusterer replaces
 * everything on the map with a new ClusterManager over the filtered pins or over markers, then
 * moves the camera to fit them. ocvMap, markers, gMap and setUpClusterer are public, and the
 * listeners created in this package are given this fragment. The MapView only works if the
 * fragment's lifecycle calls reach it, and the overrides at the end forward them.
 */
package com.norvario.core.features.map_2

import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.clustering.ClusterManager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.models.OCVMap
import com.norvario.core.runners.ManifestActionRunner
import com.norvario.core.utility.OCVArgs
import java.util.Locale
import java.util.Vector

/**
 * The map page of MapFragment2: the map's pins, clustered, on a Google map, with the weather radar
 * over it when the map asks for it. The buttons open the search & filter dialog, the legend and
 * the "Place a Pin" dialog; a pin opens its detail, or the feature its extra "featureID" names.
 */
class MapViewFragment2 : OCVFragment() {

    /**
     * Set in onViewInflated from the "ocvMap" argument; because it is lateinit, reading it before
     * then throws.
     */
    lateinit var ocvMap: OCVMap
    /**
     * Null until the map's async callback runs; that callback sets it before any pin is drawn.
     */
    var gMap: GoogleMap? = null
    /**
     * The pins on this map: the map's own plus the ones the user placed.
     */
    var markers: Vector<OCVMap.Pin> = Vector()
    /**
     * Visible only when the map asks for weather radar, gone otherwise.
     */
    var radar: ImageView? = null
    /**
     * True when the system UI mode is night; it chooses the dark map style, but only when radar is
     * off.
     */
    var nightMode: Boolean = false

    /**
     * Holds the map and receives the forwarded lifecycle calls; its size also sets the radar
     * image's size.
     */
    private var mapView: MapView? = null
    /**
     * Holds the manager from the last setUpClusterer call; each call builds a new manager and
     * replaces this one.
     */
    private var clusterManager: ClusterManager<OCVMap.Pin>? = null
    /**
     * True until the camera is first fitted: the first fit jumps, and later fits animate.
     */
    private var firstLayout = true

    override fun setLayoutID() {
        layoutID = R.layout.map_view2_frag
    }

    override fun onViewInflated() {
        // A missing "ocvMap" value, or one of another type, makes this cast throw.
        ocvMap = arguments["ocvMap"] as OCVMap
        // Copies the pins, so later additions to markers leave ocvMap.pins unchanged.
        markers = Vector(ocvMap.pins)
        // Keeps only the night bits of uiMode; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // leave this false.
        nightMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

        radar = findViewById(R.id.map_radar)
        radar!!.visibility = if (ocvMap.showsWeatherRadar) View.VISIBLE else View.GONE

        mAct.updateBGToAppColor(findViewById(R.id.map_button_container))
        val search = findViewById<View>(R.id.pin_search_button)
        search.setOnClickListener(SearchButtonClickListener(this, search))
        findViewById<View>(R.id.pin_zoom_button).setOnClickListener { showLegend() }
        findViewById<View>(R.id.pin_place_button).setOnClickListener(PlacePinDialogListener(this))

        mapView = findViewById(R.id.map_view2)
        // Passing null gives the map no saved state, so it starts fresh each time the view is
        // built.
        mapView!!.onCreate(null)
        // The radar follows the camera; it is asked for first so the pins' camera move comes after
        // its own and the radar is reloaded for the pins' view.
        if (ocvMap.showsWeatherRadar) {
            mapView!!.getMapAsync(MapReadyCallback(this))
        }
        mapView!!.getMapAsync { googleMap ->
            gMap = googleMap
            // When radar is on, the map keeps its default style even at night.
            if (nightMode && !ocvMap.showsWeatherRadar) {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mAct, R.raw.style_json))
            }
            // The map switches to hybrid imagery only when "sexOffender" is exactly true; a
            // missing or non-Boolean value keeps the normal map type.
            if (arguments["sexOffender"] == true) {
                googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            }
            // My-location is turned on only when radar is off and requestLocationPermissions
            // returns true; a false return leaves it off.
            if (!ocvMap.showsWeatherRadar && mAct.permissionCoordinator.requestLocationPermissions()) {
                googleMap.isMyLocationEnabled = true
            }
            // Fitting the pins needs the map laid out, so it waits for the map to load.
            googleMap.setOnMapLoadedCallback {
                // Filtered pins are drawn only when filtering is on and a filtered list exists;
                // otherwise all markers are drawn, including ones the user placed.
                if (ocvMap.filtering && ocvMap.filteredPins != null) setUpClusterer(googleMap, ocvMap.filteredPins!!)
                else setUpClusterer(googleMap, markers)
            }
        }
    }

    /**
     * Draws the pins on the map (replacing what it showed) and fits the camera to them.
     */
    fun setUpClusterer(map: GoogleMap?, pins: Vector<OCVMap.Pin>) {
        // A null map, such as before the map is ready, draws nothing and leaves the camera and the
        // loading indicator as they were.
        if (map == null) return
        // Clears every marker, shape and overlay on the map, including the previous clusterer's
        // markers, so calling this again does not stack pins.
        map.clear()
        val manager = ClusterManager<OCVMap.Pin>(mAct, map)
        manager.setRenderer(MapClusterRenderer(mAct, map, manager, ocvMap))
        // Returning false lets the map carry on with its default marker-click handling after
        // openPin runs.
        manager.setOnClusterItemClickListener { pin ->
            openPin(pin)
            false
        }
        // The manager re-clusters when the camera comes to rest, so zooming splits or merges
        // clusters; it also receives marker clicks and passes them to the listener above.
        map.setOnCameraIdleListener(manager)
        map.setOnMarkerClickListener(manager)

        val bounds = LatLngBounds.Builder()
        var count = 0
        for (pin in pins) {
            // Pins without a location would sit at 0,0.
            if (pin.latitude != 0.0 || pin.longitude != 0.0) {
                manager.addItem(pin)
                bounds.include(pin.position)
                count++
            }
        }
        manager.cluster()
        clusterManager = manager

        // When no pin has a location, count stays 0 and the camera does not move.
        if (count > 0) {
            // A single pin gets a zoom of 14 centred on it. Two or more pins are fitted in their
            // bounds with 48 dp padding. For example, pins at (1,2) and (3,4), plus one at (0,0),
            // give count 2 and bounds from (1,2) to (3,4). pins.first finds the same located pin
            // that was counted.
            val update = if (count == 1) CameraUpdateFactory.newLatLngZoom(pins.first { it.latitude != 0.0 || it.longitude != 0.0 }.position, 14f)
                         else CameraUpdateFactory.newLatLngBounds(bounds.build(), mAct.getDP(48))
            if (firstLayout) map.moveCamera(update) else map.animateCamera(update)
            firstLayout = false
        }
        // Hides the loading indicator even when there were no pins to draw.
        mAct.stopLoading()
    }

    private fun openPin(pin: OCVMap.Pin) {
        var featureID: String? = null
        // When several extras are named featureID, the last one wins.
        for (extra in pin.extras) {
            if (extra.name == "featureID") featureID = extra.value
        }
        val manifest = (mAct as ManifestActivity).manifest
        // A pin with no featureID, or with one that is not among the manifest's features, opens
        // the pin detail instead.
        val feature = if (featureID != null) manifest?.features?.get(featureID) else null
        if (feature != null) {
            ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog)
        } else {
            // The detail gets the pin under "item" and the map under "map".
            mAct.fragmentCoordinator.newFragment(
                MapDetailViewFragment2.newInstance(OCVArgs(Pair("item", pin), Pair("map", ocvMap)), mAct)
            )
        }
    }

    /**
     * True when the pin passes every criterion of the search: the text (in its name, description
     * or address), the checked primary filters and, within the pin's primary, its checked
     * secondary filters, the checked pin types and tags, the dates and the favourites switch.
     * A criterion with nothing checked passes every pin.
     */
    fun pinDoesMatchFilter(pin: OCVMap.Pin, filter: String, tags: List<String>, pins: List<String>, filters: List<String>): Boolean {
        // Lower-casing with a fixed English locale keeps matching the same in every device
        // language. For example, "ROAD" matches the address "12 road st". Empty text passes every
        // pin.
        val text = filter.lowercase(Locale.ENGLISH)
        if (text.isNotEmpty() && !pin.name.lowercase(Locale.ENGLISH).contains(text) &&
            !pin.description.lowercase(Locale.ENGLISH).contains(text) &&
            !pin.address.lowercase(Locale.ENGLISH).contains(text)) return false

        // The primary filters come from ocvMap's checked flags, not from the filters parameter;
        // filters only narrows the secondaries. For example, with "Parks" checked and "Trails" in
        // filters, a Parks pin whose secondary is "Playground" fails. A Parks pin passes when none
        // of Parks' secondaries appear in filters.
        val primaries = ocvMap.filters.filter { it.checked }
        if (primaries.isNotEmpty()) {
            val primary = primaries.firstOrNull { it.name == pin.primaryFilter } ?: return false
            val secondaries = primary.filterSecondary.map { it.name }.filter { filters.contains(it) }
            if (secondaries.isNotEmpty() && !secondaries.contains(pin.secondaryFilter)) return false
        }

        if (pins.isNotEmpty() && !pins.contains(pin.pinTypeName)) return false
        if (tags.isNotEmpty() && pin.tags.none { tags.contains(it) }) return false

        // A minDate of 0 means unset and passes any pin whose start is not negative; a maxDate of
        // 0 means unset and skips the end check.
        if (pin.startDate < ocvMap.minDate) return false
        if (ocvMap.maxDate != 0L && pin.endDate > ocvMap.maxDate) return false

        // Favourites narrow the result only when searchFavorites is on.
        return !ocvMap.searchFavorites || pin.favorited
    }

    /**
     * The radar image for the map's visible area, a quarter of the map's size.
     */
    fun getRadarUrl(bounds: LatLngBounds): String {
        // A MapView that does not exist or has not been laid out counts as 0, so the request asks
        // for 0 by 0. A 1080 by 1920 view asks for 270 by 480.
        val width = (mapView?.width ?: 0) / 4
        val height = (mapView?.height ?: 0) / 4
        // The northeast corner gives the maximum latitude and longitude, and the southwest corner
        // the minimum.
        return "http://radblast.wunderground.com/cgi-bin/radar/WUNIDS_composite?maxlat=" + bounds.northeast.latitude +
                "&maxlon=" + bounds.northeast.longitude +
                "&minlat=" + bounds.southwest.latitude +
                "&minlon=" + bounds.southwest.longitude +
                "&rainsnow=1&smooth=1&frame=0&num=10&alpha=0.5&delay=30&cors=1&theext=.gif&nodebug=1&png=0&min=1" +
                "&noclutter=1&radar_bitmap=1&noclutter_mask=1&brand=wundermap&reproj.automerc=1&width=" + width + "&height=" + height +
                "&timelabel=1&timelabel.x=10&timelabel.y=20"
    }

    private fun showLegend() {
        val recyclerView = LayoutInflater.from(mAct).inflate(R.layout.dialog_layout_map_legend, null, false) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(mAct)
        // Lists each pin type once, in the order of the pinTypes map's values, with the marker
        // bitmap that getMarker draws for that type.
        object : BaseAdapter<LegendViewHolder, OCVMap.PinType>(mAct, recyclerView, Vector(ocvMap.pinTypes.values), R.layout.map_legend_item) {
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): LegendViewHolder {
                return LegendViewHolder(getView(parent))
            }

            override fun onBind(holder: LegendViewHolder, item: OCVMap.PinType, position: Int) {
                holder.name.text = item.name
                holder.icon.setImageBitmap(OCVMap.PinType.getMarker(item, resources))
            }
        }
        OCVDialog.createDialog(mAct, "Legend", recyclerView)
    }

    /**
     * icon and name are lateinit, so onBind depends on bindViews having run first.
     */
    class LegendViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var icon: ImageView
        lateinit var name: TextView
        override fun bindViews() {
            icon = itemView.findViewById<ImageView>(R.id.legend_pin_icon)!!
            name = itemView.findViewById<TextView>(R.id.legend_pin_name)!!
        }
    }

    override fun onStart() {
        super.onStart()
        // The null check covers lifecycle calls that arrive before the view is inflated, when
        // there is no MapView yet.
        mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
    }

    override fun onClick(v: View?) {
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // Stores args in the bundle under "args" and attaches the coordinator activity before
            // the fragment is shown.
            val fragment = MapViewFragment2()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
