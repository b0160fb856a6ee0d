/*
 * Shows a map's pins as a scrollable list with a letter fast-scroller, a search-and-filter dialog
 * and a pin-type legend dialog. onViewInflated reads the OCVMap from the arguments and builds the
 * first-letter section data (strings, indexes, positions), which MapAdapter serves through
 * SectionIndexer. The search dialog writes filter choices straight into the shared OCVMap, and its
 * search button turns them into ocvMap.filteredPins. setUserVisibleHint, onResume and
 * onViewInflated each choose between filteredPins and the full markers, then rebuild the list
 * through setupRecyclerViewWithPins. Tapping a row either runs a linked manifest feature or opens
 * MapDetailViewFragment2.
 */
package com.norvario.core.features.map_2

import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.util.SparseIntArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SectionIndexer
import android.widget.SpinnerAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.Manifest
import com.norvario.core.models.OCVMap
import com.norvario.core.runners.ManifestActionRunner
import com.norvario.core.transactions.Delegate
import com.norvario.core.utility.OCVArgs
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialIconView
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller

class MapListFragment2 : OCVFragment()
{
	/**
	 * Shared map model that holds all search state (text, checked flags, dates, favorites), so
	 * choices survive reopening the dialog and rebuilding the list.
	 */
	private lateinit var ocvMap:OCVMap

	/**
	 * Set only when arguments were present; setUserVisibleHint rebuilds the list only after this
	 * is true.
	 */
	private var initialized = false
	/**
	 * Distinct first letters seen so far, used only to detect when a pin introduces a new letter.
	 */
	internal var strings:MutableSet<String> = HashSet()
	/**
	 * First letters in first-seen order; a letter's index in this list is its section number.
	 */
	internal var indexes = ArrayList<String>()
	/**
	 * Keys are the one-based count of the pin that introduced a new letter; values are that
	 * letter's section number.
	 */
	internal var positions = SparseIntArray()
	/**
	 * Replaced by a fresh Vector on each search, then stored as ocvMap.filteredPins.
	 */
	var filteredMarkers:Vector<OCVMap.Pin>? = null
	/**
	 * Every pin of the map; each search filters this full set, never the result of an earlier
	 * search.
	 */
	private lateinit var markers:Vector<OCVMap.Pin>

	/**
	 * When the fragment becomes visible, it reshows the filtered pins if a search is active and
	 * has results, otherwise all markers.
	 */
	override fun setUserVisibleHint(isVisibleToUser:Boolean) {
		super.setUserVisibleHint(isVisibleToUser)
		if(isVisibleToUser && initialized)
			if(ocvMap.filtering && ocvMap.filteredPins != null)
				setupRecyclerViewWithPins(ocvMap.filteredPins !!)
			else
				setupRecyclerViewWithPins(markers)
	}

	/**
	 * Wires the fast scroller and its letter indicator to the list and then attaches a new adapter
	 * over the given pins; any exception here is caught and dropped, so the list keeps its
	 * previous state.
	 */
	fun setupRecyclerViewWithPins(pins:Vector<OCVMap.Pin>) {
		try {
			val mapList = findViewById<RecyclerView>(R.id.map_list)
			val fastScroller = findViewById<VerticalRecyclerViewFastScroller>(R.id.map_fast_scroller)
			val indicator =
				findViewById<MapFastScrollerSectionIndicator>(R.id.map_fast_scroller_section_title_indicator)
			indicator.setIndicatorBackgroundColor(CoordinatorActivity.appColor)
			fastScroller.setRecyclerView(mapList)
			fastScroller.setSectionIndicator(indicator)
			// The list's scroll events drive the fast scroller so its handle tracks the list
			// position.
			mapList.setOnScrollListener(fastScroller.onScrollListener)
			mapList.layoutManager = LinearLayoutManager(mAct)
			// A new MapAdapter is built on each call and is not kept in a field; the list and
			// section calls reach it through the RecyclerView.
			MapAdapter(mAct, mapList, pins, R.layout.map_item_v2)
		}
		catch(e:Exception) {
		}
	}

