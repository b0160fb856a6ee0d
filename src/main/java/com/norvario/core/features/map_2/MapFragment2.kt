/*
 * Runs the map screen's load and paging flow. onViewInflated runs only when there is no saved
 * state; it finds the pager, starts the activity's loading state, shows the floating toggle when
 * there is no toolbar, and calls build. build parses the "feed" argument on a registered
 * background thread. On success it keeps the first parsed map, flags cached favorite pins, and
 * then calls bind, which installs the two-page adapter and a page listener. That listener records
 * the page on ocvMap.pager and keeps the menu and floating toggle icons in step with it.
 */
package com.norvario.core.features.map_2

import android.os.Bundle
import android.os.Parcelable
import android.os.Process
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.error.OCVLog
import com.norvario.core.models.OCVMap
import com.norvario.core.parsers.KotlinMapParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

/**
 * MapFragment2 pages between two sub fragments, MapViewFragment2 (the map) and
 * MapListFragment2 (a list), both showing the pins of an OCVMap parsed by KotlinMapParser.
 */

class MapFragment2 : OCVFragment() {
    @JvmField
    var ocvMap: OCVMap? = null
    /**
     * Assigned only in onCreateOptionsMenu, and read by onPageSelected, so the menu must be
     * created before any page is selected.
     */
    private lateinit var menu: Menu

    /**
     * Assigned only in onViewInflated when there is no saved state; togglePager and bind both need
     * it.
     */
    private lateinit var pager: ViewPager

    /**
     * Resolved on first use, which must come after the layout is inflated.
     */
    private val fabToggle: MaterialIconView by lazy { findViewById<MaterialIconView>(R.id.fab_toggle) }

