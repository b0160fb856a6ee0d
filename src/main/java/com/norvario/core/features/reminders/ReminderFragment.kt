/*
 * Shows a list of reminders and lets the user add, edit and dismiss them through a detail screen.
 * On inflation it downloads one reminder from a feed through ReminderController, keeps it as a
 * template and binds a list that starts empty. Each row shows the title, start date and a
 * red-to-green indicator that tracks how near the date is. Adding and editing both serialize a
 * reminder to JSON, push a ReminderDetailFragment through the activity's coordinator, and register
 * a pop listener that writes the result back into the shared items vector or discards it.
 */
package com.norvario.core.features.reminders

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.Reminder
import com.norvario.core.parsers.ReminderController
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Vector

import kotlin.math.abs
import kotlin.math.min

class ReminderFragment : OCVFragment() {
    /**
     * Template reminder from the download; each add copies it. It is assigned in download's
     * receive just before bind runs, so the add listener that reads it never exists before it is
     * set.
     */
    lateinit var reminderModel: Reminder
    /**
     * Turns a Reminder into the JSON string handed to the detail fragment. Date fields are written
     * in RFC 3339 form, and KotlinJsonAdapterFactory lets Moshi handle the Kotlin model by
     * reflection.
     */
    val moshi: JsonAdapter<Reminder> = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .add(Date::class.java, Rfc3339DateJsonAdapter())
        .build()
        .adapter(Reminder::class.java)

    /** Downloads request data on inflation */
    override fun onViewInflated() {
        download()
    }

    /**
     * Start the download task
     */
    fun download() {
        val controller = ReminderController(mAct)
        // The feed identifier is read from the fragment arguments under the "feed" key. The cast
        // throws if that value is absent or not a String.
        val feed = (arguments.get("feed") as String)
        controller.download(feed, object : ReturnDelegate<Reminder> {
            override fun receive(reminder: Reminder?) {
                // A null result is ignored, so the list is never bound and the add button gets no
                // listener.
                if (reminder != null) {
                    reminderModel = reminder
                    // The downloaded reminder is only a template, never a row, so the list always
                    // starts empty.
                    bind(Vector())
                }
            }

            // Errors are only logged, and the screen stays unbound.
            override fun error(reason: String) {
                OCVLog.e("OCV - Parse Error", reason)
            }
        })
    }

