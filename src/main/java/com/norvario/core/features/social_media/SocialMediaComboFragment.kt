/*
 * Shows a horizontal row of tappable social media icons, plus an optional digest view, from a feed
 * given to the fragment as a string. When the view is inflated, loading starts and the "feed"
 * argument is read. getFeed then either downloads it or parses it as JSON into data. build copies
 * the social items into items, gives each one an icon and a click delegate, attaches a horizontal
 * RecyclerView adapter that reads items by position, stops loading and adds the digest. The shared
 * state is data and items, and both must be filled before the adapter is attached.
 */
package com.norvario.core.features.social_media

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.kmodels.SocialItem
import com.norvario.core.kmodels.SocialMediaComboFeed
import com.norvario.core.parsers.SocialMediaController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.transactions.SocialMediaDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.DigestView
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Vector

class SocialMediaComboFragment : OCVFragment() {

    //region ================ Static ================

    companion object {

        /**
         * Attaches the coordinator activity and stores the OCVArgs as a Serializable under the
         * "args" key before the fragment is returned.
         */
        @JvmStatic
        fun newInstance(
            args: OCVArgs,
            activity: CoordinatorActivity
        ): BaseFragment {

            val f = SocialMediaComboFragment()
            f.setCoordinatorAct(activity)

            val b = Bundle()
            b.putSerializable("args", args)
            f.setArguments(b)

            return f
        }
    }

    //endregion

    //region ================ Properties ================

    var data: SocialMediaComboFeed? = null

    //endregion

    //region ================ Views ================

    val root: LinearLayout by lazy { findViewById(R.id.root) as LinearLayout }

