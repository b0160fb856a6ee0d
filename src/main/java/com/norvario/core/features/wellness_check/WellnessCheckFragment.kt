/*
 * Shows a wellness-check screen. The "feed" argument is either downloaded from an https URL or
 * parsed as JSON. The screen is then filled from that feed and from the stored history. The
 * history is loaded from the transaction coordinator under the "WellnessCheck" key and the feed
 * string, and it is reloaded in both build and onResume. Empty history switches the screen to
 * placeholder text taken from the feed. The buttons and list cards open the status, quiz,
 * share-history and detail screens. Each is registered so that closing it reruns onViewInflated,
 * which fetches the feed and rebuilds everything. The nested Serializable classes carry one
 * recorded check and its responses between these screens.
 */
package com.norvario.core.features.wellness_check

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.WellnessCheckFeed
import com.norvario.core.parsers.WellnessCheckController
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.Moshi
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Vector

class WellnessCheckFragment : OCVFragment() {

    /**
     * Holds the saved history. Both build and onResume replace a null or empty load with an empty
     * Vector, so after either of them this is non-null.
     */
    var items: Vector<WellnessCheckItem>? = Vector()
    /**
     * Only build sets this. onResume checks it so that placeholder text, which dereferences data,
     * is not touched before any feed has been built.
     */
    var loaded = false
    var data: WellnessCheckFeed? = null

    val todaysStatus by lazy { findViewById(R.id.todays_wellness_check) as Button }
    val completeWellnessCheck by lazy { findViewById(R.id.complete_wellness_check) as Button }
    val shareHistory by lazy { findViewById(R.id.wellness_share_history) as Button }
    val twoButtons by lazy { findViewById(R.id.wellness_check_buttons) as LinearLayout }
    val placeholderImage by lazy { findViewById(R.id.wellness_placeholder_image) as AppCompatImageView }
    val placeholder by lazy { findViewById(R.id.wellness_placeholder) as AppCompatTextView }
    val placeholderTitle by lazy { findViewById(R.id.wellness_placeholder_title) as AppCompatTextView }
    val recyclerView by lazy { findViewById(R.id.wellness_history) as RecyclerView }
    /**
     * Created when the fragment is constructed, using mAct at that moment, and reused by every
     * buildRecyclerView call.
     */
    val linearLayoutManager = LinearLayoutManager(mAct)

    /**
     * Caches the five views of one history row. Each field stays null until bindViews runs.
     */
    class WellnessCheckButtonViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var image: ImageView? = null
        var date: AppCompatTextView? = null
        var time: AppCompatTextView? = null
        var result: AppCompatTextView? = null
        var card: CardView? = null

