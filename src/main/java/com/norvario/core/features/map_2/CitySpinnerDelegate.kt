/*
 * Fills the city spinner with the map's secondary filters. The city container is shown only when
 * at least one top-level filter is checked, and is set to GONE otherwise.
 */
package com.norvario.core.features.map_2

import android.view.View
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatSpinner
import com.norvario.core.R
import com.norvario.core.transactions.Delegate

class CitySpinnerDelegate(private val parent: SearchButtonClickListener, private val citySelector: AppCompatSpinner, private val holder: ScrollView) : Delegate {

    override fun execute() {
        citySelector.adapter = parent.fragment.mAct.let { (MapFilterSpinnerFactory(it)).setLayoutId(R.layout.check_spinner_item).setFilters(parent.fragment.ocvMap!!.getSecondaryFilters()).generateFilter()}
        // Once hasCity is set it stays true. An empty filters list leaves it false, which hides
        // the container.
        var hasCity = false
        for (acc in parent.fragment.ocvMap!!.filters) {
            if (acc.checked) {
                hasCity = true
            }
        }
        (holder.findViewById(R.id.map_search_city_container) as RelativeLayout).visibility =
                if (hasCity) View.VISIBLE else View.GONE
    }
}
