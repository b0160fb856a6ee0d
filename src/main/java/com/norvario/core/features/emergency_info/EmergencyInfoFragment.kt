/*
 * Shows an emergency-information screen with two tabs, Contacts and Checklist, and lets the user
 * share a plain-text summary. On inflation the fragment reads its "feed" argument. If it is an
 * https URL, it downloads it through EmergencyInfoController; otherwise it parses the argument as
 * JSON with Moshi. The parsed EmergencyInfoFeed is stored in data before build runs on the UI
 * thread. build colors the tabs and share button from the activity's nav bar color and attaches a
 * two-page adapter whose checklist page receives data. The share button joins checklist items and
 * contact data, loaded from the transaction coordinator under "emergencyInfo", into one string for
 * the activity's share.
 */
package com.norvario.core.features.emergency_info

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.error.OCVLog
import com.norvario.core.models.EmergencyInfoFeed
import com.norvario.core.models.MyInfoData
import com.norvario.core.parsers.EmergencyInfoController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Vector

class EmergencyInfoFragment : OCVFragment() {
    /**
     * Stays null until the feed has been parsed; getItem reads it when the checklist page is
     * created, so it must be set before build attaches the adapter.
     */
    var data: EmergencyInfoFeed? = null

    /**
     * These lazy lookups resolve the view on first access, so they are only safe once the layout
     * is inflated; build is the first place that touches them.
     */
    val viewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.emergency_viewPager) }
    val tabLayout: TabLayout by lazy { findViewById<TabLayout>(R.id.emergency_tab) }
    val shareButton: Button by lazy { findViewById<Button>(R.id.emergency_share_button) }

    lateinit var feed: String

    override fun setLayoutID() {
        layoutID = R.layout.emergency_info_frag
    }

    override fun onViewInflated() {
        mAct.startLoading()
        // The cast throws if the "feed" argument is missing or not a String.
        getFeed(arguments["feed"] as String)
    }

    private fun getFeed(url: String) {
        if (url.startsWith("https://")) {
            val baseFeeds = EmergencyInfoController(mAct)
            baseFeeds.download(url,
                    object : ReturnDelegate<EmergencyInfoFeed> {
                        override fun receive(value: EmergencyInfoFeed?) {
                            if (value != null) {
                                data = value
                                // build is posted to the UI thread so its view and fragment work
                                // runs there, whichever thread delivers the callback.
                                mAct.runOnUiThread( { build() })
                            } else {
                                // This calls the delegate's own `error`, which logs and stops the loading.
                                error("EmergencyPlanFeed Request Returned Null")
                            }
                        }

                        override fun error(error: String) {
                            // The message passed in (a null response or a download error) is
                            // logged, and the loading indicator started in onViewInflated is
                            // stopped.
                            OCVLog.e("OCV - Key not found", error)
                            mAct.stopLoading()
                        }
                    })
        } else {
            // Anything other than an https URL is treated as the feed JSON itself
            try {
                // KotlinJsonAdapterFactory lets Moshi map JSON onto the Kotlin class by
                // reflection, honoring its constructor parameters and nullability.
                val jsonAdapter = Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(EmergencyInfoFeed::class.java)

                // fromJson returns null for a JSON null literal and throws on malformed JSON,
                // which the catch below handles.
                data = jsonAdapter.fromJson(url)

                if (data != null) {
                    mAct.runOnUiThread( { build() })
                }
            } catch (e: Exception) {

            }
        }
    }

    internal fun build()
    {
        // The callback can arrive after the fragment has been detached, and then
        // childFragmentManager and the views are not available.
        if(!isAdded)
            return

        val passedColor = mAct.navBarColor
        // A light nav color would be hard to read on the tabs, so black is used instead. For
        // example, a dark blue stays blue while a pale yellow becomes black. The `!!` applies only
        // to the non-light branch.
        val col = if (mAct.isLightColor(passedColor)) Color.BLACK else passedColor!!
        // Unselected tab text is black and the selected tab uses col.
        tabLayout.setTabTextColors(Color.BLACK, col)
        tabLayout.setSelectedTabIndicatorColor(col)

        mAct.updateBGToColor(findViewById<Button>(R.id.emergency_share_button), col)

        viewPager.adapter = EmergencyAdapter(childFragmentManager)
        // Tab labels come from the adapter's getPageTitle; passing true makes the tabs refresh if
        // the adapter's data set changes.
        tabLayout.setupWithViewPager(viewPager, true)
        shareButton.setOnClickListener { shareFeature() }
    }

    /**
     * Clicks on the share button go through the listener set in build, not through this method.
     */
    override fun onClick(v: View) {}

    private fun shareFeature() {
        var shareString = "Checklist: \n"
        // The share expects checklist items to be stored already under these keys; the `!!` below
        // throws if the load returns null.
        val itemList = mAct.transactionCoordinator.load<Vector<EmergencyChecklistFragment.EmergencyChecklistItem>>("emergencyInfo", "checklistItems")
        for (emci in itemList!!.elements()) {
            // viewType 0 marks a section header; every other row is an item. For example, a header
            // "Water" followed by a checked item "Store: 1 gallon" yields "\n\nWater\n\n✓ Store: 1
            // gallon".
            if (emci.viewType == 0)
                shareString += "\n\n" + emci.sectionTitle + "\n"
            if (emci.viewType != 0) {
                shareString += if (emci.isCheckmarked) {
                    "\n✓ "
                } else {
                    "\nX "
                }
                shareString += emci.title
                shareString += ": " + emci.description
            }
        }
        shareString += "\n\n"

        // When no contact data is stored, an empty MyInfoData is used so the section checks below
        // still run on a non-null object.
        var myInfoDataVector: MyInfoData? = mAct.transactionCoordinator.load<MyInfoData>("emergencyInfo", "emergencyContactData")

        if (myInfoDataVector == null) {
            myInfoDataVector = MyInfoData()
        }

        val familyVector = myInfoDataVector.familyItems
        // Each section heading is written only when its list is non-null and non-empty, and each
        // field line only when that field is non-empty, so blank entries add no empty labels.
        if(!familyVector.isNullOrEmpty())
        {
            shareString += "Family Contacts: \n"
            for(fam in familyVector)
            {

                if(!fam.title.isNullOrEmpty())
                    shareString += "Name: " + fam.title + "\n"
                if(!fam.type.isNullOrEmpty())
                    shareString += "Relation: " + fam.type + "\n"
                if(!fam.address.isNullOrEmpty())
                    shareString += "Address: " + fam.address + "\n"
                if(!fam.phone.isNullOrEmpty())
                    shareString += "Phone: " + fam.phone + "\n"
                if(!fam.homePhone.isNullOrEmpty())
                    shareString += "Home Phone: " + fam.homePhone + "\n"
            }
            shareString += "\n\n"
        }

        val medVector = myInfoDataVector.medicalItems
        if(!medVector.isNullOrEmpty())
        {
            shareString += "Medical Contacts: \n"
            for(med in medVector)
            {

                if(!med.title.isNullOrEmpty())
                    shareString += "Name: " + med.title + "\n"
                // Medical entries use the same "Relation" label as family entries for their type.
                if(!med.type.isNullOrEmpty())
                    shareString += "Relation: " + med.type + "\n"
                if(!med.address.isNullOrEmpty())
                    shareString += "Address: " + med.address + "\n"
                if(!med.phone.isNullOrEmpty())
                    shareString += "Phone: " + med.phone + "\n"
                if(!med.description.isNullOrEmpty())
                    shareString += "Description: " + med.description + "\n"
            }
            shareString += "\n\n"
        }

        val insuranceVector = myInfoDataVector.insuranceItems
        if(!insuranceVector.isNullOrEmpty())
        {
            shareString += "Insurance Contacts: \n"
            for(ins in insuranceVector)
            {
                if(!ins.title.isNullOrEmpty())
                    shareString += "Name: " + ins.title + "\n"
                if(!ins.type.isNullOrEmpty())
                    shareString += "Insurance Type: " + ins.type + "\n"
                if(!ins.phone.isNullOrEmpty())
                    shareString += "Phone: " + ins.phone + "\n"
                if(!ins.description.isNullOrEmpty())
                    shareString += "Description: " + ins.description + "\n"
            }
            shareString += "\n\n"
        }

        val outOfTownVector = myInfoDataVector.outOfTownItems
        if(!outOfTownVector.isNullOrEmpty())
        {
            shareString += "Out of Town Contacts: \n"
            for(outOfTown in outOfTownVector)
            {
                if(!outOfTown.title.isNullOrEmpty())
                    shareString += "Name: " + outOfTown.title + "\n"
                if(!outOfTown.phone.isNullOrEmpty())
                    shareString += "Phone: " + outOfTown.phone + "\n"
                if(!outOfTown.description.isNullOrEmpty())
                    shareString += "Description: " + outOfTown.description + "\n"
            }
            shareString += "\n\n"
        }

        val locationVector = myInfoDataVector.locationItems
        if(!locationVector.isNullOrEmpty())
        {
            shareString += "Location Contacts: \n"
            for(loc in locationVector)
            {
                if(!loc.title.isNullOrEmpty())
                    shareString += "Name: " + loc.title + "\n"
                if(!loc.phone.isNullOrEmpty())
                    shareString += "Phone: " + loc.phone + "\n"
                if(!loc.address.isNullOrEmpty())
                    shareString += "Address: " + loc.address + "\n"
                if(!loc.description.isNullOrEmpty())
                    shareString += "Description: " + loc.description + "\n"
            }
            shareString += "\n\n"
        }
        // Everything is built into one string and handed to the activity in a single share call.
        mAct.share(shareString)
    }

    /**
     * Pages are created on demand, so getItem reads data and arguments at that moment rather than
     * when the adapter is built.
     */
    private inner class EmergencyAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {

        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                // Position 0 is contacts and any other position is the checklist. Both pages get
                // the same title, toolbar, analyticsID and feed; only the checklist also gets the
                // parsed data.
                EmergencyContactsFragment.newInstance(OCVArgs(SerialPair("title", arguments.get("title")),
                        SerialPair("toolbar", usesToolbar),
                        SerialPair("analyticsID", arguments.get("analyticsID")),
                        SerialPair("feed", arguments.get("feed"))), mAct)
            } else {
                EmergencyChecklistFragment.newInstance(OCVArgs(SerialPair("title", arguments.get("title")),
                        SerialPair("toolbar", usesToolbar),
                        SerialPair("analyticsID", arguments.get("analyticsID")),
                        SerialPair("feed", arguments.get("feed")),
                        SerialPair("data", data)), mAct)
            }
        }

        /**
         * The tab labels map to getItem's branches: 0 is Contacts and every other position is
         * Checklist.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return if (position == 0) {
                "Contacts"
            } else {
                "Checklist"
            }
        }

        /**
         * Two pages match the two branches of getItem and getPageTitle.
         */
        override fun getCount(): Int {
            return 2
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // setCoordinatorAct is called before returning so the fragment is linked to the
            // activity before it is attached.
            val fragment: BaseFragment = EmergencyInfoFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            // The whole OCVArgs object is stored under the single "args" key.
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