        override fun bindViews() {
            image = findViewById(R.id.wellness_item_image) as ImageView?
            date = findViewById(R.id.wellness_item_date) as AppCompatTextView?
            time = findViewById(R.id.wellness_item_time) as AppCompatTextView?
            result = findViewById(R.id.wellness_item_result) as AppCompatTextView?
            card = findViewById(R.id.wellness_check_item) as CardView?
        }
    }

    override fun onViewInflated() {
        mAct.startLoading()

        // getFeed decides by prefix whether this string is a URL or the feed's JSON itself.
        val feed = arguments?.get("feed") as String
        getFeed(feed)
    }

    private fun getFeed(url: String) {
        if (url.startsWith("https://")) {
            WellnessCheckController(mAct).download(url, object : ReturnDelegate<WellnessCheckFeed> {
                override fun receive(value: WellnessCheckFeed?) {
                    // A null value with no error goes to error(...). Inside this object that call
                    // resolves to the override below, so it logs and stops loading instead of
                    // throwing.
                    value?.let {
                        data = value
                        // build touches views, so it is posted to the UI thread.
                        mAct.runOnUiThread { build() }
                    } ?: error("WellnessCheckFeed Request Returned Null")
                }

                // On a download error build() never runs, so the loading is stopped here.
                override fun error(error: String?) {
                    OCVLog.e("OCV - Key not found", error)
                    mAct.stopLoading()
                }
            })
        }
        else {
            // On a parse failure build() never runs, so the loading indicator started in
            // onViewInflated is stopped in the catch.
            try {
                val moshi = Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                val adapter = moshi.adapter(WellnessCheckFeed::class.java)
                // If fromJson returns null, data stays null and build is skipped.
                data = adapter.fromJson(url)
                data?.let {
                    mAct.runOnUiThread { build() }
                }
            }
            catch (e: Exception) {
                OCVLog.e("OCV - Feed parse failed", e.message)
                mAct.stopLoading()
            }
        }
    }

    fun build() {
        loaded = true
        // The history is read again on each build, so entries added by a screen that was just
        // closed show up. The cast to Vector<WellnessCheckItem> is unchecked.
        items = mAct.transactionCoordinator.load("WellnessCheck", arguments!!.get("feed") as String) as Vector<WellnessCheckItem>?
        if (items.isNullOrEmpty()) {
            items = Vector()
        }
        linearLayoutManager.isSmoothScrollbarEnabled = true

        // items can no longer be null here, so this only tests for an empty history.
        if (items.isNullOrEmpty()) {
            placeholderImage.visibility = View.VISIBLE
            // Placeholder title and body come from the feed content and are rendered as HTML.
            placeholderTitle.text = Html.fromHtml(data!!.content!!.wellnessCheckHistoryPlaceholderTitle)
            placeholderTitle.visibility = View.VISIBLE
            placeholder.text = Html.fromHtml(data!!.content!!.wellnessCheckHistoryPlaceholder)
            placeholder.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
        else {
            placeholderImage.visibility = View.GONE
            placeholderTitle.visibility = View.GONE
            placeholder.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
        // Each call creates a fresh adapter over the current items.
        buildRecyclerView()

        val top = twoButtons.findViewById<Button>(R.id.wellness_check_top_button)
        val bottom = twoButtons.findViewById<Button>(R.id.wellness_check_bottom_button)

        // Only the bottom button of the pair is used, as a share button; the top one is hidden.
        bottom.text = "Share This Feature"
        top.visibility = View.GONE
        bottom.setOnClickListener {
            mAct.share("Check out the Wellness Check feature to record and share your daily wellness checks")
        }

        todaysStatus.setOnClickListener {
            val fragment = WellnessCheckStatusFragment.newInstance(OCVArgs(
                SerialPair("title", arguments?.get("title") as Serializable?),
                SerialPair("items", items as Serializable?),
                SerialPair("data", data as Serializable?),
                SerialPair("analyticsID", arguments?.get("analyticsID") as Serializable?),
                SerialPair("feed", arguments?.get("feed") as Serializable?)
            ), mAct)
            // Reload the feed when the opened screen is closed
            mAct.fragmentCoordinator.addOnFragmentPoppedListener(Delegate { onViewInflated() }, fragment)
            mAct.fragmentCoordinator.newFragment(fragment)
        }

        completeWellnessCheck.setOnClickListener {
            val fragment = WellnessCheckQuizFragment.newInstance(OCVArgs(
                SerialPair("title", arguments?.get("title") as Serializable?),
                SerialPair("data", data as Serializable?),
                SerialPair("analyticsID", arguments?.get("analyticsID") as Serializable?),
                SerialPair("feed", arguments?.get("feed") as Serializable?)
            ), mAct)
            mAct.fragmentCoordinator.addOnFragmentPoppedListener(Delegate { onViewInflated() }, fragment)
            mAct.fragmentCoordinator.newFragment(fragment)
        }

        shareHistory.setOnClickListener {
            // items is read at click time, so a check completed since the last load counts.
            if(items.isNullOrEmpty()) {
                mAct.displayToast("Complete a Wellness Check first!")
            }
            else {
                val fragment = WellnessShareHistoryFragment.newInstance(OCVArgs(
                    SerialPair("title", arguments?.get("title") as Serializable?),
                    SerialPair("data", data as Serializable?),
                    SerialPair("items", items as Serializable?),
                    SerialPair("analyticsID", arguments?.get("analyticsID") as Serializable?),
                    SerialPair("feed", arguments?.get("feed") as Serializable?)
                ), mAct)
                mAct.fragmentCoordinator.addOnFragmentPoppedListener(Delegate { onViewInflated() }, fragment)
                mAct.fragmentCoordinator.newFragment(fragment)
            }
        }
        // This pairs with startLoading in onViewInflated.
        mAct.stopLoading()
    }

    private var adapter: BaseAdapter<WellnessCheckButtonViewHolder, WellnessCheckItem>? = null

    private fun buildRecyclerView() {
        recyclerView.layoutManager = linearLayoutManager
        adapter = object: BaseAdapter<WellnessCheckButtonViewHolder, WellnessCheckItem>(mAct, recyclerView, items, R.layout.wellness_check_item) {
            // Records each card's background the first time the card is bound, before any red
            // border is applied. Recycled rows can then get their original background back when
            // they show a non-alert item.
            private val defaultBackgrounds = HashMap<View, Drawable?>()

            override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): WellnessCheckButtonViewHolder {
                val view = getView(parent)
                return WellnessCheckButtonViewHolder(view)
            }

            override fun onBind(holder: WellnessCheckButtonViewHolder?, item: WellnessCheckItem?, position: Int) {
                // New formatters are built per bind, with English month names and an AM/PM time.
                val dformat = SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH)
                if (!defaultBackgrounds.containsKey(holder!!.card!!)) defaultBackgrounds[holder.card!!] = holder.card!!.background
                holder.date!!.text = dformat.format(item!!.date)

                val tformat = SimpleDateFormat("h:mm aaa", Locale.ENGLISH)
                holder.time!!.text = tformat.format(item.date)

                // A true result selects the alert state: the healthcare icon, the "Contact your
                // healthcare provider" text and a red card border.
                if(item.result) {
                    Glide.with(mAct as FragmentActivity)
                        .load(R.drawable.ic_wellness_check_healthcare)
                        .apply(RequestOptions().fitCenter())
                        .into(holder.image!!)

                    holder.result!!.text = "Contact your healthcare provider"
                    holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_red)
                }
                else {
                    // This branch restores the card's original background.
                    holder.card!!.background = defaultBackgrounds[holder.card!!]
                    holder.image!!.setImageResource(R.drawable.ic_wellness_checkmark)
                    holder.result!!.text = "No Test Needed"
                }

                // The listener is replaced on every bind, so a recycled card opens the item it
                // currently shows.
                holder.card!!.setOnClickListener {
                    val ocvArgs = OCVArgs(
                        SerialPair("title", arguments?.get("title") as Serializable?),
                        SerialPair("item", item as Serializable?),
                        SerialPair("analyticsID", arguments?.get("analyticsID") as Serializable?),
                        SerialPair("feed", arguments?.get("feed") as Serializable?)
                    )
                    val fragment = WellnessCheckDetailFragment.newInstance(ocvArgs, mAct)
                    // Qualified with this@WellnessCheckFragment because this code runs inside the
                    // adapter object.
                    mAct.fragmentCoordinator.addOnFragmentPoppedListener(Delegate { this@WellnessCheckFragment.onViewInflated() }, fragment)
                    mAct.fragmentCoordinator.newFragment(fragment)
                }
            }
        }
    }

    override fun onClick(v: View?) { }

    /**
     * Reloads the history and rebuilds the list on every resume. Placeholder updates wait for
     * loaded because they need data from the feed.
     */
    override fun onResume() {
        super.onResume()
        items = mAct.transactionCoordinator.load("WellnessCheck", arguments!!.get("feed") as String) as Vector<WellnessCheckItem>?
        if (items.isNullOrEmpty()) {
            items = Vector()
        }

        if(loaded) {
            if(items.isNullOrEmpty()) {
                placeholderImage.visibility = View.VISIBLE
                placeholderTitle.text = Html.fromHtml(data!!.content!!.wellnessCheckHistoryPlaceholderTitle)
                placeholderTitle.visibility = View.VISIBLE
                placeholder.text = Html.fromHtml(data!!.content!!.wellnessCheckHistoryPlaceholder)
                placeholder.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }
            else {
                placeholderImage.visibility = View.GONE
                placeholderTitle.visibility = View.GONE
                placeholder.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        }

        buildRecyclerView()
    }

    /**
     * Pairs one question with the chosen answers.
     */
    class WellnessCheckResponse(questionIn: String, choicesIn: Vector<String>): Serializable {
        var question: String = questionIn
        var choices: Vector<String> = choicesIn

        override fun toString(): String {
            return when {
                // With no choices the result is empty, even if the question is set. Otherwise each
                // choice goes on its own line after the question: "Fever?" with ["Yes"] gives
                // "Fever?\n- Yes".
                choices.size == 0 -> ""
                else -> "$question${choices.fold("") { t, i -> "$t\n- $i" }}"
            }
        }

        /**
         * Two responses are equal when they are of the same class and have equal questions and
         * element-wise equal choices, in the same order.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as WellnessCheckResponse

            if (question != other.question) return false
            if (choices != other.choices) return false

            return true
        }

        /**
         * Combines question and choices with the usual 31 multiplier, the same fields equals
         * compares.
         */
        override fun hashCode(): Int {
            var result = question.hashCode()
            result = 31 * result + choices.hashCode()
            return result
        }
    }

    /**
     * The lateinit fields must all be set before equals, hashCode or row binding reads them, or an
     * UninitializedPropertyAccessException is thrown.
     */
    class WellnessCheckItem : Serializable {
        lateinit var date: Date
        var result = false
        lateinit var summary: String
        lateinit var secondaryTitle: String
        lateinit var secondary: String
        lateinit var responses: Vector<WellnessCheckResponse>
        var notes: String = ""

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as WellnessCheckItem

            if (date != other.date) return false
            if (result != other.result) return false
            if (summary != other.summary) return false
            if (secondaryTitle != other.secondaryTitle) return false
            if (secondary != other.secondary) return false
            if (responses != other.responses) return false
            if (notes != other.notes) return false

            return true
        }

        override fun hashCode(): Int {
            var result = date.hashCode()
            result = 31 * result + result.hashCode()
            result = 31 * result + summary.hashCode()
            result = 31 * result + secondaryTitle.hashCode()
            result = 31 * result + secondary.hashCode()
            result = 31 * result + responses.hashCode()
            result = 31 * result + notes.hashCode()
            return result
        }
    }

    /**
     * Sets the layout inflated for this screen.
     */
    override fun setLayoutID() { layoutID = R.layout.wellness_check_frag }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag: BaseFragment = WellnessCheckFragment()
            frag.setCoordinatorAct(activity)
            val bun = Bundle()
            bun.putSerializable("args", args)
            frag.setArguments(bun)

            return frag
        }
    }
}
