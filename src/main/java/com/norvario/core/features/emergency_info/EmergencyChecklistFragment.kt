/*
 * Shows an emergency supply checklist as one flat list of section-header and item rows, with
 * checkbox states kept in the activity's transaction coordinator cache. On inflation, the rows and
 * section titles are read from that cache. Only when no cached rows exist are they built from the
 * feed in the arguments, merged with user-added items stored per section title. Each row's view
 * type picks its layout and margin: 0 header, 1 first item, 2 middle item, 3 last item of a
 * section. Adding an item through the floating button rebuilds the rows, writes every cache and
 * reruns inflation, which attaches a fresh adapter.
 */
package com.norvario.core.features.emergency_info

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.EmergencyInfoContent
import com.norvario.core.models.EmergencyInfoFeed
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView

class EmergencyChecklistFragment : OCVFragment() {
    val recyclerView: RecyclerView by lazy {
        findViewById(R.id.emergency_checklist) as RecyclerView
    }
    val linearLayoutManager = LinearLayoutManager(mAct)
    val addChecklistItemButton: MaterialIconView by lazy {
        findViewById(R.id.emergency_info_fab) as MaterialIconView
    }

    /**
     * onBind reads headerChecklistType for header rows and the other three views for item rows.
     */
    class EmergencyChecklistHolder(itemView: View) : BaseViewHolder(itemView) {
        var supplyName : AppCompatTextView? = null
        var descriptionInfoButton : ImageView? = null
        var checkbox : CheckBox? = null
        var headerChecklistType : AppCompatTextView? = null
        override fun bindViews() {
            descriptionInfoButton = findViewById(R.id.checklist_description) as ImageView
            supplyName = findViewById(R.id.checklist_item_name) as AppCompatTextView
            headerChecklistType = findViewById(R.id.header_title_tv) as AppCompatTextView
            checkbox = findViewById(R.id.checklist_checkbox) as CheckBox
        }
    }
    /**
     * One flattened row: viewType follows the 0 to 3 scheme, and header rows leave title and
     * description null. It is Serializable so the Vector of rows can be passed to the coordinator
     * cache.
     */
    class EmergencyChecklistItem(var sectionTitle: String?, var viewType: Int?): Serializable {
        var title: String? = null
        var description: String? = null
        var isCheckmarked: Boolean = false
    }

    private lateinit var adapter : BaseAdapter<EmergencyChecklistHolder, EmergencyChecklistItem>
    var data: EmergencyInfoFeed? = null
    var items: Vector<EmergencyChecklistItem> = Vector()
    /**
     * User-added items, keyed by section title and appended after the feed items of the section
     * with the same title.
     */
    var customItems: HashMap<String, Vector<com.norvario.core.models.EmergencyChecklistItem>> = HashMap()
    /**
     * Section titles in feed order, cached alongside the rows and offered in the section-picking
     * dialog.
     */
    var sections = Vector<String>()

    override fun onViewInflated() {
        mAct.startLoading()
        data = arguments.get("data") as EmergencyInfoFeed
        loadItems()
        // Cached rows take precedence, so once any exist the feed in the arguments is not
        // reapplied, and custom items and checks carry over.
        if (items.isEmpty()) {
            loadCustomItems()
            setItems()
            cacheItems()
        }
        build()
    }

    private fun build() {
        // A light navigation bar colour would give a faint icon, so the button is tinted black in
        // that case.
        val color = if (mAct.isLightColor(mAct.navBarColor)) Color.BLACK else mAct.navBarColor
        addChecklistItemButton.setColorFilter(color)
        addChecklistItemButton.setOnClickListener {
            // The dialog hands back the chosen section title, which then opens the item dialog for
            // that section.
            OCVDialog.createInitialInfoChecklistDialog(mAct, sections, object: ReturnDelegate<String> {
                override fun error(error: String) {
                }

                override fun receive(sectionTitle: String) {
                    addCustomChecklistItem(sectionTitle)
                }

            })
        }
        buildRecyclerView()
    }