    //region Construction
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance, and with it ocvMap, across configuration changes.
        retainInstance = true
        setHasOptionsMenu(true)
    }

    override fun setLayoutID() {
        layoutID = R.layout.map_main_frag
    }
    //endregion

    private fun togglePager() {
        // There are two pages: 0 switches to 1, and any other index goes back to 0.
        if (pager.currentItem == 0) {
            pager.currentItem = 1
        } else {
            pager.currentItem = 0
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu
        try {
            val typedValue = TypedValue()
            // The theme's foregroundColor attribute gives the colour int used to tint the toggle
            // icons.
            mAct!!.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
            val pinkColor = typedValue.data
            MaterialMenuInflater
                .with(context)
                .setDefaultColor(pinkColor)
                .inflate(R.menu.menu_map2, menu)

            // Returning false leaves the click unconsumed, so normal options item handling still
            // runs.
            val onClick = MenuItem.OnMenuItemClickListener { item ->
                if (item.itemId == R.id.menu_view_toggle) {
                    // Toggling is ignored while the activity is still loading.
                    if (!mAct!!.isLoading)
                        togglePager()
                }
                false
            }

            menu.findItem(R.id.menu_view_toggle).setOnMenuItemClickListener(onClick)

            // The icon names the page you would switch to: with the list shown (pager 1) it shows
            // MAP, and otherwise it shows MENU.
            if (ocvMap != null && ocvMap!!.pager == 1) {
                menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder
                    .with(mAct!!)
                    .setIcon(MaterialDrawableBuilder.IconValue.MAP)
                    .setColor(pinkColor)
                    .build()
            } else {
                menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder
                    .with(mAct!!)
                    .setIcon(MaterialDrawableBuilder.IconValue.MENU)
                    .setColor(pinkColor)
                    .build()
            }
        } catch (e: Exception) {
            // Any failure here is only logged, so the menu may be left without its icon or
            // listener.
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    /**
     * Finds the ViewPager, sets up the toggle button when no toolbar is used and starts loading the map.
     */
    override fun onViewInflated() {
        if (savedInstanceState == null) {
            pager = findViewById<ViewPager>(R.id.map_pager)
            mAct!!.startLoading()

            // Without a toolbar there is no menu item, so the floating toggle takes its place with
            // the same loading guard.
            if (!usesToolbar) {
                mAct!!.updateBGToAppColor(fabToggle)
                fabToggle.visibility = View.VISIBLE
                fabToggle.setOnClickListener {
                    if (!mAct!!.isLoading) {
                        togglePager()
                    }
                }
            }
            build()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        setHasOptionsMenu(false)
    }

    override fun onPause() {
        super.onPause()
        onSaveInstanceState(Bundle())
    }

    /**
     * Parses the "feed" argument into an OCVMap on a background thread, marks the cached
     * favorites on its pins and then binds the pager.
     */
    fun build() {
        val build = Thread(object : Runnable {
            override fun run() {

                // Parsing runs at background priority so it does not compete with the UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                val rd = object : ReturnDelegate<Vector<OCVMap>> {

                    override fun error(error: String) {
                        mAct!!.displayToast(error)
                    }

                    override fun receive(value: Vector<OCVMap>?) {
                        if (value != null) {
                            // Only the first map in the parsed vector is used.
                            ocvMap = value[0]
                            try {
                                // Cached favorite IDs are stored under "map"/"favorites". Each ID
                                // flags the first pin whose pinID matches and then stops, so if
                                // two pins share an ID only the first is marked.
                                val favorites = mAct!!.transactionCoordinator!!
                                    .load("map", "favorites") as Vector<String>
                                for (`val` in favorites) {
                                    for (p in ocvMap!!.pins) {
                                        if (`val` == p.pinID) {
                                            p.favorited = true
                                            break
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // Any failure, such as nothing cached or a value of another type,
                                // leaves every pin unfavorited, and binding still goes ahead.
                                OCVLog.d("OCV - Caching Error", "No favorites cached, leaving all as unfavorited")
                            }

                            // Binding comes after favorites are flagged, so both pages get the
                            // marked pins.
                            bind()
                        } else {
                            // A null result is reported through error, which shows a toast.
                            error("Could not load map, check internet connection and try again.")
                        }
                    }

                }

                // The parser reports its result through rd, either receive or error.
                KotlinMapParser.parse(rd, arguments!!.get("feed") as String)
            }
        })
        build.start()
        // The thread is registered with the activity's network coordinator after it starts.
        mAct!!.networkCoordinator!!.addThread(build)
    }

    /**
     * This method binds the PagerAdapter with MapViewFragment2 and MapListFragment2 and keeps the
     * toggle icons in sync with the selected page.
     */
    fun bind() {
        pager!!.offscreenPageLimit = 1


        // If the fragment is no longer attached, for example when parsing finishes after the user
        // has left, no adapter is installed.
        if (!isAdded) return

        // Uses the child fragment manager, so the page fragments belong to this fragment.
        pager!!.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence? {
                return if (position == 0) {
                    "Map"
                } else if (position == 1) {
                    "List"
                } else {
                    null
                }
            }

            // Removes any "states" entry from the saved bundle; a null bundle is returned as it
            // is.
            override fun saveState(): Parcelable? {
                val bundle = super.saveState() as Bundle?
                if (bundle != null) {
                    bundle.putParcelableArray("states", null)
                }
                return bundle
            }

            override fun getItem(position: Int): Fragment {
                return if (position == 1) {
                    val args = OCVArgs(Pair("ocvMap", ocvMap), Pair("toolbar", usesToolbar))
                    MapListFragment2.newInstance(args, mAct!!)
                } else if (position == 0) {
                    // The map page also gets the "subtypes" argument, plus sexOffender, which is
                    // true whenever a "name" argument is present.
                    val args = OCVArgs(Pair("ocvMap", ocvMap), Pair("subtypes", arguments!!.get("subtypes")), Pair("sexOffender", arguments!!.get("name") != null), Pair("toolbar", usesToolbar))
                    MapViewFragment2.newInstance(args, mAct!!)
                } else {
                    // Only reached for an index other than 0 or 1, which getCount never produces.
                    Fragment()
                }
            }

            override fun getCount(): Int {
                return 2
            }
        }

        pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Storing the position on ocvMap.pager lets a later onCreateOptionsMenu pick the
            // matching icon, for example MAP after the list page has been selected.
            override fun onPageSelected(position: Int) {
                val typedValue = TypedValue()
                mAct!!.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
                val pinkColor = typedValue.data

                if (ocvMap != null)
                    ocvMap!!.pager = position

                if (position == 0) {
                    fabToggle.setIcon(MaterialDrawableBuilder.IconValue.MENU)
                    // The menu item is checked first because the menu may not contain it.
                    if (menu.findItem(R.id.menu_view_toggle) != null) {
                        menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder
                            .with(mAct!!)
                            .setIcon(MaterialDrawableBuilder.IconValue.MENU)
                            .setColor(pinkColor)
                            .build()
                    }
                } else {
                    fabToggle.setIcon(MaterialDrawableBuilder.IconValue.MAP)
                    if (menu.findItem(R.id.menu_view_toggle) != null) {
                        menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder
                            .with(mAct!!)
                            .setIcon(MaterialDrawableBuilder.IconValue.MAP)
                            .setColor(pinkColor)
                            .build()
                    }
                }
            }
        })

        // The pager opens on the map page, and the floating toggle is set to the matching MENU
        // icon.
        pager!!.currentItem = 0
        fabToggle.setIcon(MaterialDrawableBuilder.IconValue.MENU)
    }

    //region Click Listeners

    override fun onClick(v: View?) {

    }

    //endregion

    companion object {

        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = MapFragment2()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

}