    /**
     * Bind the submitted data to the client's UI
     */
    fun bind(items: Vector<Reminder>) {
        val context: Context = mAct
        // The adapter object is not kept in a field. The add handler below gets it back through
        // the RecyclerView's adapter property and casts it.
        view.findViewById<RecyclerView>(R.id.reminders).let {
            object : BaseAdapter<BaseViewHolder, Reminder>
                (context, it, items, R.layout.reminder_card) {
                /**
                 * The pattern keeps a leading space and uses a 12-hour clock with an AM/PM marker.
                 * Locale.ENGLISH fixes the marker text whatever the device language, and all rows
                 * share this one formatter.
                 */
                val date = SimpleDateFormat(" MM/dd/yyyy @ hh:mm aa", Locale.ENGLISH)
                override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                    return BaseViewHolder(getView(parent))
                }

                /**
                 * Blends a and b channel by channel; dist 0 gives a and dist 1 gives b.
                 */
                fun interpolate(a: Int, b: Int, dist: Float): Int {
                    return ArgbEvaluator().evaluate(dist, a, b) as Int
                }

                override fun onBind(holder: BaseViewHolder?, item: Reminder?, position: Int) {
                    if (holder != null && item != null) {
                        holder.itemView.findViewById<TextView>(R.id.reminder_title)
                            .text = item.title
                        holder.itemView.findViewById<TextView>(R.id.reminder_start_date)
                            .text = date.format(item.date)
                        holder.itemView.findViewById<CardView>(R.id.reminder_close)
                            .setOnClickListener(object: View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // Dismissing removes this exact row item through the adapter.
                                    remove(item)
                                }
                            })

                        // Milliseconds between now and the reminder date. Because of abs, a
                        // reminder two days past looks the same as one two days ahead.
                        val distRAW = abs(System.currentTimeMillis() - item.date.time)
                        /* Controls how quickly the colors change on the
                         * indicator based on how close the reminder is to the
                         * beginning date */
                        val maxWeek = 1000 * 60 * 60 * 24 * 7
                        // Clamped fraction of a week: 3.5 days gives 0.5, and seven days or more
                        // gives 1. maxWeek is 604,800,000 ms, which fits in an Int.
                        val dist = min(1f, distRAW.toFloat()/maxWeek)

                        @ColorInt val from = 0xFFFF0000.toInt()
                        @ColorInt val to = 0xFF00FF00.toInt()

                        // Red when the date is now, shading toward green as it nears a week away.
                        // At dist 0.5 the color lies halfway between the two.
                        @ColorInt val color = interpolate(from, to, dist)

                        // Both indicator views get the same color, each with its own
                        // ColorDrawable.
                        holder.itemView.findViewById<View>(R.id.indicator)
                            .background = ColorDrawable(color)
                        holder.itemView.findViewById<View>(R.id.indicator_h)
                            .background = ColorDrawable(color)

                        holder.itemView.findViewById<CardView>(R.id.reminder_edit)
                            .setOnClickListener(object : View.OnClickListener {
                                // Only a JSON copy of the row goes to the detail screen. The row
                                // object is replaced only if the pop listener writes frag.reminder
                                // back.
                                override fun onClick(v: View?) {
                                    // Set up the detail fragment
                                    val args = OCVArgs(
                                        SerialPair("title", "Edit Appointment"),
                                        SerialPair("reminder", moshi.toJson(item))
                                    )

                                    // Create the detail fragment
                                    val frag = ReminderDetailFragment
                                        .newInstance(args, mAct)

                                    // Add the new fragment to the coordinator and push to the stack
                                    mAct.fragmentCoordinator.newFragment(frag)

                                    // Add the delegate
                                    mAct.fragmentCoordinator
                                        .addOnFragmentPoppedListener(object : Delegate {
                                            // Runs when the coordinator pops frag. A false update
                                            // flag leaves the row as it was.
                                            override fun execute() {
                                                // Handle the return value
                                                val result = frag.update
                                                if (result) {
                                                    // Writes back at the item's current index in the
                                                    // list rather than the bound position, because
                                                    // items may have been added or removed since this
                                                    // row was bound.
                                                    val index = items.indexOfFirst { it === item }
                                                    // If the item was dismissed while the detail screen
                                                    // was open, nothing is written back.
                                                    if (index >= 0) {
                                                        items.set(index, frag.reminder)
                                                        notifyItemChanged(index)
                                                    }
                                                }
                                            }
                                        }, frag)
                                }
                            })
                    }
                }
            }
        }

        // Tints the add button with the app color before its click handler is wired.
        mAct.updateBGToAppColor(view.findViewById<CardView>(R.id.reminder_add))
        view.findViewById<CardView>(R.id.reminder_add)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Create a copy of the reminder
                    val reminder = reminderModel.copy()

                    view.findViewById<RecyclerView>(R.id.reminders).let {
                        @Suppress("UNCHECKED_CAST")
                        val adapter = it.adapter as BaseAdapter<BaseViewHolder, Reminder>

                        // The copy joins the list at once as a placeholder row, before the detail
                        // screen opens.
                        adapter.add(reminder)
                    }

                    // Set up the detail fragment
                    val args = OCVArgs(
                        SerialPair("title", "Edit Reminder"),
                        SerialPair("reminder", moshi.toJson(reminder))
                    )

                    // Create the detail fragment
                    val fragment = ReminderDetailFragment.newInstance(args, mAct)

                    // Add the new fragment to the coordinator and push to the stack
                    mAct.fragmentCoordinator.newFragment(fragment)

                    // Add the delegate
                    mAct.fragmentCoordinator.addOnFragmentPoppedListener(object : Delegate {
                        override fun execute() {
                            // Handle the return value
                            val result = fragment.update
                            if (result) {
                                // Treats the placeholder as the last entry of items, overwrites
                                // that slot with the edited reminder, then refreshes the same
                                // position.
                                items[items.size - 1] = fragment.reminder
                                view.findViewById<RecyclerView>(R.id.reminders).let {
                                    @Suppress("UNCHECKED_CAST")
                                    val adapter = it.adapter as BaseAdapter<BaseViewHolder, Reminder>

                                    adapter.notifyItemChanged(items.size - 1)
                                }
                            } else {
                                // Remove the reminder
                                view.findViewById<RecyclerView>(R.id.reminders).let {
                                    @Suppress("UNCHECKED_CAST")
                                    val adapter = it.adapter as BaseAdapter<BaseViewHolder, Reminder>
                                    // When the detail screen returns without an update, the
                                    // placeholder copy is removed again, so an abandoned add
                                    // leaves no row.
                                    adapter.remove(reminder)
                                }
                            }
                        }
                    }, fragment)
                }

            })
    }

    /**
     * Clicks are handled by the listeners set in bind, so this override does nothing.
     */
    override fun onClick(view: View?) {

    }

    override fun setLayoutID() {
        // This layout must contain the reminders RecyclerView and the reminder_add card that bind
        // looks up.
        layoutID = R.layout.reminder_frag
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, mAct: CoordinatorActivity): BaseFragment {
            val frag: BaseFragment = ReminderFragment()
            // The fragment's handlers use this activity to push detail screens through its
            // coordinator.
            frag.setCoordinatorAct(mAct)
            val bundle = Bundle()
            // All arguments travel as one serialized OCVArgs under the "args" key.
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }
}
