/*
 * Each text update is stored as ocvMap.filter, which ApplyFiltersClickListener passes to
 * pinDoesMatchFilter.
 */
package com.norvario.core.features.map_2

import com.norvario.core.base.QuickTextWatcher

class SearchTextWatcher(private val parent: SearchButtonClickListener) : QuickTextWatcher() {

    override fun onTextUpdated(text: String?) {
        parent.fragment.ocvMap!!.filter = text!!
    }
}
