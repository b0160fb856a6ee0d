/*
 * Loads offender-registry pins from a feed and shows them in a two-page ViewPager, with the map at
 * position 0 and the list at position 1. On a fresh inflation it finds the pager, starts the
 * activity's loading state and calls build, which parses the feed on a background thread that is
 * registered with the network coordinator. The parser callback takes the first pin off as the
 * county and calls bind, which attaches the adapter and picks the starting page. An options-menu
 * item and, when no toolbar is used, a floating button each flip the pager between the two pages,
 * so bind must run only after pins and county are set.
 */
package com.norvario.core.features.sex_offenders

import android.annotation.SuppressLint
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
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.parsers.OffenderWatchParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class SexOffendersFragment : OCVFragment() {
    private lateinit var pager: ViewPager
    private lateinit var subtypes : ArrayList<String>
    /**
     * Once the parser callback has run, this holds only the offender pins, because the county
     * entry at index 0 has been removed.
     */
    lateinit var pins : Vector<OffenderWatchPin>
    lateinit var county : OffenderWatchPin

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_frag
    }

    override fun onViewInflated() {
        // The pager lookup and the feed load run only when there is no saved state.
        if(savedInstanceState == null) {
            pager = findViewById(R.id.map_pager)!!
            mAct.startLoading()
            build()
        }
    }

    override fun onClick(v: View) {
    }

    @SuppressLint("ResourceType", "CheckResult")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        try{
            var tv = TypedValue()
            mAct.theme.resolveAttribute(R.attr.foregroundColor, tv, true);

            MaterialMenuInflater
                    .with(context)
                    .setDefaultColor(tv.data)
                    .inflate(R.menu.menu_offender_watch_toggle, menu)

            // The title names the page the toggle leads to, so on the list page (item 1) it reads
            // "Map".
            if (pager.currentItem != 0)
                menu.findItem(R.id.offender_watch_view_toggle).title = "Map"
            else
                menu.findItem(R.id.offender_watch_view_toggle).title = "List"

            menu.findItem(R.id.offender_watch_view_toggle).setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    if(item!!.itemId == R.id.offender_watch_view_toggle) {
                        // Taps are ignored while the activity reports that it is loading.
                        if (!mAct.isLoading) {
                            if (pager.currentItem == 0) {
                                pager.currentItem = 1
                                menu.findItem(R.id.offender_watch_view_toggle).title = "Map"
                            } else {
                                pager.currentItem = 0
                                menu.findItem(R.id.offender_watch_view_toggle).title = "List"
                            }
                        }
                    }

                    // Returning false does not consume the event, so Android still dispatches it
                    // to the normal menu handling such as onOptionsItemSelected.
                    return false
                }
            })

        } catch (e : Exception) {
            // Any exception here, including a missing menu item, is only logged, and the menu
            // stays as far as it got inflated.
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }

    }

    fun build() {
        // The subtypes decide the starting page in bind and are also passed to both child pages.
        subtypes = arguments.get("subtypes") as ArrayList<String>

        val thread = Thread(Runnable {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)

            OffenderWatchParser.parse(object : ReturnDelegate<Vector<OffenderWatchPin>> {
                override fun receive(result: Vector<OffenderWatchPin>?) {
                    pins = result!!
                    // The first pin is the county itself, the rest are offenders
                    county = pins.firstElement()
                    // For a feed of 5 pins, county gets pin 0 and pins keeps the other 4. An empty
                    // result makes firstElement throw before anything is removed.
                    pins.removeAt(0)
                    // bind is called only after pins and county are assigned, because the
                    // adapter's pages read both.
                    bind()
                }

                override fun error(error: String) {
                    // On a parse error, this fragment is popped off the back stack and the error
                    // text is shown as a toast.
                    mAct.fragmentCoordinator.popBackStack()
                    mAct.displayToast(error)
                }
            }, arguments.get("feed") as String)

        })

        thread.start()
        mAct.networkCoordinator.addThread(thread)
    }

    fun bind() {
        // ViewPager raises any limit below 1 to 1, so with two pages both stay alive next to each
        // other.
        pager.offscreenPageLimit = 0
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {

            override fun getItem(position: Int): Fragment {
                when (position) {
                    // Only the map page receives the county pin; both pages get the same pins and
                    // subtypes.
                    0 -> return SexOffendersMapFragment.newInstance(OCVArgs(
                            Pair("pins", pins),
                            Pair("subtype", subtypes),
                            Pair("county", county),
                            Pair("toolbar", arguments.get("toolbar")),
                            Pair("formDetailID", arguments.get("formDetailID")),
                            Pair("formAutofillFieldId", arguments.get("formAutofillFieldId"))), mAct)
                    else -> return SexOffendersListFragment.newInstance(OCVArgs(
                            Pair("pins", pins),
                            Pair("subtype", subtypes),
                            Pair("toolbar", arguments.get("toolbar")),
                            Pair("formDetailID", arguments.get("formDetailID")),
                            Pair("formAutofillFieldId", arguments.get("formAutofillFieldId"))), mAct)
                }
            }

            override fun getPageTitle(position: Int): CharSequence? {
                when (position) {
                    0 -> return "Map"
                    1 -> return "List"
                }

                // Positions other than 0 and 1 have no title.
                return null
            }

            override fun getCount() = 2

            override fun saveState(): Parcelable? {
                // Drop the saved child fragment states
                var bundle = super.saveState() as Bundle?
                bundle?.putParcelableArray("states", null)
                return bundle
            }
        }

        // If subtypes contains "list", the pager opens on the list page; otherwise it opens on the
        // map.
        pager.currentItem = if (subtypes.contains("list"))
            1
        else
            0

        // With a toolbar, the floating toggle frame is hidden. Otherwise the frame is tinted with
        // the app color and the button flips pages, and unlike the menu toggle it does not check
        // the loading state.
        if (usesToolbar) {

            var fab = findViewById<View>(R.id.offenderwatch_fab_frame)
            fab.visibility = View.GONE

        } else {

            var frame = findViewById<FrameLayout>(R.id.offenderwatch_fab_frame)
            var fab = findViewById<MaterialIconView>(R.id.offenderwatch_fab)

            mAct.updateBGToAppColor(frame)

            fab.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    if(pager.currentItem == 0) {
                        pager.currentItem = 1
                        // The icon shows the page the button leads to, so on the list page it
                        // shows the map icon.
                        fab.setIcon(MaterialDrawableBuilder.IconValue.MAP)
                    }
                    else {
                        pager.currentItem = 0
                        fab.setIcon(MaterialDrawableBuilder.IconValue.LIBRARY_BOOKS)
                    }
                }
            })

            fab.visibility = View.VISIBLE
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(args : OCVArgs, activity : CoordinatorActivity) : BaseFragment =
                SexOffendersFragment().apply {
                    setCoordinatorAct(activity)
                    // The coordinator activity is set first, then the OCVArgs are stored
                    // serialized under the "args" key.
                    setArguments(Bundle().apply {
                        putSerializable("args", args)
                    })
                }
    }
}
