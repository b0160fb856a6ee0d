/*
 * Shows blog entries for a preparedness feed in three tabs: Before, During and After.
 * onViewInflated reads the "feed" argument and downloads it. The result names three blog feeds,
 * and parseBlogFeed fetches each one, stores it in beforeBlog, duringBlog or afterBlog, and caches
 * it. Every arrival, or every cache hit after a failed fetch, rebuilds the ViewPager. Each page is
 * a new RecyclerView, and all pages share the recyclerView and adapter fields that updateTab fills
 * for the page's position. Tapping an entry opens a PageFragment built from this fragment's
 * arguments.
 */
package com.norvario.core.features.preparedness

import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.features.blog.PaginatedBlogFragment
import com.norvario.core.features.page.PageFragment
import com.norvario.core.models.BlogFeed
import com.norvario.core.models.BlogItem
import com.norvario.core.models.OCVItem
import com.norvario.core.models.PreparednessFeed
import com.norvario.core.parsers.PreparednessController
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage
import com.norvario.core.utility.SerialPair
import java.io.Serializable
import java.util.Vector

class PreparednessFragment : OCVFragment() {

    /**
     * Preparedness feed address, read from the arguments in onViewInflated before any download
     * starts.
     */
    lateinit var feed: String

    /**
     * Last blog feed parsed by parseBlogFeed, overwritten by whichever of the three fetches
     * answers last.
     */
    var blogFeed: BlogFeed? = null



    var data: PreparednessFeed? = null




    /**
     * One list per phase, each replaced as a whole when its fetch succeeds or its cached copy is
     * loaded; until then it stays empty.
     */
    var beforeBlog = Vector<BlogItem>()
    var duringBlog = Vector<BlogItem>()
    var afterBlog = Vector<BlogItem>()

    val todo by lazy { findViewById<TextView>(R.id.preparedness_todo) }

    //Tabs
    val viewPager by lazy { findViewById<ViewPager>(R.id.prepared_viewPager) }
    val tabLayout by lazy { findViewById<TabLayout>(R.id.prepared_tab) }

    //Recycler Adapters
    private lateinit var recyclerView: RecyclerView
    /**
     * List handed to the adapter constructor; updateTab points it at the phase list for the page
     * being built.
     */
    private var blogEntries = Vector<BlogItem>()
    private lateinit var adapter: BaseAdapter<PreparednessViewHolder, BlogItem>

    override fun onViewInflated() {
        mAct.startLoading()

        // The cast throws if the "feed" argument is missing or not a String, so callers must
        // supply it.
        feed = arguments.get("feed") as String


        downloadPreparednessFeed()
    }