	override fun onViewInflated() {
		// Resolves the theme's foregroundColor attribute so the zoom and search icons match the
		// theme.
		val typedValue = TypedValue()
		mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
		val thmColor = typedValue.data
		val button = findViewById<MaterialIconView>(R.id.pin_zoom_button)
		val search = findViewById<MaterialIconView>(R.id.pin_search_button)
		mAct.updateBGToAppColor(findViewById(R.id.button_container))
		button.setColor(thmColor)
		search.setColor(thmColor)
		val bundle = arguments
		// The map is read from the "ocvMap" argument, and its pins become the full marker list.
		if(bundle != null) {
			initialized = true
			ocvMap = bundle["ocvMap"] as OCVMap
			markers = ocvMap.pins
		}
		// Builds section data. For names Apple, Avocado, Bank: i=1 adds A (positions 1→0), i=2
		// adds nothing, i=3 adds B (positions 3→1), giving indexes [A, B].
		var i = 0
		for(p in markers) {
			i ++
			val initSize = strings.size
			strings.add("" + p.name[0])
			val newSize = strings.size
			if(newSize != initSize) {
				positions.put(i, initSize)
				indexes.add("" + p.name[0])
			}
		}
		// The first display uses the stored filtered pins when a search is active, so an earlier
		// search is kept.
		if(ocvMap.filtering && ocvMap.filteredPins != null)
			setupRecyclerViewWithPins(ocvMap.filteredPins !!)
		else
			setupRecyclerViewWithPins(markers)
		// Builds the search dialog each time it is opened and fills its controls from the current
		// OCVMap state.
		search.setOnClickListener {
			val dialogView =
				LayoutInflater.from(mAct).inflate(R.layout.dialog_layout_map_search, null, false) as ScrollView
			mAct.updateBGToAppColor(dialogView.findViewById(R.id.searchBar))
			mAct.updateBGToAppColor(dialogView.findViewById(R.id.map_search_cancel))
			mAct.updateBGToAppColor(dialogView.findViewById(R.id.map_search_clear))
			mAct.updateBGToAppColor(dialogView.findViewById(R.id.map_search))
			val searchView = dialogView.findViewById<TextView>(R.id.search)
			val countyFilter =
				dialogView.findViewById<AppCompatSpinner>(R.id.map_search_county_select)
			val cityFilter = dialogView.findViewById<AppCompatSpinner>(R.id.map_search_city_select)
			val tagFilter = dialogView.findViewById<AppCompatSpinner>(R.id.map_search_tags_select)
			val typeFilter =
				dialogView.findViewById<AppCompatSpinner>(R.id.map_search_type_select)
			val favoriteEnabled =
				dialogView.findViewById<SwitchCompat>(R.id.map_search_favorites)
			val startDate = dialogView.findViewById<Button>(R.id.map_search_start)
			val endDate = dialogView.findViewById<Button>(R.id.map_search_end)
			val clearSearch = dialogView.findViewById<Button>(R.id.map_search_clear)
			val cancel = dialogView.findViewById<Button>(R.id.map_search_cancel)
			val searchFilter = dialogView.findViewById<Button>(R.id.map_search)
			searchView.setText(ocvMap.filter)
			// Each edit writes the text into ocvMap.filter at once; the keyword takes effect only
			// when the search button runs.
			searchView.addTextChangedListener(object : QuickTextWatcher() {
				override fun onTextUpdated(text:String?) {
					ocvMap.filter = text !!
				}
			})
			// Builds the county, type and tag spinners from the map's filters, types and tags; the
			// listener reacts to county choices.
			val factory =
				MapFilterSpinnerFactory(mAct).setLayoutId(R.layout.check_spinner_item)
					.setFilters(ocvMap.filters).setTypes(ocvMap.pinTypes)
					.setTags(ocvMap.tags)
					.setListener(object : Delegate {
						// After a county change, the city spinner is rebuilt from the secondary
						// filters, and the city row is shown only while at least one primary
						// filter is checked.
						override fun execute() {
							cityFilter.adapter =
								MapFilterSpinnerFactory(mAct).setLayoutId(R.layout.check_spinner_item)
									.setFilters(ocvMap.getSecondaryFilters()).generateFilter() as SpinnerAdapter
							var hasFilterChecked = false
							for(filter in ocvMap.filters)
								if(filter.checked) hasFilterChecked = true
							dialogView.findViewById<RelativeLayout>(R.id.map_search_city_container).visibility =
								if(hasFilterChecked) View.VISIBLE else View.GONE
						}
					})
			countyFilter.adapter = factory.generateFilter() as SpinnerAdapter
			typeFilter.adapter = factory.generateType() as SpinnerAdapter
			tagFilter.adapter = factory.generateTag() as SpinnerAdapter
			favoriteEnabled.isChecked = ocvMap.searchFavorites
			favoriteEnabled.setOnCheckedChangeListener { _, isChecked ->
				ocvMap.searchFavorites = isChecked
			}
			// A date of 0 means unset, so the button keeps its layout label; set dates show as
			// MM/dd/yyyy.
			if(ocvMap.minDate != 0L)
				startDate.text = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(ocvMap.minDate)
			if(ocvMap.maxDate != 0L)
				endDate.text = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(ocvMap.maxDate)
			// The "date" tag check stops a second picker from opening while one is already shown.
			startDate.setOnClickListener {
				val fm = mAct.fragmentCoordinator.manager
				if(fm.findFragmentByTag("date") == null) {
					val datePickerDialog = DatePickerDialog.newInstance(object :
								DatePickerDialog.OnDateSetListener {
								override fun onDateSet(
									datePickerDialog:DatePickerDialog?,
									year:Int,
									monthOfYear:Int,
									dayOfMonth:Int
								) {
									val cal = Calendar.getInstance()
									// Sets year, zero-based month and day, and keeps the current
									// time of day from getInstance.
									cal[year, monthOfYear] = dayOfMonth
									ocvMap.minDate = cal.timeInMillis
									startDate.text = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(
										ocvMap.minDate
									)
								}
							})
					// A chosen end date caps the start picker, so the start cannot be picked after
					// it.
					val currMax = Calendar.getInstance()
					currMax.timeInMillis = ocvMap.maxDate
					if(ocvMap.maxDate > 0) datePickerDialog.setMaxDate(currMax)
					datePickerDialog.setStyle(R.style.OCVDefaultDialog, 0)
					datePickerDialog.show(mAct.fragmentManager, "date")
				}
			}
			// Mirrors the start picker but writes maxDate instead.
			endDate.setOnClickListener {
				val fm = mAct.fragmentCoordinator.manager
				if(fm.findFragmentByTag("date") == null) {
					val datePickerDialog = DatePickerDialog.newInstance(object :
								DatePickerDialog.OnDateSetListener {
								override fun onDateSet(
									datePickerDialog:DatePickerDialog?,
									year:Int,
									monthOfYear:Int,
									dayOfMonth:Int
								) {
									val cal = Calendar.getInstance()
									cal[year, monthOfYear] = dayOfMonth
									ocvMap.maxDate = cal.timeInMillis
									endDate.text =
										SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(
											ocvMap.maxDate
										)
								}
							})
					// A chosen start date sets the earliest day the end picker allows.
					val currMin = Calendar.getInstance()
					currMin.timeInMillis = ocvMap.minDate
					if(ocvMap.minDate > 0) datePickerDialog.setMinDate(currMin)
					datePickerDialog.setStyle(R.style.OCVDefaultDialog, 0)
					datePickerDialog.show(mAct.fragmentManager, "date")
				}
			}
			// Clears every primary, secondary, type and tag check, favorites and both dates, then
			// reopens the dialog empty through the search button's click handler.
			clearSearch.setOnClickListener {
				ocvMap.filtering = false
				val pFilters =
					ocvMap.filters.iterator()
				val types =
					ocvMap.pinTypes.iterator()
				val tagIterator =
					ocvMap.tags.iterator()
				while(pFilters.hasNext()) {
					val f = pFilters.next()
					val sFilters = f.filterSecondary.iterator()
					f.checked = false
					while(sFilters.hasNext())
						sFilters.next().checked = false
				}
				while(types.hasNext()) types.next().value.checked = false
				while(tagIterator.hasNext()) tagIterator.next().checked = false
				ocvMap.searchFavorites = false
				ocvMap.minDate = 0L
				ocvMap.maxDate = 0L
				OCVDialog.dismiss()
				search.callOnClick()
			}
			// Cancel discards the same state as clear and turns filtering off, but closes without
			// reopening.
			cancel.setOnClickListener {
				ocvMap.filtering = false
				val pFilters =
					ocvMap.filters.iterator()
				val types =
					ocvMap.pinTypes.iterator()
				val tagIterator =
					ocvMap.tags.iterator()
				while(pFilters.hasNext()) {
					val f = pFilters.next()
					val sFilters = f.filterSecondary.iterator()
					f.checked = false
					while(sFilters.hasNext())
						sFilters.next().checked = false
				}
				while(types.hasNext()) types.next().value.checked = false
				while(tagIterator.hasNext()) tagIterator.next().checked = false
				ocvMap.searchFavorites = false
				ocvMap.minDate = 0L
				ocvMap.maxDate = 0L
				OCVDialog.dismiss()
			}
			// Rebuilds the filtered list from all markers. A pin must pass every stage in order:
			// keyword, primary/secondary filter, type, tag, dates, favorites.
			searchFilter.setOnClickListener {
				ocvMap.filtering = true
				filteredMarkers = Vector()
				for(m in markers) {
					val pFilters = ocvMap.filters.iterator()
					val pTypes = ocvMap.pinTypes.iterator()
					val pTags = ocvMap.tags.iterator()
					var isOk: Boolean
					// Keyword stage: the filter text must appear in the name, description or
					// address, compared in English lowercase.
					if(m.name.toLowerCase(Locale.ENGLISH).contains(
							ocvMap.filter.toLowerCase(Locale.ENGLISH)
						) || m.description.toLowerCase(Locale.ENGLISH).contains(
							ocvMap.filter.toLowerCase(Locale.ENGLISH)
						) || m.address.toLowerCase(Locale.ENGLISH).contains(
							ocvMap.filter.toLowerCase(Locale.ENGLISH)
						)
					) {
						var pPrimaryChecked = false
						var pSecondaryChecked = false
						var primaryPass = false
						var secondaryPass = false
						var pPrimaryPass = false
						var pSecondaryPass = false
						// Example: county A is checked with secondary X checked and Y unchecked,
						// and B is unchecked. A pin in A/X passes, A/Y fails on secondary, and B
						// fails on primary.
						while(pFilters.hasNext()) {
							val f = pFilters.next()
							val sFilters = f.filterSecondary.iterator()
							if(f.checked) pPrimaryChecked = true
							if(f.checked && m.primaryFilter == f.name) pPrimaryPass = true
							// Secondary filters are scanned only for the checked primary filter that
							// matches this pin. If none of the scanned secondaries is checked, any
							// secondary value passes.
							if(f.checked && m.primaryFilter == f.name) while(sFilters.hasNext()) {
								val sF = sFilters.next()
								if(sF.checked) pSecondaryChecked = true
								if(sF.checked && m.secondaryFilter == sF.name) {
									pSecondaryPass = true
									break
								}
							}
							else continue
							if(pSecondaryPass) break
						}
						// With no primary filter checked, every pin passes; the secondary stage
						// likewise passes when no scanned secondary is checked.
						primaryPass = if(pPrimaryChecked) pPrimaryPass else true
						secondaryPass = if(pSecondaryChecked) pSecondaryPass else true
						if(primaryPass && secondaryPass) {
							var pTypeAnyChecked = false
							var isTypeOk = false
							// pinTypes is a map; the pin passes if its type name equals any
							// checked type, or if no type is checked.
							while(pTypes.hasNext()) {
								val type = pTypes.next()
								if(type.value.checked) pTypeAnyChecked = true
								if(type.value.checked && m.pinTypeName == type.value.name) {
									isTypeOk = true
									break
								}
							}
							isTypeOk = if(pTypeAnyChecked) isTypeOk else true
							if(isTypeOk) {
								var pTagAnyChecked = false
								var isTagOk = false
								// A pin passes if any of its tags names a checked tag, or if no
								// tag is checked; the inner break only leaves the scan of the
								// pin's own tags.
								while(pTags.hasNext()) {
									val tag = pTags.next()
									if(tag.checked) pTagAnyChecked = true
									for(t in m.tags) {
										if(tag.checked && t == tag.name) {
											isTagOk = true
											break
										}
									}
								}
								isTagOk = if(pTagAnyChecked) isTagOk else true
								if(isTagOk) {
									// The start must be on or after minDate (0 sets no lower
									// bound), and the end must be on or before maxDate unless
									// maxDate is 0.
									if(m.startDate >= ocvMap.minDate) {
										isOk =
											ocvMap.maxDate == 0L || m.endDate <= ocvMap.maxDate
										if(isOk) {
											// When favorites search is off, every pin passes; when
											// it is on, only favorited pins pass.
											val isFav = !ocvMap.searchFavorites or
													(ocvMap.searchFavorites and m.favorited)
											if(isFav) {
												//Add member to searched list
												filteredMarkers !!.add(m)
											}
											else {
											} //reject for failed favorite search
										}
										else {
										} //reject for invalid end
									}
									else {
									} //reject for invalid start
								}
								else {
								} //reject for invalid tag
							}
							else {
							} //reject for invalid type
						}
						else {
						} //reject for invalid filter
					}
					else {
					} //reject for invalid keyword
				}
				// Stores the result on the shared map so visibility changes and onResume show it
				// again.
				ocvMap.filteredPins = filteredMarkers
				setupRecyclerViewWithPins(ocvMap.filteredPins !!)
				OCVDialog.dismiss()
			}
			OCVDialog.createDialog(mAct, "Search & Filter", dialogView)
		}
		// Shows every pin type with its name and marker bitmap in a dialog.
		button.setOnClickListener {
			val recyclerView = LayoutInflater.from(mAct).inflate(
				R.layout.dialog_layout_map_legend,
				null,
				false
			) as RecyclerView
			recyclerView.layoutManager = LinearLayoutManager(mAct)
			// The anonymous adapter is built with the recycler view and a copy of the pin-type
			// values, and is not stored.
			object : BaseAdapter<LegendViewHolder, OCVMap.PinType>(
				mAct, recyclerView,
				Vector(ocvMap.pinTypes.values), R.layout.map_legend_item
			) {
				override fun instantiateViewHolder(
					parent:ViewGroup,
					viewType:Int
				):LegendViewHolder {
					return LegendViewHolder(getView(parent))
				}

				override fun onBind(holder:LegendViewHolder, item:OCVMap.PinType, position:Int) {
					val name = holder.name
					val icon = holder.icon
					name.text = item.name
					icon.setImageBitmap(OCVMap.PinType.getMarker(item, resources))
				}
			}
			OCVDialog.createDialog(mAct, "Legend", recyclerView)
		}
	}

