/*
 * Shows a searchable list of offender pins passed in through the fragment arguments and opens a
 * detail screen for the tapped row. onViewInflated reads "pins" and "subtype" from the arguments
 * and then calls bind, which attaches an anonymous BaseAdapter to the RecyclerView and wires up
 * the search field. Typed text, or the keyboard's search action, is lowercased and passed to the
 * adapter's filter. Each row's click forwards the whole pin list, the subtypes and several
 * argument values to SexOffendersDetailFragment.
 */
package com.norvario.core.features.sex_offenders

import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs
import java.io.Serializable
import java.util.Locale
import java.util.Vector

class SexOffendersListFragment : OCVFragment() {

    /**
     * Starts as an empty Vector and is replaced by the "pins" argument; if arguments are null,
     * bind never runs and the list stays unattached.
     */
    private var markers: java.util.Vector<OffenderWatchPin> = Vector()
    private lateinit var offenderList: RecyclerView
    /**
     * Assigned only when arguments exist, and only passed on to the detail screen.
     */
    private lateinit var subtypes: ArrayList<String>

    companion object {
        /**
         * Creates a new instance of SexOffendersListFragment
         */
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = SexOffendersListFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            // The OCVArgs go into the bundle under the single key "args".
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_list_frag
    }

    override fun onViewInflated() {
        offenderList = findViewById(R.id.offenders_list) as RecyclerView
        mAct.updateBGToAppColor(findViewById(R.id.searchBar))
        if (arguments != null) {
            markers = arguments!!["pins"] as Vector<OffenderWatchPin>
            subtypes = arguments!!["subtype"] as ArrayList<String>
            bind()
        }
    }

    fun bind() {

        // Visibility is only ever switched on here, so an empty pin list leaves the RecyclerView
        // as the layout declares it.
        if (markers.size != 0) {
            offenderList.visibility = View.VISIBLE
        }
        offenderList.layoutManager = LinearLayoutManager(mAct)

        // The adapter object is not kept in a variable; the search handlers below reach it only
        // through offenderList.adapter.
        object : BaseAdapter<OffenderViewHolder, OffenderWatchPin>(
            mAct,
            offenderList,
            markers,
            R.layout.offender_watch_cell
        ) {

            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): OffenderViewHolder {
                return OffenderViewHolder(getView(parent))
            }

            override fun onBind(holder: OffenderViewHolder, item: OffenderWatchPin, position: Int) {

                holder.itemView.setOnClickListener {
                    // The detail screen gets the same pin list and subtypes, so it can show the
                    // other pins as well. "adFeed" is forwarded only when extend is true and is
                    // sent as null otherwise.
                    mAct.fragmentCoordinator.newFragment(
                        SexOffendersDetailFragment.newInstance(
                            OCVArgs(
                                Pair("pin", item),
                                Pair("pins", markers),
                                Pair("subtype", subtypes),
                                Pair("toolbar", arguments!!["toolbar"] as Serializable?),
                                Pair("formDetailID", arguments!!["formDetailID"] as Serializable?),
                                Pair("formAutofillFieldId", arguments!!["formAutofillFieldId"] as Serializable?),
                                Pair("adFeed", if (extend) arguments!!["adFeed"] as Serializable? else null),
                                Pair("extend", extend)
                            ), mAct
                        )
                    )
                }
                // Rows are recycled, so a row without images clears the view to avoid showing the
                // previous offender's photo.
                if (item.images != null && item.images.size > 0) {
                    Glide.with(mAct).load(item.images[0]).into(holder.offenderPhoto)
                } else {
                    Glide.with(mAct).clear(holder.offenderPhoto)
                }
                holder.offenderName.text = item.title
                holder.offenderSubtitle.text = item.subtitle
                holder.offenderAddress.text = item.address
            }
            override fun inFilter(item: OffenderWatchPin, filter: String): Boolean {
                // Callers pass an already lowercased filter, and each field is lowercased with
                // Locale.ENGLISH, so matching ignores case. A row matches on name, subtitle or
                // address, even though it shows title.
                return (item.name.toLowerCase(Locale.ENGLISH).contains(filter) || item.subtitle.toLowerCase(Locale.ENGLISH).contains(
                    filter
                ) || item.address.toLowerCase(Locale.ENGLISH)
                    .contains(filter))
            }

            override fun onEmpty() {
                super.onEmpty()
                // Shows the no_entries image when the adapter reports that it has no rows to show.
                findViewById<ImageView>(R.id.no_entries).setVisibility(View.VISIBLE)
            }

            override fun onNonEmpty() {
                super.onNonEmpty()
                // Hides the no_entries image again once the adapter reports rows.
                findViewById<ImageView>(R.id.no_entries).setVisibility(View.GONE)
            }
        }

        val searchBar = findViewById<EditText>(R.id.offender_search)
        // Filters on every text change, so the list narrows as the user types.
        searchBar.addTextChangedListener(object : QuickTextWatcher() {
            override fun onTextUpdated(s: String) {
                (offenderList.adapter as BaseAdapter<*, *>).filter(s.toLowerCase(Locale.ENGLISH))
            }
        })

        searchBar.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returns true only for the search action, so any other editor action keeps its
                // default handling.
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    (offenderList.adapter as BaseAdapter<*, *>).filter(
                        v?.text.toString().toLowerCase(Locale.ENGLISH)
                    )
                    handled = true
                }
                return handled
            }
        })
    }

    override fun onClick(v: View?) {

    }

    /**
     * bindViews looks up the row's views by id. The offender_status view fills offenderSubtitle,
     * which onBind sets from item.subtitle.
     */
    inner class OffenderViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var offenderPhoto: ImageView
        lateinit var offenderName: TextView
        lateinit var offenderSubtitle: TextView
        lateinit var offenderAddress: TextView

        override fun bindViews() {
            offenderPhoto = findViewById(R.id.offender_photo)
            offenderName = findViewById(R.id.offender_name)
            offenderSubtitle = findViewById(R.id.offender_status)
            offenderAddress = findViewById(R.id.offender_address)
        }
    }
}
