/*
 * Shows a checklist, parsed from a feed, as a list of cards: type 1 items get a checkbox and all
 * other items become bold header cards. build parses on a background thread, then stores the list,
 * binds the adapter and copies checked states from a cached list by title. onPause caches the
 * current list under the same keys build reads, so ticks come back on the next load, and the share
 * menu item sends a text listing of every item. The items field is shared by the adapter, the
 * checkbox listeners, sharing and caching.
 */
package com.norvario.core.features.checklist

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Process
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.ChecklistItem
import com.norvario.core.parsers.OCVChecklistParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialMenuInflater

class OCVChecklistFragment : OCVFragment() {

    /**
     * Unset until the parser returns; checkbox listeners change its elements in place, so sharing
     * and caching see the current ticks.
     */
    private lateinit var items: Vector<ChecklistItem>

    override fun setLayoutID() {
        layoutID = R.layout.checklist_frag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onViewInflated() {
        // Loading and parsing run on first creation and whenever no list has been loaded yet.
        if (savedInstanceState == null || !::items.isInitialized) {
            // The matching stopLoading call is the last step of bind.
            mAct.startLoading()
            build()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        try {
            // The theme's foregroundColor attribute is resolved, and its data value becomes the
            // default tint for the menu icons.
            val tv = TypedValue()
            mAct.theme.resolveAttribute(R.attr.foregroundColor, tv, true)
            val foreground = tv.data

            val menuInflator = MaterialMenuInflater.with(context).setDefaultColor(foreground)
            menuInflator.inflate(R.menu.menu_basic_share, menu)

            menu.findItem(R.id.menu_share).setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    if (!::items.isInitialized) return false
                    // Header items are listed too. For example, Eggs ticked and Milk unticked give
                    // "Items:\nEggs [✔]\nMilk [ ]".
                    var shareString = "Items:"
                    for (i in items) {
                        shareString += ("\n" + i.title + if (i.isChecked) run { " [\u2714]" } else run { " [ ]" })
                    }

                    mAct.share(shareString)
                    return false
                }
            })
        } catch (e: Exception) {
            // Any failure in theme lookup or inflation is only logged, so the menu then has no
            // share action.
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }

    }

    fun build() {
        // Parsing runs off the calling thread at background priority, and the thread is registered
        // with the network coordinator after it starts.
        val buildThread = Thread(Runnable {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)

            OCVChecklistParser.parse(object : ReturnDelegate<Vector<ChecklistItem>> {
                override fun receive(returnedObj: Vector<ChecklistItem>?) {
                    // A null result throws here, before anything is bound or restored.
                    items = returnedObj!!
                    bind()

                    // Restore the checked states cached in onPause
                    try {
                        // A missing cache entry or a failed cast lands in the catch, which leaves
                        // the parsed states unchanged.
                        val oldItems = mAct.transactionCoordinator.load("checklist", "checkitems") as Vector<ChecklistItem>

                        // Each cached entry updates only the first parsed item with an equal
                        // title. A cached title that is no longer in the feed is ignored, and with
                        // duplicate titles only the first copy gets the cached state.
                        for (newItem in oldItems) {
                            for (item in items) {
                                if (item.title == newItem.title) {
                                    item.isChecked = newItem.isChecked
                                    break
                                }
                            }
                        }
                    } catch (e: Exception) {
                        OCVLog.d("OCV - Caching Error", "No items cached, leaving all as unchecked")
                    }

                }

                override fun error(error: String) {
                    // On a parse error, this fragment is popped first and then the message is
                    // shown.
                    mAct.fragmentCoordinator.popBackStack()

                    mAct.displayToast(error)
                }
            }, arguments!!.get("feed") as String)
        })

        buildThread.start()
        mAct.networkCoordinator.addThread(buildThread)
    }

    fun bind() {
        val metrics = DisplayMetrics()
        val logWidth = metrics.density

        val recycler: RecyclerView = findViewById(R.id.checklist_recyclerview)

        val mLayoutManager = LinearLayoutManager(context)
        recycler.layoutManager = mLayoutManager

        recycler.adapter = object : RecyclerView.Adapter<ChecklistItemViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChecklistItemViewHolder {
                val v = LayoutInflater.from(context).inflate(R.layout.checklist_detail_item, parent, false)
                return ChecklistItemViewHolder(v)
            }

            override fun onBindViewHolder(holder: ChecklistItemViewHolder, position: Int) {
                val currentModel = items[position]

                // Type 1 marks a checkable row, and every other type is drawn as a header.
                if (currentModel.type == 1) {

                    val font = Typeface.defaultFromStyle(Typeface.NORMAL)

                    holder.title.setText(currentModel.title)
                    holder.checkbox.visibility = View.VISIBLE
                    // The listener is cleared first because a recycled holder still carries the
                    // listener of the item it showed before. Setting isChecked with that listener
                    // attached would write this row's state into the old item.
                    holder.checkbox.setOnCheckedChangeListener(null)
                    holder.checkbox.isChecked = currentModel.isChecked
                    holder.checkbox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                            // position is fixed when the row is bound, and the tick is written
                            // into the shared list.
                            items[position]!!.isChecked = isChecked
                        }
                    })

                    holder.title.setTextColor(Color.BLACK)
                    holder.title.typeface = font
                    holder.container.setCardBackgroundColor(Color.LTGRAY)
                } else {
                    // Header rows hide the checkbox and use the app color as background with the
                    // theme foreground for text.
                    val font = Typeface.defaultFromStyle(Typeface.BOLD)

                    val tv = TypedValue()
                    mAct.theme.resolveAttribute(R.attr.foregroundColor, tv, true)
                    val foreground = tv.data
                    holder.title.setText(currentModel.title)
                    holder.title.typeface = font
                    holder.checkbox.visibility = View.GONE
                    holder.container.setCardBackgroundColor(CoordinatorActivity.appColor)
                    holder.title.setTextColor(foreground)
                }
            }

            override fun getItemCount(): Int {
                return items.size
            }

        }

        mAct.stopLoading()
    }

    override fun onClick(v: View) {

    }

    override fun onPause() {
        super.onPause()
        if (::items.isInitialized) {
            // The list, with the ticks set through the checkbox listeners, is stored under the
            // "checklist"/"checkitems" keys that build loads from.
            mAct.transactionCoordinator.cache("checklist", "checkitems", items)
        }
    }

    inner class ChecklistItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var container: CardView
        lateinit var title: TextView
        lateinit var checkbox: CheckBox

        /**
         * The three fields stay unset until this lookup runs.
         */
        override fun bindViews() {
            container = itemView.findViewById<View>(R.id.container) as CardView
            title = itemView.findViewById<View>(R.id.title) as TextView
            checkbox = itemView.findViewById<View>(R.id.checkbox) as CheckBox
        }
    }

    companion object {
        /**
         * Attaches the coordinator activity and puts the given args into the fragment's arguments
         * under the "args" key.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag: BaseFragment = OCVChecklistFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }
}