	/**
	 * Supplies the layout that holds the list, fast scroller and buttons.
	 */
	override fun setLayoutID() {
		layoutID = R.layout.map_list2
	}

	/**
	 * On resume, the list is rebuilt from filtered pins or all markers by the same rule as on
	 * visibility.
	 */
	override fun onResume() {
		super.onResume()
		if(ocvMap.filtering && ocvMap.filteredPins != null)
			setupRecyclerViewWithPins(ocvMap.filteredPins !!)
		else
			setupRecyclerViewWithPins(markers)
	}

	override fun onClick(v:View) {}
	/**
	 * List adapter over one pin set that also serves fast-scroll sections from the fragment's
	 * indexes and positions.
	 */
	private inner class MapAdapter(
		context:Context,
		recyclerView:RecyclerView,
		items:Vector<OCVMap.Pin>, layoutId:Int
	) : BaseAdapter<MapListViewHolder, OCVMap.Pin>(
			context,
			recyclerView,
			items,
			layoutId
		), SectionIndexer {

		override fun instantiateViewHolder(parent:ViewGroup, viewType:Int):MapListViewHolder {
			return MapListViewHolder(getView(parent))
		}

		override fun onBind(holder:MapListViewHolder, item:OCVMap.Pin, position:Int) {
			holder.title.text = item.name
			// The address row is shown first and hidden only when the address is null or blank,
			// because recycled holders keep their earlier visibility.
			holder.address.visibility = View.VISIBLE
			if(item.address == null || item.address.isBlank())
				holder.address.visibility = View.GONE
			holder.address.text = item.address
			holder.image.setImageBitmap(OCVMap.PinType.getMarker(ocvMap.getPinType(item.pinTypeName), resources))

			// A row with a "featureID" extra runs that manifest feature; rows with no extras, or
			// extras without that name, open the detail fragment with the pin and map.
			holder.itemView.setOnClickListener {
				if(item.extras != null) {
					var id = ""
					var hasID = false
					// The loop does not stop at the first match, so if several extras are named
					// "featureID", the last one wins.
					for(p in item.extras)
						if(p.name == "featureID") {
							id = p.value
							hasID = true
						}
					if(hasID) {
						// Looks up the feature by id in the activity's manifest and runs it,
						// passing the current dialog.
						val manifest:Manifest = (mAct as ManifestActivity).manifest
						ManifestActionRunner.getInstance(mAct)
							.runFeature(manifest, (manifest.features[id] as FeatureObject), OCVDialog.currentDialog)
					}
					else
						mAct.fragmentCoordinator.newFragment(
							MapDetailViewFragment2.newInstance(
								OCVArgs(
									Pair("item", item),
									Pair("map", ocvMap)
								),
								mAct
							)
						)
				}
				else
					mAct.fragmentCoordinator.newFragment(
						MapDetailViewFragment2.newInstance(
							OCVArgs(
								Pair("item", item),
								Pair("map", ocvMap)
							),
							mAct
						)
					)
			}
		}

		/**
		 * Section letters come in first-seen order, as getSectionForPosition counts them.
		 */
		override fun getSections():Array<String> {
			// Copies indexes into a new array on each call, so the scroller sees the letters as
			// they stand.
			val letters = arrayOfNulls<String>(indexes.size)
			var count = 0
			val itr = indexes.iterator()
			while(itr.hasNext()) letters[count ++] = itr.next()
			return letters as Array<String>
		}

		override fun getPositionForSection(section:Int):Int {
			// Reads positions with section as the key; SparseIntArray.get returns 0 when the key
			// is absent.
			return positions[section]
		}

		override fun getSectionForPosition(position:Int):Int {
			// Positions past the end are clamped to the last item; with 3 items, position 5 reads
			// item 2. An empty list returns -1.
			var pos = position
			if(pos >= items.size)
				pos = items.size - 1
			return if(items.size == 0) - 1 else indexes.indexOf("" + items[pos].name[0])
		}
	}

