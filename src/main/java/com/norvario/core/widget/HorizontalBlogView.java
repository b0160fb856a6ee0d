/*
 * Shows a titled, horizontally scrolling list of blog items loaded from a feed, inside the layout
 * that inflate() loads. The XML and code constructors store the feed, title and optional colors
 * and then call initView. initView finds the title, the "view all" link and the list, and applies
 * the colors. Only when a feed is set does it wire the link to a paginated blog screen and start
 * parsing. A parsed result is cached under "blog" and the feed, then bound to the list. A parse
 * error replays the cached items for that feed through the same receive path, and tapping an item
 * opens a page screen for it.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.blog.PaginatedBlogFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.Vector;

/**
 * This is an element that will display a horizontally scrolled blog item.
 * You define the style of it by giving it a specific layout and changing
 * the colors
 */
public class HorizontalBlogView extends BaseView {
    /**
     * Found by initView in the inflated layout, so they stay null until initView runs.
     */
    TextView title;
    TextView viewAll;
    RecyclerView recycler;

    /**
     * Serves both as the source passed to BlogParser and as the cache key for storing and loading
     * items.
     */
    String feed;
    String blogTitle;
    String analyticsID;
    String titleHex;
    String titleBGHex;
    /**
     * Defaults to true, so views built from XML always show the link, because only the code
     * constructor can set it.
     */
    boolean showViewAll = true;

    public HorizontalBlogView(Context context) {
        super(context);
    }

