/*
 * Does the same reset as ClearFiltersClickListener and also empties the search field and the
 * free-text filter. It does not re-cluster the pins itself. Instead it dismisses the dialog and
 * then fires the search button's click, so that handler refreshes the map.
 */
package com.norvario.core.features.map_2

import android.view.View
import android.widget.TextView
import com.norvario.core.dialog.OCVDialog

class ClearSearchClickListener(private val parent: SearchButtonClickListener, private val searchView: TextView) : View.OnClickListener {

    override fun onClick(v: View?) {
        parent.fragment.ocvMap!!.filtering = false
        searchView.text = ""
        // The filter is also set directly here, so it ends up empty whether or not a watcher on
        // the text view updates it.
        parent.fragment.ocvMap!!.filter = ""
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
        parent.fragment.ocvMap!!.minDate = 0
        parent.fragment.ocvMap!!.maxDate = 0
        OCVDialog.dismiss()
        parent.searchButton.callOnClick()
    }

}
