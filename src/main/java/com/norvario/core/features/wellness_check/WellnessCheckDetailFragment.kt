/*
 * Shows one saved wellness check: its result text and icon, its date, and a two-tab pager whose
 * pages are built from this fragment's own arguments. The options menu deletes the check after a
 * confirmation, or shares it as plain text. Storage goes through cache, which loads the feed's
 * cached Vector of items, removes this item and, when replacing, puts it back at its old index
 * with the text from the notes field. onStop writes the item back on every stop unless it was
 * deleted, so a delete must set the deleted flag before the fragment leaves the screen.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.transactions.Delegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class WellnessCheckDetailFragment : OCVFragment() {

    override fun setLayoutID() {
        layoutID = R.layout.wellness_check_detail_frag
    }

    /**
     * The views are looked up on first access, so they must not be read before the layout is
     * inflated; bind only runs from onViewInflated.
     */
    private val image: ImageView by lazy {
        findViewById(R.id.wellness_detail_image) as ImageView
    }
    private val result: AppCompatTextView by lazy {
        findViewById(R.id.wellness_detail_result) as AppCompatTextView
    }
    private val date: AppCompatTextView by lazy {
        findViewById(R.id.wellness_detail_date) as AppCompatTextView
    }
    private val viewPager: ViewPager by lazy {
        findViewById(R.id.viewPager) as ViewPager
    }
    private val tabLayout: TabLayout by lazy {
        findViewById(R.id.tab_layout) as TabLayout
    }
    private val notes: EditText by lazy {
        findViewById(R.id.wellness_detail_notes) as EditText
    }

    lateinit var wellnessItem: WellnessCheckFragment.WellnessCheckItem
    /**
     * Set only after a confirmed delete, so onStop does not add the removed item back to the
     * cache.
     */
    var deleted: Boolean = false

    override fun onViewInflated() {
        // A missing "item" argument, or one of another type, throws here, and bind reads
        // wellnessItem right after.
        wellnessItem = arguments["item"] as WellnessCheckFragment.WellnessCheckItem
        setHasOptionsMenu(true)
        bind()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            val typedValue = TypedValue()
            // The menu icons take the theme's foregroundColor; if anything in this block throws,
            // the error is only logged and the menu may not appear.
            this.mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true)
            val color = typedValue.data
            MaterialMenuInflater
                .with(this.getContext())
                .setDefaultColor(color)
                .inflate(R.menu.menu_wellness_detail, menu)
        } catch (e: Exception) {
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_delete -> {
                OCVDialog.createAlertDialog(
                    this@WellnessCheckDetailFragment.mAct,
                    "Are you sure you wish to delete this wellness check?",
                    "Delete",
                    "No",
                    object : Delegate {
                        override fun execute() {
                            // The item is removed from the cache and deleted is set before the
                            // back stack is popped, so the later onStop skips its re-cache.
                            cache(false, wellnessItem)
                            deleted = true
                            mAct.fragmentCoordinator.popBackStack(this@WellnessCheckDetailFragment);
                        }
                    }
                );
            }
            R.id.menu_share -> {
                // Caching with replace first copies the notes field into wellnessItem, so the
                // shared text includes any unsaved notes.
                cache(true, wellnessItem)
                shareItem(wellnessItem)
            }
        }
        // Both handled items still return the superclass result instead of true.
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View) {

    }

    fun bind() {

        // A true result shows the healthcare prompt and icon; false shows "No Test Needed" with
        // the checkmark.
        if (wellnessItem.result) {
            result.text = "Contact Your Healthcare Provider"
            Glide.with(this.mAct as FragmentActivity)
                .load(R.drawable.ic_wellness_check_healthcare)
                .apply(RequestOptions().fitCenter())
                .into(image);
        } else {
            result.text = "No Test Needed"
            Glide.with(this.mAct as FragmentActivity)
                .load(R.drawable.ic_wellness_checkmark)
                .apply(RequestOptions().fitCenter())
                .into(image);
        }
        // The hour uses "h" with no leading zero here, while shareItem uses "hh" and adds "at".
        val simpleDateFormat = SimpleDateFormat("MMMM d, yyyy h:mm aaa", Locale.ENGLISH)
        date.text = simpleDateFormat.format(wellnessItem.date)

        // The adapter uses this fragment's child fragment manager, so the pages are nested child
        // fragments.
        viewPager.adapter = WellnessAdapter(childFragmentManager)
        // With autoRefresh set to true, the tabs follow later changes to the adapter.
        tabLayout.setupWithViewPager(viewPager, true)
    }

    private inner class WellnessAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> "Information"
                else -> "Notes"
            }
        }

        /**
         * Each page gets a new OCVArgs with the title, item, analyticsID and feed arguments; only
         * item is cast as non-null, so only a missing item throws. Position 0 gives the info page
         * and any other position gives the notes page.
         */
        override fun getItem(position: Int): Fragment? {
            val args = OCVArgs(
                SerialPair("title", this@WellnessCheckDetailFragment.arguments["title"] as Serializable?),
                SerialPair("item", this@WellnessCheckDetailFragment.arguments["item"] as WellnessCheckFragment.WellnessCheckItem),
                SerialPair("analyticsID", this@WellnessCheckDetailFragment.arguments["analyticsID"] as Serializable?),
                SerialPair("feed", this@WellnessCheckDetailFragment.arguments["feed"] as Serializable?)
            )
            val activity = mAct
            return when (position) {
                0 -> {
                    WellnessDetailInfoFragment.newInstance(args, activity)
                }
                else -> {
                    WellnessDetailNotesFragment.newInstance(args, activity)
                }
            }
        }

        // Pages are always rebuilt when the data set changes
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        override fun getCount(): Int {
            return 2;
        }
    }

    /**
     * The text runs in this order: the result line, the date, a blank line, "Your Responses:" with
     * each response's toString on its own line, a blank line, then the notes. With no responses,
     * only the heading appears.
     */
    fun shareItem(item: WellnessCheckFragment.WellnessCheckItem) {
        var shareString = ""
        shareString += if (item.result) "Contact Your Healthcare Provider\n" else "No Test Needed\n"
        val dateFormat = SimpleDateFormat("MMMM d, yyyy 'at' hh:mm aaa", Locale.ENGLISH)
        shareString += dateFormat.format(item.date) + "\n\n"
        shareString += "Your Responses:"
        val responseCount = item.responses.size
        for (i in 0 until responseCount) {
            shareString += "\n" + item.responses[i].toString()
        }
        shareString += "\n\n"
        shareString += "Notes:\n" + item.notes + "\n"
        this.mAct.share(shareString)
    }

    override fun onStop() {
        super.onStop()
        if (!deleted) {
            // This re-caches the item taken from the arguments, with the notes field's current
            // text.
            cache(true, arguments["item"] as WellnessCheckFragment.WellnessCheckItem)
        }
    }

    // Rewrites the cached list for this feed, either dropping the item or putting it back with the current notes
    fun cache(replace: Boolean, item: WellnessCheckFragment.WellnessCheckItem) {
        val transactionCoordinator = mAct.transactionCoordinator
        // The list is keyed by "WellnessCheck" and the feed argument, which must be a String. A
        // null or empty result starts a new Vector.
        var items = transactionCoordinator.load("WellnessCheck", arguments["feed"] as String) as Vector<WellnessCheckFragment.WellnessCheckItem>?
        if(items == null || items.isEmpty()) {
            items = Vector<WellnessCheckFragment.WellnessCheckItem>()
        }
        // The index is read before the removal so a replaced item keeps its place; both calls
        // match by equals, and remove drops only the first match. With [A, B, C] and item B: index
        // 1, then [A, C], then B goes back in at 1 to give [A, B, C]. An item not in the list gets
        // -1 and is appended at the end.
        val itemIndex = items.indexOf(item)
        items.remove(item)
        if (replace) {
            // Notes are copied into wellnessItem only on a replace; a delete leaves them as they
            // are.
            this.wellnessItem.notes = notes.text.toString()
            if (itemIndex < 0) {
                items.add(item)
            } else {
                items.add(itemIndex, item)
            }
        }
        // The list is written back in every case, so deleting an item that was not cached still
        // stores the list, which may be empty.
        transactionCoordinator.cache("WellnessCheck", this.arguments["feed"] as String, items)
    }

    companion object {

        @JvmStatic
        fun newInstance(
            args: OCVArgs,
            activity: CoordinatorActivity
        ): BaseFragment {
            // The OCVArgs is stored in the Bundle under "args", and the activity is set on the
            // fragment before it is returned.
            val detailFragment = WellnessCheckDetailFragment()
            detailFragment.setCoordinatorAct(activity)
            val arguments = Bundle()
            arguments.putSerializable("args", args)
            detailFragment.setArguments(arguments)
            return detailFragment
        }
    }

}