    val recyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) as RecyclerView }

    /**
     * Filled by setupSocialItems and read by position in the adapter, so its order is the
     * on-screen order from left to right.
     */
    var items = Vector<SocialItem>()

    //endregion

    //region ================ Lifecycle ================

    override fun onViewInflated() {
        // The loading indicator is stopped by build, or by the download error callback.
        mAct.startLoading()

        // The arguments must hold a String under "feed", because a missing value makes this cast
        // throw.
        val feed = arguments?.get("feed") as String
        getFeed(feed)
    }

    override fun setLayoutID() {
        layoutID = R.layout.social_media_combo_frag
    }

    override fun onClick(v: View?) {}

    //endregion

    //region ================ Data ================

    private fun build() {

        //recyclerView
        if (data?.socialItems != null) {

            // An empty list hides the RecyclerView instead of showing an empty row; the digest can
            // still be added below.
            if (data?.socialItems!!.isNotEmpty()) {
                setupSocialItems()
                buildRecyclerView()
            } else {
                recyclerView.visibility = View.GONE
            }

        } else {
            recyclerView.visibility = View.GONE
        }


        // Loading stops once the list is set up and before the digest view is added.
        mAct.stopLoading()

        //Builds Digest, if there is one.
        if (data?.digestEID != null) buildDigest()
    }

    // A value starting with https:// is downloaded; anything else is parsed as inline JSON.
    private fun getFeed(path: String) {

        if (path.startsWith("https://")) {
            // The download result comes back through this ReturnDelegate, which sets data and
            // builds only for a non-null feed.
            SocialMediaController(mAct).download(path, object : ReturnDelegate<SocialMediaComboFeed> {
                override fun receive(value: SocialMediaComboFeed?) {

                    if (value != null) {
                        data = value
                        build()
                    } else {
                        // This calls the anonymous delegate's own error method, so a null result
                        // is logged and loading stops just as for a failed request.
                        this.error("SocialMediaComboFeed Request Returned Null")
                    }
                }

                override fun error(error: String) {
                    OCVLog.e("OCV - Key not found", error)
                    mAct.stopLoading()
                }
            })

        } else {
            try {
                // KotlinJsonAdapterFactory lets Moshi use Kotlin reflection, so constructor
                // parameters and their defaults are respected.
                val jsonAdapter = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
                    .adapter(SocialMediaComboFeed::class.java)

                // fromJson returns null for the JSON literal null, and in that case build is
                // skipped.
                data = jsonAdapter.fromJson(path)
                if (data != null) build()
            } catch (e: Exception) {
                // Malformed JSON throws here; the exception is only logged and nothing is built.
                Log.e("SocialMediaParser", e.toString())
            }
        }
    }

    //endregion

    //region ================ RecyclerView ================

    private fun setupSocialItems() {
        // Appends to items without clearing it first.
        this.items.addAll(data?.socialItems!!)

        for (item in items) {
            item.functionality.icon = when (item.type) {

                "flickr" -> resources.getDrawable(R.drawable.flickr_icon)
                "youtube" -> resources.getDrawable(R.drawable.youtube_icon)
                "reddit" -> resources.getDrawable(R.drawable.reddit_icon)
                "twitter" -> resources.getDrawable(R.drawable.twitter_icon)
                "contacts" -> resources.getDrawable(R.drawable.call_icon)
                "pinterest" -> resources.getDrawable(R.drawable.pinterest_icon)
                "text" -> resources.getDrawable(R.drawable.textmessage_icon)
                "instagram" -> resources.getDrawable(R.drawable.instagram_icon)
                "email" -> resources.getDrawable(R.drawable.email_icon)
                "phone" -> resources.getDrawable(R.drawable.call_icon)
                "vimeo" -> resources.getDrawable(R.drawable.vimeo_icon)
                "snapchat" -> resources.getDrawable(R.drawable.snapchat_icon)
                "neighbors" -> resources.getDrawable(R.drawable.neighbors)
                "facebook" -> resources.getDrawable(R.drawable.facebook_icon)
                "periscope" -> resources.getDrawable(R.drawable.periscope_icon)
                "linkedIn" -> resources.getDrawable(R.drawable.linkedin_icon)
                "website" -> resources.getDrawable(R.drawable.website_icon)
                "nextdoor" -> resources.getDrawable(R.drawable.nextdoor_icon)

                else -> null
            }

            // For an unknown type this logs the error, pops the back stack and shows a toast. The
            // item stays in items with a null icon and no delegate.
            if (item.functionality.icon ==  null) {
                logError("OCV - Feed", "Social Media Combo Item (" + item.title + "): Contains invalid type (" + item.type + ")!", "This feature had an issue, please leave a developer feedback!")
                continue
            }

            // The delegate carries the item's type, title, id and message, and the click handler
            // runs it.
            item.functionality.delegate = SocialMediaDelegate(
                    mAct,
                    item.type,
                    item.title,
                    item.id,
                    item.message
            )
        }
    }

    private fun buildRecyclerView() {

        // Lays the items out horizontally and not reversed, so position 0 is on the left.
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = object : RecyclerView.Adapter<SocialMediaButtonViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SocialMediaButtonViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.social_media_combo_item, parent, false)

                return SocialMediaButtonViewHolder(view)
            }

            override fun getItemCount(): Int {
                return items.size
            }

            override fun onBindViewHolder(holder: SocialMediaButtonViewHolder, position: Int) {
                val item = items[position]

                holder.imageView.setImageDrawable(item.functionality.icon)

                holder.imageView.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View) {
                        // Items with an unknown type have no delegate, so tapping them does
                        // nothing.
                        if (item.functionality.delegate != null) {
                            item.functionality.delegate!!.execute()
                        }
                    }
                })
            }
        }
    }

    //endregion

    //region ================ Digest ================

    private fun buildDigest() {
        // Built with fixed literal style arguments and the feed's digest EID; data is non-null
        // here because build runs only after data is set.
        val view = DigestView(mAct, "2", "#FFFFFF", "1.0", "#000000", "#000000", data!!.digestEID)
        // Tags the view with "digest" plus the EID, for example "digest" and "42" give "digest42",
        // so it can be looked up with findViewWithTag.
        view.tag = "digest" + data!!.digestEID

        this.root.addView(view)
    }

    //endregion

    //region ================ Feedback ================

    private fun logError(logType: String, logcatMessage: String, toastMessage: String) {
        OCVLog.e(logType, logcatMessage)
        // Popping the back stack takes the user out of this fragment, and the toast then explains
        // why.
        mAct.fragmentCoordinator.popBackStack()
        mAct.displayToast(toastMessage)
    }

    //endregion

    //region ================ SocialMediaButtonViewHolder ================

    inner class SocialMediaButtonViewHolder(itemView: View) : BaseViewHolder(itemView) {

        /**
         * Must be assigned by bindViews before onBindViewHolder reads it, or reading the lateinit
         * property throws.
         */
        lateinit var imageView: ImageView

        override fun bindViews() {
            imageView = findViewById(R.id.imageView) as ImageView
        }
    }

    //endregion
}