	/**
	 * Holds the title, address and pin-icon views of one list row, looked up once in bindViews.
	 */
	private inner class MapListViewHolder(itemView:View) : BaseViewHolder(itemView) {
		lateinit var title:TextView
		lateinit var address:TextView
		lateinit var image:ImageView
		override fun bindViews() {
			title = findViewById(R.id.map_list_item_title)
			address = findViewById(R.id.map_list_item_addr)
			image = findViewById(R.id.map_list_item_pin)
		}
	}

	/**
	 * Holds the icon and name views of one legend row.
	 */
	inner class LegendViewHolder(itemView:View) : BaseViewHolder(itemView) {
		lateinit var icon:ImageView
		lateinit var name:TextView
		override fun bindViews() {
			icon = itemView.findViewById(R.id.legend_pin_icon)
			name = itemView.findViewById(R.id.legend_pin_name)
		}
	}

	companion object {
		/**
		 * Creates the fragment bound to the coordinator activity and stores the OCVArgs under the
		 * "args" key.
		 */
		fun newInstance(args:OCVArgs, activity:CoordinatorActivity):BaseFragment {
			val fragment = MapListFragment2()
			fragment.setCoordinatorAct(activity)
			val bundle = Bundle()
			bundle.putSerializable("args", args)
			fragment.setArguments(bundle)
			return fragment
		}
	}
}
