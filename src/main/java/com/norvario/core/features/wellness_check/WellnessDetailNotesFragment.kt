/*
 * Lets the user edit the notes of one check item and saves them into the cached history when the
 * fragment stops. onViewInflated loads the notes into the field. onStop calls cache, which loads
 * the history vector stored under "WellnessCheck" with the "feed" key. It puts the matching item
 * back at its old index with the current notes and writes the vector back. The keyboard is hidden
 * whenever the notes field loses focus.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.EditText

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs

import java.util.Vector

class WellnessDetailNotesFragment: OCVFragment() {

    val notes by lazy {
        findViewById<EditText>(R.id.wellness_detail_notes)
    }

    /* ------------------------------------------------------------------------ */
    //region Abstract Methods

    override fun onViewInflated() {

        val item = arguments?.get("item") as WellnessCheckFragment.WellnessCheckItem

        notes.text = SpannableStringBuilder(item.notes)

        notes.setOnFocusChangeListener { v, hasFocus ->
            if(!hasFocus)
                mAct.hideKeyboard()
        }

        // This copies the field text back into the item right after loading, so both hold the same
        // notes.
        item.notes = notes.text.toString()
    }

    override fun onStop() {
        super.onStop()

        // The item is read again from the same argument entry used in onViewInflated.
        val item = arguments?.get("item") as WellnessCheckFragment.WellnessCheckItem

        cache(item)
    }

    fun cache(item: WellnessCheckFragment.WellnessCheckItem) {
        val coordinator = mAct.transactionCoordinator

        // The cast is to a non-null type, so a missing "feed" entry throws here.
        val feed = arguments?.get("feed") as String

        // A null or empty cached history is replaced with a new vector so the lookup below still
        // works.
        var wellnessHistory = coordinator.load("WellnessCheck", feed) as Vector<WellnessCheckFragment.WellnessCheckItem>?

        if(wellnessHistory.isNullOrEmpty())
            wellnessHistory = Vector()

        // indexOf and remove match by the item's equals; position is -1 when no entry matches.
        val position = wellnessHistory.indexOf(item)

        wellnessHistory.remove(item)

        // The notes are copied before re-insertion, so the cached entry carries the latest text.
        item.notes = notes.text.toString()

        // The item goes back at its old index, so the order is kept. For example, in [a, b, c]
        // with b matching, position is 1; removal gives [a, c], and the insert gives [a, b, c]
        // with b's new notes. An item not found is not appended.
        if(position >= 0)
            wellnessHistory.add(position, item)

        coordinator.cache(
            "WellnessCheck",
            feed,
            wellnessHistory
        )
    }

    override fun setLayoutID() {
        layoutID = R.layout.wellness_detail_notes
    }

    override fun onClick(v: View?) {

    }

    //endregion

    /* ------------------------------------------------------------------------ */
    //region Inits

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = WellnessDetailNotesFragment()
            fragment.setCoordinatorAct(activity)
            val gameShowArgs = Bundle()
            gameShowArgs.putSerializable("args", args)
            fragment.setArguments(gameShowArgs)
            return fragment
        }
    }

    //endregion
}
