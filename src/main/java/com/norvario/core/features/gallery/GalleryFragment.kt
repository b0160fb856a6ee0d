/*
 * Shows a searchable two-column photo grid built from a gallery feed passed under the "feed"
 * argument. That value is either an https URL downloaded through GalleryController or a JSON
 * string parsed directly with Moshi. Once a feed is held in data, build runs on the UI thread,
 * copies the feed's entries into a Vector and wires a BaseAdapter. The adapter loads each item's
 * small image with Glide and opens GalleryDetailFragment when an image is tapped. Text typed in
 * the search field is passed to the adapter's filter. The loading indicator starts in
 * onViewInflated and stops at the end of build or in either error path.
 */
package com.norvario.core.features.gallery

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.base.coordinators.PermissionCoordinator
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.GalleryFeed
import com.norvario.core.models.GalleryItem
import com.norvario.core.parsers.GalleryController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Locale
import java.util.Vector

class GalleryFragment : OCVFragment() {

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag: BaseFragment = GalleryFragment()
            frag.setCoordinatorAct(activity)
            val b = Bundle()
            b.putSerializable("args", args)
            frag.setArguments(b)
            return frag
        }
    }

    /**
     * Stays null until a feed arrives; build dereferences it with !!, so build must only run after
     * this is set.
     */
    var data: GalleryFeed? = null
    /**
     * Assigned in build, so reading it earlier throws because it is lateinit.
     */
    lateinit var entries: Vector<GalleryItem>

    override fun setLayoutID() {
        layoutID = R.layout.gallery_frag;
    }

    override fun onViewInflated() {
        mAct.startLoading()
        getFeed(arguments["feed"] as String)
    }
    private fun getFeed(url: String) {
        if (url.startsWith("https://")) {
            val controller = GalleryController(mAct)
            controller.download(url, object : ReturnDelegate<GalleryFeed> {
                override fun receive(feed: GalleryFeed?) {
                    if (feed != null) {
                        data = feed
                        // build touches views, so it is posted to the UI thread rather than run
                        // inside the callback.
                        mAct.runOnUiThread { build() }
                    } else {
                        // A null feed goes through the same path as a failed request: it is logged
                        // and the loading indicator is stopped.
                        error("GalleryFeed Request Returned Null")
                    }
                }
                override fun error(error: String?) {
                    OCVLog.e("OCV - Key not found", error)
                    mAct.stopLoading()
                }
            })
        } else {
            try {
                //Assume This is JSON
                data = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(GalleryFeed::class.java).fromJson(url)
                if (data != null) {
                    mAct.runOnUiThread { build() }
                }
            } catch (e: Exception) {
                OCVLog.e("OCV - Gallery JSON parse failed", e.message)
                mAct.stopLoading()
            }
        }
    }

    internal fun build() {
        // The permission is requested on every build, and the grid setup continues without waiting
        // for the result.
        mAct.permissionCoordinator.requestPermission(PermissionCoordinator.WRITE_STORAGE)
        val search = findViewById(R.id.searchBar) as LinearLayout
        search.setBackgroundColor(mAct.navBarColor)
        entries = Vector(data!!.entries)
        val list = findViewById(R.id.gallery_recycler) as RecyclerView
        val layoutManager = GridLayoutManager(mAct, 2)
        list.layoutManager = layoutManager
        // The adapter is built on the entries copy, so the feed's own list in data is not handed
        // to it.
        val adapter: BaseAdapter<PhotoViewHolder, GalleryItem> = object : BaseAdapter<PhotoViewHolder, GalleryItem>(mAct, list, entries as java.util.Vector<com.norvario.core.models.GalleryItem>, R.layout.photo_item_list) {
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
                return PhotoViewHolder(getView(parent))
            }
            override fun onBind(holder: PhotoViewHolder, item: GalleryItem, position: Int) {
                val manager = Glide.with(mAct)
                val builder: RequestBuilder<Drawable?> = manager.load(item.image!!.small)
                builder.into(holder.image!!)
                holder.title!!.text = item.title
                holder.image!!.setOnClickListener {
                    // The detail screen receives the adapter's header, items and the tapped
                    // position; adFeed is forwarded only when extend is true.
                    mAct.fragmentCoordinator.newFragment(GalleryDetailFragment.newInstance(OCVArgs(
                            SerialPair("title", header),
                            SerialPair("items", items),
                            SerialPair("index", position),
                            SerialPair("adFeed", if (extend) arguments["adFeed"] else null),
                            SerialPair("extend", extend)
                    ), mAct))
                }
                with(holder.linearLayout!!) {
                    // For example, position 0 (left column) gets 8dp on the left and 2dp on the
                    // right, while position 1 gets 2dp on the left and 8dp on the right.
                    val params = layoutParams as GridLayoutManager.LayoutParams
                    // The outer edge of each grid column gets the wider margin
                    params.setMargins(if (position % 2 == 0) mAct.getDP(8) else mAct.getDP(2), 0, if (position % 2 == 0) mAct.getDP(2) else mAct.getDP(8), 0)
                    holder.linearLayout!!.layoutParams = params
                }
            }
            override fun inFilter(item: GalleryItem, filter: String): Boolean {
                // Both sides are lowercased with Locale.ENGLISH. A match in any category wins
                // before the title is checked, and null categories count as empty. For example,
                // the filter "Beach" matches the category "beaches".
                return if (item.categories!!.any { it.orEmpty().toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH)) }) true else item.title!!.toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH))
            }
        }
        val etSearch = findViewById(R.id.search) as EditText
        etSearch.addTextChangedListener(object : QuickTextWatcher() {
            override fun onTextUpdated(s: String) {
                // Each text change reruns the filter with the full current text.
                adapter.filter(s)
            }
        })
        mAct.stopLoading()
    }
    /**
     * The view fields stay null until bindViews looks them up in the item layout.
     */
    internal inner class PhotoViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var image: ImageView? = null
        var title: TextView? = null
        var linearLayout: View? = null
        override fun bindViews() {
            image = findViewById(R.id.gallery_image) as ImageView?
            title = findViewById(R.id.gallery_title) as TextView?
            linearLayout = findViewById(R.id.gallery_linear)
        }
    }

    override fun onClick(v: View) {}

    /**
     * Clears the search field so that the grid is shown with an empty query on return. The
     * nullable cast lets this step be skipped when the view cannot be found.
     */
    override fun onResume() {
        super.onResume();
        val etSearch = findViewById(R.id.search) as EditText?;
        etSearch?.setText("");
    }
}