    /**
     * This is called by the system when creating the instance of the class
     * IF YOU USE IT IN XML THIS IS WHAT WILL BE CALLED. The feed and title
     * are read from the passed in attributes.
     *
     * @param context context of the calling activity
     * @param attrs   set of attributes that could be passed in
     */
    public HorizontalBlogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.HorizontalBlogView, 0, 0);
        // If reading the attributes throws, a warning is logged and feed and title stay null, so
        // initView skips the list entirely.
        try {
            feed = a.getString(R.styleable.HorizontalBlogView_blogFeed);
            blogTitle = a.getString(R.styleable.HorizontalBlogView_title);
        } catch (Exception ex) {
            Log.d("OCV - Warning", "No attributes! " + String.valueOf(HorizontalBlogView.class));
        }

        // Must come after the attribute reads, because initView decides what to show from feed and
        // blogTitle.
        initView();
    }

    public HorizontalBlogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.HorizontalBlogView, 0, 0);
        try {
            feed = a.getString(R.styleable.HorizontalBlogView_blogFeed);
            blogTitle = a.getString(R.styleable.HorizontalBlogView_title);
        } catch (Exception ex) {
            Log.d("OCV - Warning", "No attributes! " + String.valueOf(HorizontalBlogView.class));
        }

        initView();
    }

    /**
     * This is the constructor used to create the view from code. It allows
     * the developer to pass in a feed and a title for populating the info in
     * the list.
     *
     * @param context     to support inflation
     * @param blogTitle   to display identifying content
     * @param feed        for what feed to parse
     * @param showViewAll should the "view all" button be shown
     */
    public HorizontalBlogView(Context context, String blogTitle,
                              String titleHex, String titleBGHex, String feed,
                              boolean showViewAll, String analyticsID) {
        super(context, false);
        // All fields are assigned before initView so that it sees them.
        this.feed = feed;
        this.blogTitle = blogTitle;
        this.showViewAll = showViewAll;
        this.analyticsID = analyticsID;
        this.titleHex = titleHex;
        this.titleBGHex = titleBGHex;
        initView();
    }

    protected void initView() {
        super.initView();

        title = (TextView) findViewById(R.id.horizontal_blog_title);
        viewAll = (TextView) findViewById(R.id.horizontal_blog_view_all);
        recycler = (RecyclerView) findViewById(R.id.horizontal_blog_list);

        // A null or empty title clears the text instead of keeping whatever the layout had.
        if (!StringUtil.isNullOrEmpty(blogTitle))
            title.setText(blogTitle);
        else
            title.setText("");

        CardView title_root = (CardView) findViewById(R.id.horizontal_blog_title_root);
        // The background hex must be a string Color.parseColor accepts, such as "#FF0000" or
        // "#80FF0000". When it is absent, the card falls back to the app color that mAct provides.
        if (!StringUtil.isNullOrEmpty(titleBGHex)) {
            title_root.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(titleBGHex)));
            title_root.setBackgroundColor(Color.parseColor(titleBGHex));
            title_root.setCardBackgroundColor(Color.parseColor(titleBGHex));
        } else
            mAct.updateBGToAppColor(title_root);

        // One hex colors both the title and the link; without it, both keep the layout's colors.
        if (!StringUtil.isNullOrEmpty(titleHex)) {
            title.setTextColor(Color.parseColor(titleHex));
            viewAll.setTextColor(Color.parseColor(titleHex));
        }

        // With no feed, the link and list keep their layout state and nothing is loaded or cached.
        if (!StringUtil.isNullOrEmpty(feed)) {
            if (!showViewAll)
                viewAll.setVisibility(GONE);
            else
                viewAll.setVisibility(VISIBLE);

            // The fields are read when the click happens, so the new screen gets the title, feed
            // and analyticsID current at that moment.
            viewAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAct.fragmentCoordinator.newFragment(
                        PaginatedBlogFragment.newInstance(mAct,
                            new OCVArgs(
                                new SerialPair("title", blogTitle),
                                new SerialPair("feed", feed),
                                new SerialPair("analyticsID", analyticsID)
                            )));
                }
            });

            // The delegate's receive or error is called with the result of parsing this feed.
            BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                @Override
                public void receive(final Vector<OCVItem> items) {
                    // Stores the items under the same "blog"/feed pair that error() loads from. On
                    // the fallback path this stores the cached items again.
                    mAct.transactionCoordinator.cache("blog", feed, items);

                    // items generated
                    recycler.setLayoutManager(new LinearLayoutManager(mAct, LinearLayoutManager.HORIZONTAL, false));
                    // The adapter is not kept in a field. It is handed the recycler, the items and
                    // the item layout, one row per OCVItem.
                    new BaseAdapter<HorizontalBlogView.HorizontalBlogViewHolder, OCVItem>(mAct, recycler, items, R.layout.blog_horizontal_item) {
                        @Override
                        public void onBind(HorizontalBlogViewHolder holder, OCVItem item, int position) {
                            // The image view is filled only when the item has at least one image
                            // URL, and it loads the first thumbnail URL.
                            if (item.getImageUrls() != null && item.getImageUrls().size() > 0) {
                                Glide.with(mAct).load(item.getThumbUrls().get(0)).into(holder.image);
                            }

                            // A new listener is set on every bind, so a recycled row always opens
                            // the item it currently shows, with showTime set to true.
                            holder.itemView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct,
                                            new OCVArgs(
                                                    new SerialPair("item", item),
                                                    new SerialPair("showTime", true)
                                            )));
                                }
                            });

                            holder.title.setText(item.getTitle());
                        }

                        @Override
                        protected HorizontalBlogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            // Wraps the view that getView builds for the parent; the holder's
                            // bindViews fills image and title.
                            return new HorizontalBlogViewHolder(getView(parent));
                        }
                    };
                }

                @Override
                public void error(String msg) {
                    // Any exception from loading, casting or binding the cached vector is caught
                    // and logged, and the list stays empty.
                    try {
                        OCVLog.d("OCV - Caching Error", "Couldn't parse the feed, trying a cached version...");
                        Vector<OCVItem> v = (Vector<OCVItem>) mAct.transactionCoordinator.load("blog", feed);
                        receive(v);
                    } catch (Exception e) {
                        OCVLog.d("OCV - Caching Error", "No cached version of the feed, display empty.");
                    }
                }
            }, feed);
        }
    }

    @Override
    protected void inflate() {
        // Supplies the layout whose ids initView looks up.
        inflate(mAct, R.layout.blog_horizontal_view, this);
    }

    /**
     * image and title are assigned in bindViews and read by onBind.
     */
    private class HorizontalBlogViewHolder extends BaseViewHolder {

        HorizontalBlogViewHolder(View itemView) {
            super(itemView);
        }

        ImageView image;
        TextView title;

        @Override
        public void bindViews() {
            image = (ImageView) findViewById(R.id.horizontal_blog_image);
            title = (TextView) findViewById(R.id.horizontal_blog_text);
        }

    }
}
