/*
 * Shows the detail screen for one map pin: its title, address, HTML description, tags, a swipeable
 * image gallery, a list of contact entries and a small Google map centred on the pin.
 * onViewInflated reads the pin and its map from the fragment arguments and fills every view, and
 * the later callbacks use that pin. The MapView's lifecycle is forwarded by hand from the fragment
 * callbacks. onResume asks for the GoogleMap, onMapReady draws the pin, and onPause drops the
 * GoogleMap again. A star menu item toggles the pin's favorited flag, and onPause stores the IDs
 * of all favorited pins in the transaction coordinator cache.
 */
package com.norvario.core.features.map_2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MarkerOptions
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVMap
import com.norvario.core.transactions.SocialMediaDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.WormDotsIndicator
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class MapDetailViewFragment2 : OCVFragment(), OnMapReadyCallback {

    /**
     * Embedded map view. It stays null if the layout has no view with this ID, and every lifecycle
     * forward checks for that.
     */
    private var map: MapView? = null
    /**
     * Set in onMapReady and cleared in onPause. onStart and onStop only forward to the MapView
     * while this is non-null.
     */
    private var gMap: GoogleMap? = null
    /**
     * The pin being shown, read from the "item" argument in onViewInflated. Using it before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var marker: OCVMap.Pin
    var ocvMap: OCVMap? = null
    var mapPin: Bitmap? = null
    var pinType: OCVMap.PinType? = null
    var pinTypeName: String? = null

    override fun setLayoutID() {
        layoutID = R.layout.map_detail2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setHasOptionsMenu(true) is what makes the host call onCreateOptionsMenu for this
        // fragment.
        retainInstance = false
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            val typedValue = TypedValue()
            val theme = mAct.theme
            // The toolbar icons are tinted with the theme's foregroundColor attribute. With
            // resolveRefs set to true, typedValue.data holds the final colour int.
            theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
            @ColorInt val color = typedValue.data
            MaterialMenuInflater
                    .with(context)
                    .setDefaultColor(color)
                    .inflate(R.menu.menu_mapdetail, menu)

            // Both star drawables are built once here. The click listener swaps between them
            // without rebuilding.
            val star = MaterialDrawableBuilder.with(mAct as Context)
                    .setIcon(MaterialDrawableBuilder.IconValue.STAR)
                    .setColor(color).build()
            val starOutline = MaterialDrawableBuilder.with(mAct as Context)
                    .setIcon(MaterialDrawableBuilder.IconValue.STAR_OUTLINE)
                    .setColor(color).build()
            // The initial icon mirrors the pin's current favorited flag: an outline when it is
            // false, a filled star otherwise.
            if (marker.favorited == false) {
                menu.findItem(R.id.menu_map_detail_star).setIcon(starOutline)
            } else {
                menu.findItem(R.id.menu_map_detail_star).setIcon(star)
            }

            val itemClickListener = object : MenuItem.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    if (item.itemId == R.id.menu_map_detail_star) {
                        // Toggling is ignored while the activity reports it is loading, so the
                        // icon and the flag always change together.
                        if (!mAct!!.isLoading) {
                            marker.favorited = !marker!!.favorited
                            if (marker.favorited) {
                                item.setIcon(star)
                            } else {
                                item.setIcon(starOutline)
                            }
                        }
                    }
                    // Returning false leaves the click unconsumed, so the normal options-item
                    // handling still receives it.
                    return false
                }
            }
            menu.findItem(R.id.menu_map_detail_star).setOnMenuItemClickListener(itemClickListener)

        } catch (x: Exception) {
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    override fun onResume() {
        super.onResume()
        if (map != null) {
            map!!.onResume()
            // A GoogleMap is requested again on every resume, because onPause discards the
            // previous one. onMapReady then redraws the marker.
            map!!.getMapAsync(this)
        }
    }

    override fun onStart() {
        super.onStart()
        if (gMap != null)
            map?.onStart()
    }

    override fun onStop() {
        super.onStop()
        if (gMap != null)
            map?.onStop()
    }

    override fun onPause() {
        super.onPause()

        if (map != null) {
            map!!.onPause()
            gMap = null
        }

        if (ocvMap != null) {
            // Collects the pinID of every favorited pin in the whole map, not only the one shown.
            // The result is cached under the "map"/"favorites" key, and an empty Vector is cached
            // when none are favorited.
            val favorites = Vector<String?>()
            for (pin in ocvMap!!.pins!!) {
                if (pin.favorited) {
                    favorites.add(pin.pinID)
                }
            }
            mAct.transactionCoordinator.cache("map", "favorites", favorites)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (map != null) map!!.onDestroy()
    }

    override fun onClick(v: View) {

    }

    override fun onViewInflated() {

        // Both arguments must hold the expected types. The casts throw if an entry is missing or
        // has another type.
        marker = arguments["item"] as OCVMap.Pin
        ocvMap = arguments["map"] as OCVMap
        map = findViewById(R.id.map_detail_map2)

        /* Configure the marker */

        pinTypeName = marker.pinTypeName
        // The pin's type is looked up by name in its map. The !! on the next line throws if no
        // type is returned.
        pinType = ocvMap!!.getPinType(marker.pinTypeName)

        mapPin = OCVMap.PinType.getMarker(pinType!!, getResources())

        val mapTitle = findViewById<TextView>(R.id.map_detail_title)
        val mapSubtitle = findViewById<TextView>(R.id.map_detail_subtitle)
        val address = findViewById<TextView>(R.id.map_detail_address)
        val description = findViewById<TextView>(R.id.map_detail_description)
        val pin = findViewById<ImageView>(R.id.map_detail_pin)
        pin.setImageBitmap(mapPin)
        mapTitle.text = marker.title
        // A null or empty subtitle hides the subtitle view completely instead of leaving a blank
        // line.
        val hideSubtitle = marker.subtitle == null || marker.subtitle!!.isEmpty()
        if (hideSubtitle) {
            mapSubtitle.visibility = View.GONE
        } else {
            mapSubtitle.text = marker.subtitle
        }

        if (marker.address != "") {
            address.text = marker.address
        } else {
            // With no address, raw coordinates are shown instead, e.g. latitude 41.5 and longitude
            // -81.7 give "41.5, -81.7".
            address.text = marker.latitude.toString() + ", " + marker.longitude
        }

        description.visibility = View.VISIBLE
        if (marker.description != "") {
            // The description is parsed as HTML. Its size comes from the "textSize" preference,
            // which defaults to 12 (in sp, as setTextSize uses by default).
            description.text = Html.fromHtml(marker.description)
            description.textSize = mAct!!.preferences.getInt("textSize", 12).toFloat()
        }

        /* Configure the gallery */

        val pager = findViewById<ViewPager>(R.id.map_detail_view_pager)
        val dotsIndicator = findViewById<WormDotsIndicator>(R.id.map_detail_dots)
        // The indicator is attached before the adapter is set on the pager further down.
        dotsIndicator.setViewPager(pager)
        dotsIndicator.dotsClickable = true
        // With no images, both the pager and its dots are hidden. The adapter is still attached,
        // with a count of 0.
        if (marker.images!!.size == 0) {
            pager.visibility = View.GONE
            dotsIndicator.visibility = View.GONE
        }

        mAct.updateBGToAppColor(findViewById(R.id.address_header))

        /* Assemble the tags view */

        var tagString = ""
        for (tag in marker.tags!!) {
            // Each tag gets a bullet, and a newline is added unless the tag equals the last
            // element. For example, tags a and b give "• a\n• b".
            tagString = "$tagString• $tag${if (marker.tags!!.lastElement() == tag) "" else "\n"}"
        }
        // With no tags, the tag text and its card are both hidden. The placeholder text is set but
        // stays invisible.
        if (tagString.isBlank()) {
            findViewById<TextView>(R.id.map_detail_tags).visibility = View.GONE
            findViewById<View>(R.id.tags_card).visibility = View.GONE
            tagString = "No tags assigned."
        }
        findViewById<TextView>(R.id.map_detail_tags).text = tagString

        if (map != null) {
            // MapView needs onCreate before it is resumed or asked for a map. No saved state is
            // passed, so the map state is never restored.
            map!!.onCreate(null)
        }

        pager.adapter = object : PagerAdapter() {

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // One page is inflated per image. The page's root view itself is the key object
                // that isViewFromObject compares against.
                val view = LayoutInflater.from(context).inflate(R.layout.image_container, container, false)
                view.visibility = View.VISIBLE
                val imageView = view.findViewById<ImageView>(R.id.image)
                // Glide loads the large variant of the image at this position. Tapping it opens
                // the same URL in an image dialog.
                Glide.with(mAct as FragmentActivity).load(marker.images!![position].large).into(imageView)
                imageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        OCVDialog.createImageDialog(mAct, marker.images!![position].large)
                    }
                })
                imageView.visibility = View.VISIBLE
                container.addView(view)
                return view
            }

            override fun getCount(): Int {
                return marker.images!!.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // The cast expects image_container's root to be a FrameLayout.
                container.removeView(`object` as FrameLayout)
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }

        }

        // Contact entries for the list. getItemCount and onBindViewHolder both dereference this
        // with !!, so a pin without contact information throws once the list is laid out.
        val info = marker.contactInformation
        val cList = findViewById<RecyclerView>(R.id.map_detail_list)
        cList.layoutManager = LinearLayoutManager(context)
        cList.adapter = object : RecyclerView.Adapter<DetailViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
                val v = LayoutInflater.from(context).inflate(R.layout.map_detail_item2, parent, false)
                return DetailViewHolder(v)
            }

            override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {

                val info = info!![position]

                // Holders are recycled, so every visibility, text, typeface, colour and click
                // listener that a branch below may change is first reset to its default. Without
                // this, a Facebook row's hidden views or a header's white text could leak into a
                // reused row.
                holder.findViewById<View>(R.id.map_chevron).visibility = View.VISIBLE
                holder.icon.visibility = View.VISIBLE
                holder.detail.visibility = View.VISIBLE
                holder.name.visibility = View.VISIBLE
                holder.title.text = ""
                holder.title.setTypeface(null, Typeface.NORMAL)
                holder.detail.setTextColor(holder.defaultDetailColors)
                (holder.itemView as CardView).setCardBackgroundColor(holder.defaultCardColors)
                holder.itemView.setOnClickListener(null)

                // Each data type picks an icon, a title and a tap action. PHONE leaves the title
                // empty. FACEBOOK and TWITTER hide the name, detail and chevron and show only a
                // bold title.
                when (info.dataType) {
                    OCVMap.ContactInfo.DataType.PHONE -> {
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.PHONE)
                        run {
                            holder.itemView.setOnClickListener{
                                mAct!!.transactionCoordinator.call(info.data)
                            }
                        }
                    }
                    OCVMap.ContactInfo.DataType.EMAIL -> {
                        holder.title.text = "Email"
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.EMAIL)
                        run {
                            holder.itemView.setOnClickListener{
                                mAct!!.transactionCoordinator.email(info.data)
                            }
                        }
                    }
                    OCVMap.ContactInfo.DataType.LINK -> {
                        holder.title.text = "Website"
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.WEB)
                        run {
                            holder.itemView.setOnClickListener{
                                mAct!!.transactionCoordinator.openLink(info.data)
                            }
                        }
                    }
                    OCVMap.ContactInfo.DataType.FACEBOOK -> {
                        holder.title.text = "Facebook"
                        holder.title.setTypeface(null, Typeface.BOLD)
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.FACEBOOK)
                        holder.detail.visibility = View.GONE
                        holder.name.visibility = View.GONE
                        holder.findViewById<View>(R.id.map_chevron).visibility = View.GONE
                        run {
                            holder.itemView.setOnClickListener{
                                mAct!!.transactionCoordinator.openLink(info.data)
                            }
                        }
                    }
                    OCVMap.ContactInfo.DataType.TWITTER -> {
                        // A new SocialMediaDelegate is created on every bind of a Twitter row. The
                        // click listener only runs it when the row is tapped.
                        val tD: SocialMediaDelegate = SocialMediaDelegate(mAct!!, "twitterPost", "Twitter", info.data)
                        holder.title.text = "Twitter"
                        holder.title.setTypeface(null, Typeface.BOLD)
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.TWITTER)
                        holder.detail.visibility = View.GONE
                        holder.name.visibility = View.GONE
                        holder.findViewById<View>(R.id.map_chevron).visibility = View.GONE
                        run {
                            holder.itemView.setOnClickListener{
                                tD!!.execute()
                            }
                        }
                    }
                    else -> {
                        holder.icon.visibility = View.GONE
                        holder.findViewById<View>(R.id.map_chevron).visibility = View.GONE
                        holder.detail.text = info.data
                        holder.detail.setTextColor(Color.WHITE)
                        mAct!!.updateBGToAppColor(holder.itemView as CardView)
                    }
                }
                // Header rows keep the empty name they were reset to.
                if (info.dataType !== OCVMap.ContactInfo.DataType.HEADER) {
                    holder.name.text = info.name
                }
                // The detail always shows the entry's raw data. For link and social rows it is
                // hidden, but the data is still what their click opens.
                holder.detail.text = info.data
            }

            override fun getItemCount(): Int {
                return info!!.size
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap
        // The map is cleared before the single marker is added, so repeated onMapReady calls after
        // each resume never stack markers.
        gMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
        if (gMap != null) {
            gMap?.clear()
            gMap?.addMarker(MarkerOptions().position(marker.getPosition()))
        }
        // The camera animates to the pin at zoom 16, which is roughly street level.
        gMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16.0f))
    }

    /**
     * Holds the views of one contact row and caches the row's original colours. onBindViewHolder
     * uses those colours to undo the white text and app-coloured background given to header rows.
     */
    inner class DetailViewHolder(itemView: View) : BaseViewHolder(itemView) {

        lateinit var icon: MaterialIconView
        lateinit var detail: TextView
        lateinit var name: TextView
        lateinit var title: TextView
        lateinit var defaultDetailColors: ColorStateList
        lateinit var defaultCardColors: ColorStateList

        /**
         * The row layout's root must be a CardView. Both this method and onBindViewHolder cast
         * itemView to it.
         */
        override fun bindViews() {
            icon = itemView.findViewById(R.id.map_detail_icon)
            detail = itemView.findViewById(R.id.map_text_content)
            name = itemView.findViewById(R.id.map_text_title)
            title = itemView.findViewById(R.id.map_detail_header)
            defaultDetailColors = detail.textColors
            defaultCardColors = (itemView as CardView).cardBackgroundColor
        }
    }

    companion object {
        /**
         * The OCVArgs are serialized into the bundle under "args". The coordinator activity is
         * attached to the fragment before it is returned.
         */
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = MapDetailViewFragment2()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