    private fun downloadPreparednessFeed() {

        mAct.startLoading()
        val prepareController = PreparednessController(mAct)
        prepareController.download(feed, object : ReturnDelegate<PreparednessFeed> {
            override fun receive(value: PreparednessFeed) {
                OCVLog.d("Test", value.toString())
                // All three phase feeds are required; a null one throws here and none of the
                // parseBlogFeed calls run.
                val before = value.before!!
                val during = value.during!!
                val after = value.after!!
                // The last argument picks the target list: 0 is before, 1 is during, and 2 is
                // after. This matches the tab positions in getPageTitle.
                parseBlogFeed(before, "1", "nameAZ", false, 0)
                parseBlogFeed(during, "1", "nameAZ", false, 1)
                parseBlogFeed(after, "1", "nameAZ", false, 2)
            }
            override fun error(error: String) {
                mAct.runOnUiThread {
                    mAct.stopLoading()
                    mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", OCVSnackbarPackage("Retry", object : Delegate {
                        override fun execute() {
                            // Retry runs the whole preparedness download again, not just a single
                            // phase.
                            downloadPreparednessFeed()
                        }
                    }, object : Delegate {
                        override fun execute() {
                            //do nothing
                        }
                    }))
                }
            }
        })
    }

    fun addViewPager() {
        //Sets the colors based on the nav bar color
        if (mAct.isLightColor(mAct.navBarColor)) {
            tabLayout.setTabTextColors(Color.GRAY,Color.DKGRAY)
            tabLayout.setSelectedTabIndicatorColor(Color.DKGRAY)

            todo.setTextColor(Color.DKGRAY)

        } else {
            tabLayout.setTabTextColors(Color.BLACK,mAct.navBarColor)
            tabLayout.setSelectedTabIndicatorColor(mAct.navBarColor)

            todo.setTextColor(mAct.navBarColor)

        }
        //Handles tabs and fragment logic
        viewPager.adapter = object : PagerAdapter() {

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // instantiateItem returns the RecyclerView itself as the page key, so identity
                // comparison is enough.
                return view == obj
            }

            override fun getCount(): Int {
                return 3
            }

            override fun instantiateItem(container: ViewGroup, pos: Int): Any {
                //Callback for when one of the tabs is opened
                recyclerView = RecyclerView(mAct)
                recyclerView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                recyclerView.layoutManager = LinearLayoutManager(mAct)
                addRecylerAdapter()

                // Must run after addRecylerAdapter, because it calls setItems on the adapter just
                // created for this page.
                updateTab(pos)

                container.addView(recyclerView)
                return recyclerView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return when (position) {

                    0 -> {
                        "Before"
                    }
                    1 -> {
                        "During"
                    }
                    2 -> {
                        "After"
                    }
                    else -> {
                        super.getPageTitle(position)
                    }
                }
            }
        }
        tabLayout.setupWithViewPager(viewPager, true)
        // Resets to the Before tab each time the pager is rebuilt, which happens once per arriving
        // phase feed.
        viewPager.setCurrentItem(0, true)
    }

    private fun updateTab(position: Int) {
        // Any position outside 0 to 2 falls back to the Before list.
        blogEntries = when (position) {
            0 -> beforeBlog
            1 -> duringBlog
            2 -> afterBlog
            else -> beforeBlog
        }
        adapter.setItems(blogEntries)
    }

    private fun addRecylerAdapter() {
        // The adapter starts with whatever list blogEntries holds, and updateTab then sets the
        // list for the page.
        adapter = object : BaseAdapter<PreparednessViewHolder, BlogItem>(mAct, recyclerView, blogEntries,R.layout.preparedness_item) {
            override fun onBind(holder: PreparednessViewHolder, item: BlogItem, position: Int) {
                val images = item.images
                // Visibility is reset first because holders are reused; an image view hidden for
                // an entry without images would otherwise stay hidden for the next entry that has
                // one.
                holder.background!!.visibility = View.VISIBLE
                // Throws if the entry's image list is null; only an empty list hides the image.
                if (images!!.isEmpty()) {
                    holder.background!!.visibility = View.GONE
                } else {
                    Glide.with(mAct).load(images[0]?.large).into(holder.background!!)
                }
                holder.title!!.text = item.title
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Passes every entry in this page's list along, so the detail page knows
                        // the entries around the tapped one.
                        val titles = PaginatedBlogFragment.getOCVItems(items)
                        val innerItem = OCVItem(item)
                        val frag = PageFragment.newInstance(mAct, OCVArgs(
                            SerialPair("title", arguments.get("title").toString()),
                            SerialPair("showTime", false),
                            SerialPair("showDate", false),
                            SerialPair("item", innerItem),
                            SerialPair("items", titles),
                            SerialPair("detailButton", arguments.get("detailButton") as Serializable?),
                            SerialPair("showButton", innerItem.hasButton()),
                            SerialPair("formDetailID", arguments.get("formDetailID") as Serializable?),
                            SerialPair("formAutofillFieldID", arguments.get("formAutofillFieldID") as Serializable?),
                            SerialPair("formAnalyticsID", arguments.get("formAnalyticsID") as Serializable?),
                            SerialPair("adFeed",if (extend) arguments.get("adFeed") as Serializable? else null),
                            SerialPair("extend",extend)))

                        mAct.fragmentCoordinator.newFragment(frag)
                    }
                })
            }

            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): PreparednessViewHolder {
                return PreparednessViewHolder( getView(parent))
            }
        }
        // The loading indicator started in onViewInflated ends once the first page's adapter
        // exists.
        mAct.stopLoading()
    }


    fun parseBlogFeed(feed: String, page: String, sort: String, pagination: Boolean, type: Int) {

        var parsedFeed: Vector<BlogItem>? = null
        val blogKey: String
        // Example: "feeds/blog_news.json" gives "blog_news", and "feeds/abc" gives "abc". A feed
        // containing "blog_" must also contain ".json" after it, or substring throws.
        blogKey = if (feed.contains("blog_")) {
            feed.substring(feed.indexOf("blog_"), feed.indexOf(".json"))
        } else {
            feed.substring(feed.lastIndexOf("/") + 1)
        }

        val params = ArrayList<Pair<String, String>>()
        params.add(Pair("blogKey", blogKey))
        // Requests up to 100 entries of the given page and sort order in one call.
        params.add(Pair("limit", "100"))
        params.add(Pair("sort", sort))
        params.add(Pair("type", "normal"))
        params.add(Pair("page", page))

        var apiKey: String
        // When no apiKey argument is given, the literal "NoApiKey" is sent as the x-api-key
        // header.
        if (arguments.get("apiKey") != null) {
            apiKey = arguments.get("apiKey") as String
        } else {
            apiKey = "NoApiKey"
        }
        mAct.apiCoordinator.GET("https://blog-api.example/dev/paginatedBlog/", object : ReturnDelegate<String> {
            override fun receive(value: String?) {
                if (value != null) {
                    blogFeed = PaginatedBlogFragment.getBlogFeed(value)

                    parsedFeed = Vector(blogFeed!!.entries)

                    // The type chooses both the target list and its cache key, and the same key is
                    // used by the error path to reload it.
                    if (type == 1) {
                        duringBlog = parsedFeed!!
                        mAct.transactionCoordinator.cache("preparednessDuring", feed, duringBlog)
                    } else if (type == 2) {
                        afterBlog = parsedFeed!!
                        mAct.transactionCoordinator.cache("preparednessAfter", feed, afterBlog)
                    } else {
                        beforeBlog = parsedFeed!!
                        mAct.transactionCoordinator.cache("preparednessBefore", feed, beforeBlog)
                    }

                    // Posted to the UI thread because addViewPager changes views.
                    mAct.runOnUiThread { addViewPager() }

                } else {
                    // Resolves to this delegate's own error method, so an empty response falls
                    // back to the cache like a failed request.
                    error("No content")
                }
            }

            override fun error(error: String) {
                mAct.runOnUiThread {
                    try {

                        if (type == 1) {
                            // The cast throws when nothing is cached under this key and feed, and
                            // that sends control to the catch block.
                            duringBlog = mAct.transactionCoordinator.load("preparednessDuring",feed) as Vector<BlogItem>
                        } else if (type == 2) {
                            afterBlog = mAct.transactionCoordinator.load("preparednessAfter",feed) as Vector<BlogItem>
                        } else {
                            beforeBlog = mAct.transactionCoordinator.load("preparednessBefore",feed) as Vector<BlogItem>
                        }
                        addViewPager()

                        mAct.showCacheMessage()
                        mAct.displayToast("You are viewing cached content because we were unable to download the latest content.")
                    } catch (e: Exception) {
                        // Caches an empty list under "blog" for this feed, then offers a retry
                        // that repeats this phase's fetch with the same parameters.
                        OCVLog.d("OCV - Caching Error", "No cache for $header")
                        mAct.transactionCoordinator.cache("blog",feed, Vector<BlogItem>())
                        mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", OCVSnackbarPackage("Retry", object : Delegate {
                            override fun execute() {
                                parseBlogFeed(feed, page, sort, pagination, type)
                            }
                        }, object : Delegate {
                            override fun execute() {
                                //do nothing
                            }
                        })

                        )
                    }
                }
            }
        }, Pair("x-api-key", apiKey), params, arguments.get("appIDOverride") as String?)
    }


    override fun onClick(v: View) {}

    override fun setLayoutID() {
        layoutID = R.layout.preparedness_frag
    }

    /**
     * Looks up the image and title views once per holder in bindViews. Both stay nullable, and
     * onBind dereferences them with !!.
     */
    class PreparednessViewHolder internal constructor(itemView: View) : BaseViewHolder(itemView) {

        var background: ImageView? = null
        var title: TextView? = null

        override fun bindViews() {
            background = findViewById(R.id.preparedness_image) as ImageView?
            title = findViewById(R.id.preparedness_title) as TextView?
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // The whole OCVArgs object is stored under the single "args" key in the fragment's
            // Bundle.
            val preparednessFragment: BaseFragment = PreparednessFragment()
            preparednessFragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            preparednessFragment.setArguments(bundle)
            return preparednessFragment
        }
    }
}