    private fun buildRecyclerView() {
        // Ends the loading started in onViewInflated; onResume also passes through here.
        mAct.stopLoading()
        linearLayoutManager.isSmoothScrollbarEnabled = true
        recyclerView.layoutManager = linearLayoutManager
        // The adapter wraps the current items Vector, and loadItems replaces that field with a new
        // Vector, so the adapter is rebuilt after every load.
        adapter = object : BaseAdapter<EmergencyChecklistHolder, EmergencyChecklistItem>(mAct, recyclerView, items, R.layout.emergency_checklist_first_item) {
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): EmergencyChecklistHolder {
                when (viewType) {
                    1 -> {
                        val view = LayoutInflater.from(mAct).inflate(R.layout.emergency_checklist_first_item, parent, false)
                        return EmergencyChecklistHolder(view)
                    }
                    2 -> {
                        val view = LayoutInflater.from(mAct).inflate(R.layout.emergency_checklist_middle_item, parent, false)
                        return EmergencyChecklistHolder(view)
                    }
                    3 -> {
                        val view = LayoutInflater.from(mAct).inflate(R.layout.emergency_checklist_last_item, parent, false)
                        return EmergencyChecklistHolder(view)
                    }
                    else -> {
                        val view = LayoutInflater.from(mAct).inflate(R.layout.section_header, parent, false)
                        return EmergencyChecklistHolder(view)
                    }
                }
            }

            override fun getItemViewType(position: Int): Int {
                // Every row built by setItems gets a type, and cached rows come from setItems, so
                // the non-null assertion holds for both.
                return items[position].viewType!!
            }

            override fun onBind(holder: EmergencyChecklistHolder, item: EmergencyChecklistItem, position: Int) {
                /****
                 * The spacing between items is set here through the LayoutParams, so no layouts
                 * should have the margins set.
                 */
                val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
                // Holders are recycled, so every branch sets a margin. Example: a lone section
                // gives rows 0, 1, 2, 3, and row 3 is also the list's last index, so it gets 60dp
                // instead of the 15dp section gap.
                if (position == items.lastIndex) {
                    params.bottomMargin = mAct.getDP(60)
                } else if (item.viewType == 3){
                    params.bottomMargin = mAct.getDP(15)
                } else params.bottomMargin = 0
                holder.itemView.layoutParams = params

                if (item.viewType == 0) {
                    holder.headerChecklistType!!.text = item.sectionTitle
                } else {
                    holder.supplyName!!.text = item.title
                    holder.descriptionInfoButton!!.setOnClickListener {
                        OCVDialog.createAlertDialog(mAct, item.title, item.description)
                    }
                    holder.checkbox!!.isChecked = item.isCheckmarked
                    // The click has already toggled the box. Setting it from the negated model
                    // value and then flipping the model keeps the view and the row in step, and
                    // the new state is cached at once.
                    holder.checkbox!!.setOnClickListener {
                        holder.checkbox!!.isChecked = !item.isCheckmarked
                        item.isCheckmarked = !item.isCheckmarked
                        cacheItems()
                    }
                }

            }

        }
    }

    /**
     * Written under the same group and keys that loadItems reads back.
     */
    internal fun cacheItems() {
        mAct.transactionCoordinator.cache("emergencyInfo", "checklistItems", items)
        mAct.transactionCoordinator.cache("emergencyInfo", "checklistSections", sections)
    }
    private fun loadItems() {
        // A missing cache entry gives null, which falls back to an empty Vector; the cast assumes
        // the entry was written by cacheItems.
        items = mAct.transactionCoordinator.load("emergencyInfo", "checklistItems") as Vector<EmergencyChecklistItem>? ?: Vector()
        sections = mAct.transactionCoordinator.load("emergencyInfo", "checklistSections") as Vector<String>? ?: Vector()
    }
    private fun cacheCustomItems() {
        mAct.transactionCoordinator.cache("emergencyInfo", "customItems", customItems)
    }
    private fun loadCustomItems(){
        customItems = mAct.transactionCoordinator.load("emergencyInfo", "customItems") as HashMap<String, Vector<com.norvario.core.models.EmergencyChecklistItem>>? ?: HashMap()
    }

    /**
     * Reloads from the cache on every resume and rebinds, so states cached while away are shown.
     */
    override fun onResume() {
        super.onResume()
        loadItems()
        loadCustomItems()
        buildRecyclerView()
    }
    private fun setItems() {
        // Rows rebuilt from the feed keep the checks they had.
        val checked = items.filter { it.isCheckmarked }.map { Pair(it.sectionTitle, it.title) }
        if (items.isNotEmpty()) {
            items.clear()
        }
        if (sections.isNotEmpty()) {
            sections.clear()
        }
        // Each feed section becomes a header row followed by its merged items. Example: feed items
        // A and B plus custom item C give header(0), A(1), B(2), C(2), and then C is set to 3.
        data!!.checklist!!.forEach {
            sections.add(it.sectionTitle)
            // This local shadows the field, which is why the field is reached through this and the
            // labelled this below.
            val items = mergeFeedAndCustomItems(it)
            var item: EmergencyChecklistItem = EmergencyChecklistItem(it.sectionTitle, 0)
            this.items.add(item)
            items.forEachIndexed { index: Int, feedItem: com.norvario.core.models.EmergencyChecklistItem ->
                feedItem.apply {
                    val type: Int = if (index + 1 == 1) 1 else 2
                    item = EmergencyChecklistItem(it.sectionTitle, type)
                    item.title = this.title
                    item.description = this.description
                    // Checks are matched on section title plus item title, so two same-titled
                    // items in one section come back with the same state.
                    item.isCheckmarked = Pair(it.sectionTitle, this.title) in checked
                    this@EmergencyChecklistFragment.items.add(item)
                }
            }
            // item still refers to the last row added for this section, so a single item's type 1
            // becomes 3.
            item.viewType = 3
        }
    }

    /**
     * Feed items come first and custom items for the same title follow; section.items must be
     * non-null.
     */
    private fun mergeFeedAndCustomItems(section: EmergencyInfoContent): ArrayList<com.norvario.core.models.EmergencyChecklistItem> {
        val list = ArrayList<com.norvario.core.models.EmergencyChecklistItem>()
        list.apply {
            list.addAll(section.items!!)
            if (customItems[section.sectionTitle] != null) {
                list.addAll(customItems[section.sectionTitle]!!)
            }
            return list
        }
    }

    internal fun addCustomChecklistItem(sectionTitle: String) {
        // The key is created before the dialog opens, so it remains with an empty Vector if no
        // item is returned.
        if (customItems[sectionTitle] == null) {
            customItems[sectionTitle] = Vector()
        }
        OCVDialog.createInfoChecklistItemDialog(mAct, object : ReturnDelegate<com.norvario.core.models.EmergencyChecklistItem> {
            override fun error(error: String) {

            }

            override fun receive(value: com.norvario.core.models.EmergencyChecklistItem) {
                customItems[sectionTitle]!!.add(value)
                // Rebuilding from the feed clears every row; setItems carries the checks over.
                setItems()
                // Both caches are written before onViewInflated runs. Its loadItems reads the
                // rebuilt rows back, finds them non-empty, skips the feed rebuild and only
                // rebinds.
                cacheItems()
                cacheCustomItems()
                onViewInflated()
            }

        })
    }

    override fun setLayoutID() {
        layoutID = R.layout.emergency_checklist_frag
    }

    override fun onClick(v: View) {}

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity) : BaseFragment {
            val fragment = EmergencyChecklistFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
