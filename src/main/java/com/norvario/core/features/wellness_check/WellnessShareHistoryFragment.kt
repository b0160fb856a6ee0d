/*
 * Shows the wellness check history passed in the fragment's arguments under "items", lets the user
 * tick entries by tapping their cards, and shares the ticked ones as plain text. onViewInflated
 * reads the items, fills checkedVector with one false flag per item, and installs a local adapter.
 * The adapter's bind step draws each card and wires its tap to flip the matching flag. Each tap
 * recounts the flags and updates the selected label, the share button's opacity and unlocked. The
 * share button checks unlocked; when it is set, shareItems formats the flagged items and the
 * fragment pops itself off the coordinator's back stack.
 */
package com.norvario.core.features.wellness_check

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.features.wellness_check.WellnessCheckFragment.WellnessCheckButtonViewHolder
import com.norvario.core.features.wellness_check.WellnessCheckFragment.WellnessCheckItem
import com.norvario.core.utility.OCVArgs

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector

class WellnessShareHistoryFragment : OCVFragment() {

    val shareRecycler by lazy { findViewById(R.id.wellness_history) as RecyclerView }
    val numSelected by lazy { findViewById(R.id.selected_tv) as AppCompatTextView }
    val historyButton by lazy { findViewById(R.id.share_button) as Button }
    /**
     * Selection flags indexed by adapter position, matching items one to one once onViewInflated
     * has filled them; both the card taps and shareItems use this same vector.
     */
    val checkedVector: Vector<Boolean> = Vector()
    /**
     * True only while at least one flag in checkedVector is set, as recomputed on each card tap;
     * the share button reads it to choose between the alert and sharing.
     */
    var unlocked: Boolean = false

    var items: Vector<WellnessCheckItem>? = Vector()

    companion object {

        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag: BaseFragment = WellnessShareHistoryFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.wellness_share_history
    }

    override fun onViewInflated() {

        // The cast expects a Vector of WellnessCheckItem under "items" in the arguments; the loop
        // below sizes checkedVector from it, so each item gets exactly one flag.
        items = arguments.get("items") as Vector<WellnessCheckItem>
        // one unchecked entry per history item
        for (item in items!!) checkedVector.add(false)
        shareRecycler.layoutManager = LinearLayoutManager(mAct)

        class ShareAdapter : BaseAdapter<WellnessCheckFragment.WellnessCheckButtonViewHolder, WellnessCheckFragment.WellnessCheckItem>(mAct, shareRecycler, items, R.layout.wellness_check_history_item) {

            // Keyed by card view; because recycled holders reuse cards, this keeps each card's
            // first background so a reused card shown for a negative item can drop a red border
            // set earlier.
            private val defaultBackgrounds = HashMap<View, Drawable?>()

            override fun instantiateViewHolder(viewGroup: ViewGroup, viewType: Int): WellnessCheckButtonViewHolder {
                val view = getView(viewGroup)
                return WellnessCheckButtonViewHolder(view)
            }

            override fun onBind(
                holder: WellnessCheckButtonViewHolder?,
                item: WellnessCheckItem?,
                position: Int
            ) {
                val dateFormat = SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH)
                holder!!.date!!.text = dateFormat.format(item!!.date)

                val timeFormat = SimpleDateFormat("h:mm aaa", Locale.ENGLISH)
                holder.time!!.text = timeFormat.format(item.date)

                val card = holder.card!!
                // Records the background only on the first bind of a card; a later bind could
                // otherwise save the red border as the default.
                if (!defaultBackgrounds.containsKey(card)) defaultBackgrounds[card] = card.background
                if (item.result) {
                    Glide.with(mAct)
                        .load(R.drawable.ic_wellness_check_healthcare)
                        .apply(
                            RequestOptions()
                                .fitCenter()
                        )
                        .into(holder.image!!)

                    holder.result!!.text = "Contact your healthcare provider"
                    // The positive-result branch sets the red border; the negative branch restores
                    // the card's original background.
                    holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_red)
                } else {

                    holder.card!!.background = defaultBackgrounds[holder.card!!]
                    holder.image!!.setImageResource(R.drawable.ic_wellness_checkmark)
                    holder.result!!.text = "No Test Needed"
                }

                val checkbox = holder.card!!.findViewById<CheckBox>(R.id.wellness_item_checkbox)
                // Restores the checkbox from the stored flag, since a recycled card would
                // otherwise keep the tick state of the row it last showed.
                checkbox.isChecked = checkedVector[position]
                // The click handler captures the position from this bind and writes the new
                // checkbox state to checkedVector at that index.
                holder.card!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        checkbox.isChecked = !checkbox.isChecked
                        checkedVector[position] = checkbox.isChecked

                        // Counts every flag on each tap; for example, flags [true, false, true]
                        // give "2 Selected", full opacity and unlocked set to true.
                        var numChecked = 0
                        for ((index, value) in checkedVector.withIndex()) {
                            if (checkedVector[index]) numChecked++
                        }
                        if (numChecked == 0) {
                            numSelected.text = "None Selected"
                            historyButton.alpha = .5f
                            unlocked = false
                        }
                        else {
                            numSelected.text = "$numChecked Selected"
                            historyButton.alpha = 1f
                            unlocked = true
                        }
                    }
                })

                // Set again on every bind, and each listener reads only shared fragment state, so
                // whichever one is current behaves the same.
                historyButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (!unlocked) {
                            OCVDialog.createAlertDialog(mAct,"No Answer Selected" ,"You must select an answer before continuing")
                        }

                        else {
                            shareItems(checkedVector)
                            mAct.fragmentCoordinator.popBackStack(this@WellnessShareHistoryFragment)
                        }
                    }

                })

            }
        }

        shareRecycler.adapter = ShareAdapter()

    }

    override fun onClick(v: View?) {
    }

    /**
     * Builds one block per flagged item: the result line, the date as month name, day, year, "at"
     * and a twelve-hour time, then "Your Responses:" with each response's toString on its own
     * line, then "Notes:" and the notes. Each part is separated by blank lines.
     */
    private fun shareItems(selections: Vector<Boolean>) {
        val size = items!!.size
        var text = ""
        // Walks every index of items; selections must be at least as long as items, which the
        // filling loop in onViewInflated provides.
        for  (index: Int in 0..size-1) {
            if (selections[index]) {
                text += if (items!![index].result) {
                    "Contact Your Healthcare Provider\n"
                } else {
                    "No Test Needed\n"
                }

                val simpleDate = SimpleDateFormat("MMMM d, yyyy 'at' hh:mm aaa", Locale.ENGLISH)
                val stringDate = simpleDate.format(items!![index].date)
                text += "$stringDate\n\n"
                text += "Your Responses:"
                for (response in 0..items!![index].responses.size-1) text += "\n" + items!![index].responses[response].toString()
                text += "\n\n"
                text += "Notes:\n${items!![index].notes}"
                text += "\n\n"
            }
        }

        // Hands the whole accumulated string to mAct.share; the string stays empty if no flag is
        // set.
        mAct.share(text)

    }
}
