/*
 * Fills a detail screen from the single check item passed in the arguments under "item". The
 * summary, secondary title and secondary text are rendered from HTML. The responses are joined
 * into plain text for the response view. The views are looked up lazily on first use.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.text.Html
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs

class WellnessDetailInfoFragment: OCVFragment() {

    val summary by lazy {
        findViewById<AppCompatTextView>(R.id.wellness_detail_summary)
    }

    val secondaryTitle by lazy {
        findViewById<AppCompatTextView>(R.id.wellness_detail_secondary_title)
    }

    val secondary by lazy {
        findViewById<AppCompatTextView>(R.id.wellness_detail_secondary)
    }

    val response by lazy {
        findViewById<AppCompatTextView>(R.id.wellness_detail_response)
    }

    /* ------------------------------------------------------------------------ */
    //region Abstract Methods

    override fun onViewInflated() {

        // The cast is to a non-null type, so a missing "item" entry throws before any view is
        // filled.
        val item = arguments?.get("item") as WellnessCheckFragment.WellnessCheckItem

        summary.text = Html.fromHtml(item.summary)
        secondaryTitle.text = Html.fromHtml(item.secondaryTitle)
        secondary.text = Html.fromHtml(item.secondary)

        var str = ""

        // Each response's toString is followed by a blank line. For example, responses A and B
        // give "A\n\nB\n\n", so the text always ends with a blank line. An empty list leaves the
        // view empty.
        for(responseItem in item.responses)
            str += responseItem.toString() + "\n\n"

        response.text = str
    }

    override fun setLayoutID() {
        layoutID = R.layout.wellness_detail_info
    }

    override fun onClick(v: View?) {

    }

    //endregion

    /* ------------------------------------------------------------------------ */
    //region Inits

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = WellnessDetailInfoFragment()
            fragment.setCoordinatorAct(activity)
            val gameShowArgs = Bundle()
            gameShowArgs.putSerializable("args", args)
            fragment.setArguments(gameShowArgs)
            return fragment
        }
    }

    //endregion
}
