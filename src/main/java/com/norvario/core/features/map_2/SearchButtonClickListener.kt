/*
 * Builds and shows the map's Search & Filter dialog on every tap of the search button, filling
 * each control from the criteria ocvMap holds and giving each one a listener from this package.
 * Each listener gets this object and, through it, the fragment and the button. The county, type
 * and tag spinners come from one MapFilterSpinnerFactory, whose listener is the city spinner's
 * delegate. A new dialog view is inflated on every tap, so only what ocvMap holds carries over
 * from an earlier dialog.
 */
package com.norvario.core.features.map_2

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.SpinnerAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import com.norvario.core.R
import com.norvario.core.dialog.OCVDialog
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The map's search button: opens the Search & Filter dialog over the map's current criteria. The
 * dialog's listeners reach the map through fragment, and clearing the search reopens the dialog
 * through searchButton.
 */
class SearchButtonClickListener(val fragment: MapViewFragment2, val searchButton: View) : View.OnClickListener {

    override fun onClick(v: View?) {
        val mAct = fragment.mAct
        val ocvMap = fragment.ocvMap
        val dialogView = LayoutInflater.from(mAct).inflate(R.layout.dialog_layout_map_search, null, false) as ScrollView
        // The search bar and the three buttons take the app's colour.
        mAct.updateBGToAppColor(dialogView.findViewById(R.id.searchBar))
        mAct.updateBGToAppColor(dialogView.findViewById(R.id.map_search_cancel))
        mAct.updateBGToAppColor(dialogView.findViewById(R.id.map_search_clear))
        mAct.updateBGToAppColor(dialogView.findViewById(R.id.map_search))

        val searchView = dialogView.findViewById<TextView>(R.id.search)!!
        val countyFilter = dialogView.findViewById<AppCompatSpinner>(R.id.map_search_county_select)!!
        val cityFilter = dialogView.findViewById<AppCompatSpinner>(R.id.map_search_city_select)!!
        val tagFilter = dialogView.findViewById<AppCompatSpinner>(R.id.map_search_tags_select)!!
        val typeFilter = dialogView.findViewById<AppCompatSpinner>(R.id.map_search_type_select)!!
        val favoriteEnabled = dialogView.findViewById<SwitchCompat>(R.id.map_search_favorites)!!
        val startDate = dialogView.findViewById<Button>(R.id.map_search_start)!!
        val endDate = dialogView.findViewById<Button>(R.id.map_search_end)!!

        searchView.text = ocvMap.filter
        // The text is set before the watcher is added, so filling in the stored text does not
        // trigger the watcher.
        searchView.addTextChangedListener(SearchTextWatcher(this))

        // The city spinner follows the checked primary filters.
        val citySpinner = CitySpinnerDelegate(this, cityFilter, dialogView)
        val factory = MapFilterSpinnerFactory(mAct).setLayoutId(R.layout.check_spinner_item)
            .setFilters(ocvMap.filters).setTypes(ocvMap.pinTypes).setTags(ocvMap.tags)
            .setListener(citySpinner)
        countyFilter.adapter = factory.generateFilter() as SpinnerAdapter
        typeFilter.adapter = factory.generateType() as SpinnerAdapter
        tagFilter.adapter = factory.generateTag() as SpinnerAdapter
        // Runs only after the three spinners have their adapters, so the city spinner starts out
        // matching the primaries checked now.
        citySpinner.execute()

        favoriteEnabled.isChecked = ocvMap.searchFavorites
        favoriteEnabled.setOnCheckedChangeListener(SearchFavoritesListener(this))

        // A date of 0 is unset, so the button keeps its own text.
        if (ocvMap.minDate != 0L) startDate.text = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(ocvMap.minDate)
        if (ocvMap.maxDate != 0L) endDate.text = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(ocvMap.maxDate)
        startDate.setOnClickListener(StartDateClickListener(this, startDate))
        endDate.setOnClickListener(EndDateClickListener(this, endDate))

        // map_search_clear gets the text view; map_search_cancel and map_search each act on the
        // whole search.
        dialogView.findViewById<Button>(R.id.map_search_clear)!!.setOnClickListener(ClearSearchClickListener(this, searchView))
        dialogView.findViewById<Button>(R.id.map_search_cancel)!!.setOnClickListener(ClearFiltersClickListener(this))
        dialogView.findViewById<Button>(R.id.map_search)!!.setOnClickListener(ApplyFiltersClickListener(this))

        // createDialog receives the title and the fully wired view.
        OCVDialog.createDialog(mAct, "Search & Filter", dialogView)
    }
}
