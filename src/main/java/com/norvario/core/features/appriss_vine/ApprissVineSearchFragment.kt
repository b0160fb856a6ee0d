/*
 * Shows a paginated, sortable list of inmate entries fetched as JSON from a feed endpoint, or in
 * search-only mode an empty view that fills only when a query is run. onViewInflated reads the
 * arguments and subtypes, then either selects a sort in the spinner, whose listener calls
 * parseFeed, or calls buildLayout directly. parseFeed and searchAPICall decode the response into
 * data and inmatesVector and then run buildLayout on the UI thread. buildLayout wires the search
 * bar and builds an adapter whose onBind requests the next page. The fields page, currentSort,
 * previousSort, isLoading and data are shared by all these callbacks, and the error path rolls
 * them back.
 */
package com.norvario.core.features.appriss_vine

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.ApprissInmateItem
import com.norvario.core.models.ApprissVineFeed
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Vector

import kotlin.math.ceil

class ApprissVineSearchFragment: OCVFragment() {

    /**
     * Entries of the latest fresh load or search only; inmatesVector is what accumulates across
     * pages.
     */
    lateinit var inmatesList: List<ApprissInmateItem>
    val inmatesRecycler by lazy { findViewById<RecyclerView>(R.id.inmates_list) }
    lateinit var inmateSearch: EditText
    /**
     * Stays null until buildLayout sees a non-empty inmatesVector; the pagination branch of
     * parseFeed dereferences it with !!, so pages are only requested once an adapter exists.
     */
    internal var adapter: BaseAdapter<InmateViewHolder, ApprissInmateItem>? = null
    /**
     * Every loaded entry in display order: replaced on a fresh load or search, appended to on
     * pagination, and also cached and handed to the detail screen.
     */
    lateinit var inmatesVector: Vector<ApprissInmateItem>
    val sortingSpinner by lazy { findViewById<Spinner>(R.id.spinner_sorting) }
    lateinit var apiKey: String
    var classic: Boolean = false
    var usePhotos: Boolean = true
    var useSMS: Boolean = true
    val searchOnlyView by lazy { findViewById<View>(R.id.search_only) }
    /**
     * True when the "searchOnly" subtype is present: there is no initial feed request, and
     * clearing the search empties the results instead of reloading the feed.
     */
    var onlySearch: Boolean = false
    val paginatingView by lazy { findViewById<ProgressBar>(R.id.pagination_loading) }
    /**
     * Set while a page request is in flight so onBind does not start a second one; cleared on
     * success or failure.
     */
    var isLoading: Boolean = false
    lateinit var apprissStage: String
    /**
     * 1-based page number; it is incremented before a pagination request and decremented again if
     * that request fails.
     */
    var page = 1
    var currentSort = ""
    /**
     * Holds the sort in effect before the last spinner change so the error path can restore it.
     */
    var previousSort = ""
    /**
     * Last decoded response; onBind reads its pagination block to decide whether more pages exist.
     */
    var data: ApprissVineFeed? = null

