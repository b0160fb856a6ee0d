/*
 * Resets every filter selection but leaves the free-text search alone. It unchecks each filter and
 * its secondary entries, each pin type and each tag. It also turns off favorites search and zeroes
 * both dates. All pins from ocvMap.pins are then re-clustered, not a filtered list, and the dialog
 * is dismissed.
 */
package com.norvario.core.features.map_2

import android.view.View
import com.norvario.core.dialog.OCVDialog

class ClearFiltersClickListener(private val parent: SearchButtonClickListener) : View.OnClickListener {

    override fun onClick(v: View?) {
        parent.fragment.ocvMap!!.filtering = false
        val iter = parent.fragment.ocvMap!!.filters.iterator()
        val piter = parent.fragment.ocvMap!!.pinTypes.iterator()
        val titer = parent.fragment.ocvMap!!.tags.iterator()
        while (iter.hasNext()) {
            val next = iter.next()
            val siter = next.filterSecondary.iterator()
            next.checked = false
            while (siter.hasNext()) {
                val sNext = siter.next()
                sNext.checked = false
            }
        }

        while (piter.hasNext()) {
            val pNext = piter.next()
            pNext.value.checked = false
        }

        while (titer.hasNext()) {
            val tNext = titer.next()
            tNext.checked = false
        }
        parent.fragment.ocvMap!!.searchFavorites = false
        // A date of 0 means no bound, because the date pickers only apply a limit when the other
        // date is above 0.
        parent.fragment.ocvMap!!.minDate = 0
        parent.fragment.ocvMap!!.maxDate = 0
        parent.fragment.setUpClusterer(parent.fragment.gMap, parent.fragment.ocvMap!!.pins)
        OCVDialog.dismiss()
    }

}
