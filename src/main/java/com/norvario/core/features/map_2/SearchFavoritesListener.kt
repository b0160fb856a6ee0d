/*
 * Stores the favorites checkbox state in ocvMap.searchFavorites. The value is only stored here and
 * does not change the map.
 */
package com.norvario.core.features.map_2

import android.widget.CompoundButton

class SearchFavoritesListener(private val parent: SearchButtonClickListener) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(checkbox: CompoundButton, isChecked: Boolean) {
        parent.fragment.ocvMap!!.searchFavorites = isChecked
    }
}
