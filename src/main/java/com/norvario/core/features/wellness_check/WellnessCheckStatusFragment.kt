/*
 * Shows today's wellness-check status from fragment arguments. It reads a feed, whose content
 * supplies the HTML next-steps text, and a vector of check items, of which only the first is
 * examined. If that item is dated today and its result flag is false, its date and time are shown.
 * In every other case noCheckup swaps in the not-completed image and title and hides the date. The
 * views are bound lazily, so each is looked up on first access after inflation.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.text.Html
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.WellnessCheckFeed
import com.norvario.core.utility.OCVArgs

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Vector

class WellnessCheckStatusFragment: OCVFragment() {

    val wellnessStatus by lazy {
        findViewById<AppCompatTextView>(R.id.wellness_status_date)
    }

    val statusSuccess by lazy {
        findViewById<AppCompatImageView>(R.id.wellness_status_success_image)
    }

    val nextSteps by lazy {
        findViewById<AppCompatTextView>(R.id.wellness_status_steps)
    }

    val statusTitle by lazy {
        findViewById<AppCompatTextView>(R.id.wellness_status_title)
    }

    /* ------------------------------------------------------------------------ */
    //region Abstract Methods

    override fun onViewInflated() {

        // The cast is to a non-null type, so a missing "data" entry throws here rather than
        // yielding null.
        val data: WellnessCheckFeed = arguments?.get("data") as WellnessCheckFeed

        // The feed content must be present; a null content makes this line throw.
        val labels = data.content!!
        nextSteps.text = Html.fromHtml(labels.wellnessCheckStatus)

        // This cast is nullable, so a missing "items" entry is treated like an empty list and
        // leads to noCheckup.
        val items = arguments?.get("items") as Vector<WellnessCheckFragment.WellnessCheckItem>?

        if(items.isNullOrEmpty()) {
            noCheckup()
        }
        else {
            val item = items[0]

            // Comparing the yyyyMMdd strings compares calendar days in the default time zone. An
            // item from 23:59 yesterday checked at 00:01 today gives different strings and goes to
            // noCheckup.
            val sdf = SimpleDateFormat("yyyyMMdd")

            if(sdf.format(item.date) != sdf.format(Date()))
                noCheckup()
            else {
                // A true result is handled here the same as a missing checkup.
                if(item.result)
                    noCheckup()
                else {
                    // The date shows the full month name, day and year, then a new line with
                    // 12-hour time, an AM/PM marker and the zone abbreviation.
                    val sdf2 = SimpleDateFormat("MMMM dd, yyyy\nhh:mm a z")
                    wellnessStatus.text = sdf2.format(item.date)
                }
            }
        }
    }

    fun noCheckup() {
        statusSuccess.setImageResource(R.drawable.ic_wellness_status_notcompleted)
        wellnessStatus.visibility = View.GONE
        statusTitle.text = "Wellness Check NOT\nCompleted"
    }

    override fun setLayoutID() {
        layoutID = R.layout.wellness_check_today_status
    }

    override fun onClick(v: View?) {

    }

    //endregion

    /* ------------------------------------------------------------------------ */
    //region Inits

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = WellnessCheckStatusFragment()
            fragment.setCoordinatorAct(activity)
            val gameShowArgs = Bundle()
            gameShowArgs.putSerializable("args", args)
            fragment.setArguments(gameShowArgs)
            return fragment
        }
    }

    //endregion
}
