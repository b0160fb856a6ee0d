/*
 * Rebuilds the visible pin set from the current filter selections. The map and filteredPins are
 * cleared first. Then the names of checked tags, checked pin types and checked secondary entries
 * under checked filters go into three lists. Each marker is tested against these lists and the
 * free-text filter through pinDoesMatchFilter. The markers that match are re-clustered onto the
 * map, and loading ends.
 */
package com.norvario.core.features.map_2

import android.view.View
import com.norvario.core.dialog.OCVDialog
import java.util.ArrayList
import java.util.Vector

class ApplyFiltersClickListener(private val parent: SearchButtonClickListener) : View.OnClickListener {

    override fun onClick(v: View?) {
        parent.fragment.gMap?.clear()
        parent.fragment.mAct.startLoading()
        // filtering stays true until ClearFiltersClickListener or ClearSearchClickListener sets it
        // back to false.
        parent.fragment.ocvMap!!.filtering = true
        parent.fragment.ocvMap!!.filteredPins = Vector() //clear previously filtered pins
        val tags = ArrayList<String>()
        val pins = ArrayList<String>()
        val filters = ArrayList<String>()
        val iter = parent.fragment.ocvMap!!.tags.iterator()  //apply tag filters
        while (iter.hasNext()) {
            val next = iter.next()
            if (next.checked) {
                tags.add(next.name)
            }
        }

        val eter = parent.fragment.ocvMap!!.pinTypes.values.iterator()
        while (eter.hasNext()) {
            val next = eter.next()
            if (next.checked) {
                pins.add(next.name)
            }
        }

        val fiter = parent.fragment.ocvMap!!.filters.iterator()  //apply secondary filters of checked filters
        while (fiter.hasNext()) {
            val f = fiter.next()
            if (f.checked) {
                // Secondary entries count only when their parent filter is checked. A checked
                // secondary under an unchecked filter is ignored.
                val siter = f.filterSecondary.iterator()
                while (siter.hasNext()) {
                    val n = siter.next()
                    if (n.checked) {
                        filters.add(n.name)
                    }
                }
            }
        }

        val piter = parent.fragment.markers.iterator()
        while (piter.hasNext()) {
            //for each pin, check if it matches any filter criteria
            val pNext = piter.next()
            if (parent.fragment.pinDoesMatchFilter(pNext, parent.fragment.ocvMap!!.filter, tags, pins, filters)) {
                parent.fragment.ocvMap!!.filteredPins?.add(pNext)
            }
        }
        // If no marker matches, the clusterer gets an empty list, so the map stays cleared.
        parent.fragment.setUpClusterer(parent.fragment.gMap, parent.fragment.ocvMap!!.filteredPins!!)
        OCVDialog.dismiss()
        parent.fragment.mAct.stopLoading()
    }

}