    override fun onViewInflated() {

        // The spinner-triggered load or buildLayout is what stops this loading indicator.
        mAct.startLoading()

        inmatesList = emptyList()

        apiKey = if(arguments["apiKey"] != null) arguments["apiKey"] as String else ""
        // Defaults to "prod" when the argument is absent; the "prep" subtype below overrides it
        // either way.
        apprissStage = (arguments["apprissStage"] as String?) ?: "prod"

        // Sorting spinner initialization
        val sortList = mutableListOf("Select sorting method")
        // Position 0 is a prompt, disabled here so the user cannot pick it.
        val sortAdapter = object: ArrayAdapter<String>(mAct, R.layout.spinner_item, sortList) {
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }
        }
        sortingSpinner.adapter = sortAdapter
        // Each user or programmatic selection reloads page 1 with the new sort.
        sortingSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Reset page to the first one whenever a change in spinner is made
                page = 1
                // Setting the previous sort to be our current sort
                previousSort = currentSort
                // Setting new sort param
                when (position) {
                    // Positions 1–4 map to the sort keys sent to the API; any other position
                    // leaves currentSort unchanged.
                    1 -> currentSort = "dateDesc"
                    2 -> currentSort = "dateAsc"
                    3 -> currentSort = "nameAZ"
                    4 -> currentSort = "nameZA"
                }
                mAct.startLoading()
                // inmateSearch is only assigned inside buildLayout, so before the first build
                // there is no search text to clear.
                if(::inmateSearch.isInitialized) { inmateSearch.text.clear(); mAct.hideKeyboard() }
                // If an inmateSearch was clicked on it will be cleared by this API call
                parseFeed(page.toString(), currentSort, false)
            }

            override fun onNothingSelected(parent: AdapterView<*>) { }

        }
        // The options are added after the adapter is set; ArrayAdapter uses this same list object,
        // so they still show in the spinner.
        sortList.add("Date Newest-Oldest")
        sortList.add("Date Oldest-Newest")
        sortList.add("A-Z")
        sortList.add("Z-A")

        // A missing "subtype" argument yields an empty list, which leaves every flag at its
        // default and selects the "dateDesc" sort.
        val subTypes = (if(arguments["subtype"] != null) arguments["subtype"] as ArrayList<String> else arrayListOf())
        if (subTypes.contains("classic")) { classic = true }
        if (subTypes.contains("registration-sms")) { useSMS = false }
        if (subTypes.contains("noImages")) { usePhotos = false }
        if (subTypes.contains("prep")) { apprissStage= "prep" }

        // Feed mode: the initial sort is chosen from the subtypes, with nameAZ checked first, then
        // nameZA, then dateAsc.
        if (!subTypes.contains("searchOnly")) {

            // Removing the searchOnly view because we don't need it in this configuration
            searchOnlyView.visibility = View.GONE

            // Subtypes contain the sort type the client would like to use
            currentSort = if (subTypes.contains("nameAZ")) "nameAZ" else if (subTypes.contains("nameZA")) "nameZA"
            else if (subTypes.contains("dateAsc")) "dateAsc" else "dateDesc"

            // Setting Sorting Spinner to the current sort value
            setSpinnerToSort()

        } else {

            // Search-only mode makes no feed request here, and buildLayout finds no inmatesVector,
            // so it shows the empty search view.
            onlySearch = true

            // Showing the searchOnly view and hiding both the recyclerview of inmates and the spinner
            searchOnlyView.visibility = View.VISIBLE
            inmatesRecycler.visibility = View.GONE
            sortingSpinner.visibility = View.GONE
            buildLayout()

        }

    }

    /**
     * With pagination false the response replaces the list and rebuilds the layout; with true it
     * is appended to inmatesVector and pushed into the existing adapter.
     */
    fun parseFeed(page: String, sort: String, pagination: Boolean) {

        // A pagination request shows only the small progress bar at the list's end, not the
        // full-screen loader.
        if (!pagination) { mAct.startLoading() }

        // The feed value is used only as the cache key below, not in the request.
        var feed: String = arguments["feed"] as String

        // Each page holds up to 25 entries; onBind divides totalInmates by the returned limit to
        // count the pages.
        val params: ArrayList<Pair<String, String>> = ArrayList(listOf(Pair("page", page), Pair("sort", sort), Pair("limit", "25")))

        // The API key travels as the x-api-key header, and the page, sort and limit go as query
        // parameters.
        mAct.apiCoordinator.GET("https://feed-api.example/dev/apprissList/",
            object : ReturnDelegate<String?> {
                override fun receive(value: String?) {

                    // A null body is handled as a failure by calling this delegate's own error
                    // method.
                    if (value != null) {

                        //Parsing
                        val feedAdapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ApprissVineFeed::class.java)
                        // The !! makes a body that decodes to JSON null throw instead of reaching
                        // the list code.
                        data = feedAdapter.fromJson(value)!!

                        if (!pagination) {

                            // Adding inmates list
                            inmatesList = data!!.entries

                            // Creating the vector of feed items -> putting it in the cache
                            inmatesVector = Vector(inmatesList)

                            // Building views must happen on the UI thread, so the layout work is
                            // posted there.
                            mAct.runOnUiThread {

                                buildLayout()

                            }

                        } else {

                            // Adding to the already populated inmatesVector
                            inmatesVector.addAll(data!!.entries)

                            mAct.runOnUiThread {

                                // The adapter gets the whole grown vector, not just the new page.
                                adapter!!.setItems(inmatesVector) //Added the vector items to the adapter
                                isLoading = false //Stopped paginating
                                paginatingView.visibility = View.GONE //Stopping loading

                            }

                        }

                        // The cache is written after both the fresh and the pagination branch, so
                        // it always holds the full accumulated list.
                        mAct.transactionCoordinator.cache("inmates_list", feed, inmatesVector)

                    } else {

                        error("No content")

                    }

                }

                // Shows a retry snackbar, logs the error and restores the shared paging and sort
                // state.
                override fun error(error: String) {

                    mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", OCVSnackbarPackage("Retry", object: Delegate {
                        override fun execute() {
                            // The retry repeats the call as a full reload with the same page and
                            // sort strings.
                            parseFeed(page, sort, false)
                        }
                    }))

                    OCVLog.e("OCV - Critical Error", error)

                    mAct.runOnUiThread {
                        currentSort = previousSort
                        // A failed page request is undone so the next scroll asks for the same
                        // page again; for example, a failed request for page 3 sets page back to
                        // 2.
                        if (pagination) this@ApprissVineSearchFragment.page--
                        isLoading = false
                        paginatingView.visibility = View.GONE
                        setSpinnerToSort()
                        // The layout is rebuilt from whatever inmatesVector already holds, or the
                        // empty view if it holds nothing.
                        buildLayout()
                    }

                }

            }, Pair("x-api-key", apiKey), params, arguments["appIDOverride"] as String?)

    }

    /**
     * Runs after every load, search and failure; each run rebinds the search listeners and creates
     * a new adapter over the current inmatesVector.
     */
    fun buildLayout() {

        //Search Bar Changes
        val searchBar = findViewById<ConstraintLayout>(R.id.searchBar)
        searchBar.setBackgroundColor(mAct.navBarColor)
        inmateSearch = searchBar.findViewById(R.id.inmate_search)
        inmateSearch.hint = "Search by Name or Inmate ID"
        // Only the search and done actions trigger anything, but the lambda returns true for every
        // action, consuming all of them.
        inmateSearch.setOnEditorActionListener { textView, i, keyEvent ->

            if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_DONE) {

                //Hiding Keyboard
                mAct.hideKeyboard()
                val input = inmateSearch.text.trim()

                // Whitespace-only input counts as empty, so the field is cleared rather than
                // searched.
                if (input.isEmpty()) {

                    //Clearing the input box in both on and off screen options
                    inmateSearch.text.clear()

                    // In search-only mode, clearing the query empties the results and shows the
                    // empty search view again.
                    if(onlySearch) {

                        inmatesVector = Vector()
                        buildLayout()

                    } else {

                        //This will only send a API request if they our using search as
                        //A filter and can cancel the search they already did
                        parseFeed(page.toString(), currentSort, false)
                    }

                } else {

                    //Searching with the text in the search bar
                    searchAPICall(inmateSearch.text.toString())

                }

            }
            true
        }
        // Treats deleting the last character as clearing the search.
        inmateSearch.setOnKeyListener(object: View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

                val stringFromEditText = inmateSearch.text.toString()

                // Fires when delete is pressed while the text has zero or one character; for
                // example, "A" followed by delete gives length 1, so the query is cleared and the
                // list is restored.
                if (keyCode == KeyEvent.KEYCODE_DEL && stringFromEditText.length < 2) {

                    //Clearing the input box in both on and off screen options
                    inmateSearch.text.clear()

                    if(onlySearch) {

                        inmatesVector = Vector()
                        buildLayout()

                    } else {

                        //This will only send a API request if we are using search results to filter preset results
                        //Pages from Search API persist for the most part so API call is not necessary
                        parseFeed(page.toString(), currentSort, false)

                    }

                }
                // Returning false lets the EditText still process the key itself.
                return false
            }

        })

        val manageNotifications = findViewById<Button>(R.id.manage_notifications)

        // The layout may not include this button, so it is only styled and wired when present.
        if (manageNotifications != null) {
            mAct.updateBGToAppColor(manageNotifications)
            manageNotifications.setOnClickListener {

                // The classic subtype chooses which registration page opens.
                val link = if(!classic) { "https://vinelink.vineapps.com/search/person/registration" } else {
                    "https://vinelink.com/classic/#/home"
                }

                mAct.transactionCoordinator.openLink(link)
            }
        }

        val dateSearch = findViewById<ImageView>(R.id.search_date_range)
        dateSearch.visibility = View.INVISIBLE

        mAct.stopLoading()

        //Inmate RecyclerView
        val layoutManager = LinearLayoutManager(mAct)
        layoutManager.isSmoothScrollbarEnabled = true
        val listContainer: FrameLayout = findViewById(R.id.inmates_frame)
        inmatesRecycler.layoutManager = layoutManager
        val inmatesPreview = listContainer.findViewById<ShimmerRecyclerView>(R.id.inmates_preview)
        inmatesPreview.visibility = View.GONE

        //Inmate Content Dynamics
        if (!::inmatesVector.isInitialized || inmatesVector.isEmpty()) {
            if (onlySearch) {

                searchOnlyView.visibility = View.VISIBLE
                inmatesRecycler.visibility = View.GONE
                val noEntries = findViewById<ImageView>(R.id.no_entries)
                noEntries.visibility = View.GONE

            } else {

                // In feed mode, an empty result leaves a plain white background with the list
                // hidden.
                val mainContent = findViewById<RelativeLayout>(R.id.inmates_frag)
                val contentBG = ColorDrawable(Color.WHITE)
                mainContent.background = contentBG
                inmatesRecycler.visibility = View.GONE

            }
        } else {

            inmatesRecycler.visibility = View.VISIBLE
            searchOnlyView.visibility = View.GONE

            // A fresh adapter over inmatesVector replaces any earlier one on each build.
            adapter = object : BaseAdapter<InmateViewHolder, ApprissInmateItem>(mAct, inmatesRecycler, inmatesVector, R.layout.inmate_cell) {
                override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): InmateViewHolder {
                    val view = getView(parent)
                    return InmateViewHolder(view)
                }

                override fun onBind(holder: InmateViewHolder?, item: ApprissInmateItem?, index: Int) {

                    // The next page loads when the row five from the end is bound, nothing is
                    // loading, and the page count covers page+1. Example: totalInmates 60 and
                    // limit 25 give ceil(2.4) = 3 pages; on page 2 with 50 rows, binding index 45
                    // requests page 3, and on page 3, 3 >= 4 is false, so paging stops. A response
                    // without pagination never pages.
                    if(data!!.pagination != null && index == inmatesVector.size - 5 && !isLoading && ceil(data!!.pagination!!.totalInmates.toDouble()/data!!.pagination!!.limit) >= page + 1) {

                            paginatingView.visibility = View.VISIBLE //Seeing Progressing Indicator on screen
                            isLoading = true //Starting Paginating
                            page++ //Responding to paginating
                            parseFeed(page.toString(), currentSort, true) //Response

                    }

                    holder?.let {

                        if (item != null) {

                            it.inmateName.text = item.title
                            it.inmateID.visibility = View.VISIBLE

                            // entryID itself is assumed present; only its id may be null, in which
                            // case the ID line is hidden.
                            if (item.entryID!!.id != null) {

                                it.inmateID.text = "Inmate ID: ${item.entryID!!.id}"

                            } else {

                                it.inmateID.visibility = View.GONE

                            }

                            it.status.visibility = View.VISIBLE

                            if(item.custodyStatus != null) {

                                it.status.text = "Status: ${item.custodyStatus}"

                            } else {

                                it.status.visibility = View.GONE

                            }

                            // A missing date and a zero timestamp get different messages;
                            // Date(sec).time equals sec, so this check is sec == 0.
                            if (item.date == null) {

                                it.admitDate.text = "No date available."

                            } else if(Date(item.date!!.sec!!).time == 0L) {

                                it.admitDate.text = "No date provided."

                            } else {

                                val calendar = Calendar.getInstance()
                                // sec holds seconds, so it is multiplied by 1000 to get the
                                // milliseconds Calendar expects.
                                calendar.timeInMillis = item.date!!.sec!! * 1000
                                // Formats as full English month name, day without padding, then
                                // year.
                                val admitDate = SimpleDateFormat("MMMM d, y", Locale.ENGLISH)
                                it.admitDate.text = "Date: ${admitDate.format(calendar.time)}"

                            }

                            if(!usePhotos) {

                                it.inmatePhoto.visibility = View.GONE

                            } else {

                                // Shows the first image's small size; an entry with no images
                                // loads nothing.
                                Glide.with(mAct).load(item.images.firstOrNull()?.small).into(it.inmatePhoto)

                            }

                            // Tapping a row opens the detail screen with this entry, the display
                            // flags and the whole loaded list.
                            it.itemView.setOnClickListener {

                                val args = OCVArgs(
                                    SerialPair("title", item.title),
                                    SerialPair("inmate", item),
                                    SerialPair("form", arguments["form"] as Serializable?),
                                    SerialPair("analyticsID", arguments["analyticsID"] as Serializable?),
                                    SerialPair("usePhotos", usePhotos),
                                    SerialPair("useSMS", useSMS),
                                    SerialPair("classic", classic),
                                    SerialPair("apiKey", arguments["apiKey"] as Serializable?),
                                    SerialPair("appIDOverride", arguments["appIDOverride"] as Serializable?),
                                    SerialPair("apprissStage", apprissStage),
                                    SerialPair("inmates", inmatesVector),
                                    SerialPair("adFeed", if (extend) arguments["adFeed"] as Serializable? else null),
                                    SerialPair("extend", extend)
                                )

                                val detail = ApprissVineDetailFragment.newInstance(args, mAct)

                                // When the detail screen is closed, the list is reloaded fully
                                // from the first page with the same sort; search-only results are kept.
                                mAct.fragmentCoordinator.addOnFragmentPoppedListener(object: Delegate {
                                    override fun execute() {
                                        // In feed mode the reload resets page to 1, which drops
                                        // any pages appended before the detail screen opened.
                                        if (!onlySearch) { page = 1; parseFeed(page.toString(), currentSort, false) }
                                    }
                                }, detail)

                                mAct.fragmentCoordinator.newFragment(detail)


                            }

                        }

                    }

                }

            }

        }

    }

    /**
     * Clicks are handled per row in the adapter, so this override does nothing.
     */
    override fun onClick(v: View?) {}

    /**
     * Sends only the query as "q", with no page or sort, and replaces the list with the results;
     * the rebuilt adapter pages only if the response carries a pagination block.
     */
    private fun searchAPICall(searchString: String) {

        mAct.startLoading()

        val params: ArrayList<Pair<String, String>> = ArrayList(listOf(Pair("q", searchString)))

        mAct.apiCoordinator.GET("https://feed-api.example/dev/apprissSearch/",
            object : ReturnDelegate<String?> {
                override fun receive(value: String?) {

                    if (value != null) {

                        //Parsing
                        val feedAdapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ApprissVineFeed::class.java)
                        // As in parseFeed, a body that decodes to null throws here.
                        data = feedAdapter.fromJson(value)!!

                        // Adding inmates list
                        inmatesList = data!!.entries

                        // Creating the vector of feed items
                        inmatesVector = Vector(inmatesList)

                        mAct.runOnUiThread {

                            buildLayout()

                        }

                    } else {

                        // A null body is reported through this delegate's own error method.
                        error("Search didn't receive meaningful response: Check Internet")

                    }

                }

                // The exception is thrown and caught at once, so only the catch block's snackbar
                // and log have effect.
                override fun error(error: String) {

                    try {
                        throw Exception("Couldn't properly connect to Appriss Search API")
                    } catch (e: Exception) {
                        mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", OCVSnackbarPackage("Retry", object: Delegate {
                            override fun execute() {
                                // The retry reloads the feed with the current page and sort, not
                                // the failed search.
                                parseFeed(page.toString(), currentSort, false)
                            }
                        }))
                        OCVLog.e("OCV - Critical Error", error)
                    }

                }

            }, Pair("x-api-key", apiKey), params, arguments["appIDOverride"] as String?)

    }

    /**
     * Maps the sort key back to its spinner position; unknown or empty keys select position 1,
     * "dateDesc", so the placeholder is never re-selected.
     */
    fun setSpinnerToSort() {
        when (currentSort) {
            "dateDesc" -> sortingSpinner.setSelection(1)
            "dateAsc" -> sortingSpinner.setSelection(2)
            "nameAZ" -> sortingSpinner.setSelection(3)
            "nameZA" -> sortingSpinner.setSelection(4)
            else -> sortingSpinner.setSelection(1)
        }
    }

    override fun onStop() {
        super.onStop()
        // Pending network tasks are cancelled when the fragment stops.
        mAct.networkCoordinator.cancelTasks()
    }

    override fun setLayoutID() { layoutID = R.layout.inmate_frag }

    /**
     * Holds one row's views; bindViews looks each one up in the inmate_cell layout.
     */
    inner class InmateViewHolder(itemView: View): BaseViewHolder(itemView) {

        lateinit var inmateName: TextView
        lateinit var inmateID: TextView
        lateinit var status: TextView
        lateinit var admitDate: TextView
        lateinit var inmatePhoto: ImageView

        override fun bindViews() {
            inmatePhoto = findViewById(R.id.inmate_photo)
            inmateName = findViewById(R.id.inmate_name)
            inmateID = findViewById(R.id.inmate_id)
            status = findViewById(R.id.custody_status)
            admitDate = findViewById(R.id.admit_date)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = ApprissVineSearchFragment()
            fragment.setCoordinatorAct(activity)

            val fragmentArgs = Bundle()

            fragmentArgs.putSerializable("args", args)

            fragment.setArguments(fragmentArgs)

            return fragment
        }

    }
}
