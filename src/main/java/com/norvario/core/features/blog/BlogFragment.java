/*
 * Fetches a feed of items through BlogParser, caches it in the activity's transaction coordinator,
 * and shows it in a RecyclerView using one of three row layouts chosen from the fragment
 * arguments. build runs the download on a background thread. Its receive or error callback stores
 * the list in items and calls bind, which switches to the UI thread to hide the shimmer
 * placeholder, stop the refresh spinner, create an adapter, hook up the search box filter and open
 * a detail page for a pending pushID or id argument. If the download fails, bind runs on the
 * cached copy, and if that cannot be loaded a retry snackbar is shown. items is kept across
 * recreation through the saved-instance bundle, and the updated timestamp and building flag
 * throttle repeated downloads.
 */
package com.norvario.core.features.blog;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.pdfviewer.PDFViewerFragment;
import com.norvario.core.features.push_2.PushFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.models.CarouselItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CarouselView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.jsoup.Jsoup;

/**
 * Pull-to-refresh list screen: onRefresh starts build unless a download is already marked as
 * running.
 */
public class BlogFragment extends OCVFragment implements SwipeRefreshLayout.OnRefreshListener
{
    ShimmerRecyclerView loading;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView disclaimer;
    /**
     * Time in milliseconds when the last download attempt started; -1 means none yet, or a retry
     * reset it so the 30-second check in build passes.
     */
    private long updated = -1;
    /**
     * Feed identifier read from the "feed" argument; it is passed to BlogParser and used as the
     * cache key under "blog".
     */
    String feed;
    /**
     * Written by the parser callbacks in build and read on the UI thread in bind and the adapters;
     * null until a download, a cache load or a state restore fills it.
     */
    Vector<OCVItem> items;
    /**
     * Set true by the parser's start delegate and cleared in bind; onRefresh does not call build
     * while it is true.
     */
    private boolean building = false;
    /**
     * When true, bind uses the expandable blog_inmates_item rows; it starts false.
     */
    private boolean fancy = false;

    /**
     * Downloads a feed ahead of time and stores it under ("blog", feed), the same key build writes
     * and falls back to, so a later screen for that feed can use it if its own download fails.
     * onFinish receives a status message that starts with title on both success and error.
     */
    public static void preCache(final CoordinatorActivity activity, final String title, final String feed, final ReturnDelegate<String> onFinish) {
        BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> items) {
                activity.transactionCoordinator.cache("blog", feed, items);
                onFinish.receive(title + " finished downloading.");
            }

            @Override
            public void error(String e) {
                onFinish.error(title + " was unable to be downloaded. Error: " + e);
            }
        }, feed);
    }

    /**
     * All three adapters in bind reuse this holder, so each row layout must supply the ids that
     * its onBind touches; the submenu layout's onBind only uses title.
     */
    class BlogViewHolder extends BaseViewHolder {
        TextView title;
        TextView description;
        CarouselView carousel;
        View options;
        TextView date;
        LinearLayout content;

        public BlogViewHolder (View itemView) {
            super (itemView);
        }

        @Override
        public void bindViews() {
            title = (TextView) findViewById(R.id.blog_title);
            description = (TextView) findViewById(R.id.blog_description);
            carousel = (CarouselView) findViewById(R.id.blog_carousel);
            options = findViewById(R.id.blog_more);
            date = (TextView) findViewById(R.id.blog_date);
            content = (LinearLayout) findViewById(R.id.blog_content);
        }
    }

    /**
     * Only called for the "push" feed, because onCreate enables the options menu only in that
     * case; clicking the history item opens PushFragment, and returning false lets normal menu
     * handling go on.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        TypedValue value = new TypedValue();
        // resolveRefs is true so value.data holds the final color rather than a reference to
        // another attribute.
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, value, true);
        final int color = value.data;
        MaterialMenuInflater.with(getContext()).setDefaultColor(color).inflate( R.menu.menu_history, menu);


        menu.findItem(R.id.menu_history).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mAct.fragmentCoordinator.newFragment(PushFragment.newInstance(mAct,  new OCVArgs(new SerialPair("title", "Push Notifications"))));

                return false;
            }
        });
    }

    /**
     * Looks up the views and reads the feed argument before deciding whether to download; items is
     * already non-null after a state restore or when only the view is recreated, and then bind
     * just redraws without using the network.
     */
    @Override
    public void onViewInflated() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.blog_swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.blog_recycler);
        disclaimer = (TextView) findViewById(R.id.tv_disclaimer);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Must be set before build, because the download thread reads feed for both the parser and
        // the cache key.
        feed = (String) arguments.get("feed");
        loading = (ShimmerRecyclerView) findViewById(R.id.blog_loading);


        mAct.updateBGToAppColor(findViewById(R.id.searchBar));


        if (items == null)
            build();
        else
            bind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Vector is Serializable, so the whole list goes into the bundle; if nothing was loaded
        // null is stored, onCreate leaves items null, and onViewInflated then downloads again.
        outState.putSerializable("items", items);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restored here so that onViewInflated, which runs later, can bind without a download.
        if (savedInstanceState != null)
            items = (Vector<OCVItem>) savedInstanceState.getSerializable("items");

        // The "feed" argument is required: it is dereferenced directly, so a fragment created
        // without it would throw here.
        if (arguments.get("feed").equals("push"))
           setHasOptionsMenu(true);

    }





    /**
     * A skipped call still stops the spinner because bind, which normally does that, will not run.
     * Example: a refresh 10 000 ms after the last start gives 10 000 <= 30 000 and returns at
     * once, while one at 31 000 ms starts a new download.
     */
    public void build() {
        // Skip the download if the last one started less than 30 seconds ago
        if (updated != -1 && System.currentTimeMillis() - updated <= 30000) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Stamped before the thread starts, so the window counts from the start of the attempt and
        // a failed attempt also blocks new ones for 30 seconds unless updated is reset, as Retry
        // does.
        updated = System.currentTimeMillis();

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Priority 10 is the Android background priority, below the default of 0, so
                // parsing competes less with the UI thread.
                Process.setThreadPriority(10);
                // The first delegate marks building so onRefresh will not start a second parse
                // while this one runs.
                BlogParser.parse(new Delegate() {
                    @Override
                    public void execute() {
                        building = true;
                    }
                }, null, new ReturnDelegate<Vector<OCVItem>>() {
                    @Override
                    public void receive(Vector<OCVItem> list) {
                        // Assigned before the null check, so a null result also replaces any
                        // earlier list before the error path tries the cache.
                        items = list;
                        if (items == null) {
                            error ("No items");
                            return;
                        }


                        // Only non-null lists are cached; this copy is what the error path and
                        // preCache's readers fall back to.
                        mAct.transactionCoordinator.cache("blog", feed, list);

                        // bind posts its work to the UI thread itself, so it can be called from
                        // whichever thread the parser uses for this callback.
                        bind();
                    }

                    @Override
                    public void error(String e) {
                        // Any exception from loading, casting or binding the cached list skips the
                        // toast and goes to the retry snackbar instead.
                        try {
                            mAct.showCacheMessage();

                            items = (Vector<OCVItem>) mAct.transactionCoordinator.load("blog", feed);
                            bind();
                            mAct.displayToast("You are viewing cached content because we were unable to download the latest content.");
                        } catch (Exception ee) {
                            OCVLog.d("OCV - Caching Error", "No cache for " + header);

                            // Retry resets updated so the 30-second check in build passes at once;
                            // the second delegate removes this fragment from the back stack.
                            mAct.displaySnackbar("There was an error loading the content. Would you like to retry?",
                                    new OCVSnackbarPackage("Retry", new Delegate() {
                                        @Override
                                        public void execute() {
                                            updated = -1;
                                            build();
                                        }
                                    }, new Delegate() {
                                        @Override
                                        public void execute() {
                                            mAct.fragmentCoordinator.popBackStack(BlogFragment.this);
                                        }
                                    }));
                        }

                    }
                }, feed);
            }
        });

        thread.start();
        mAct.networkCoordinator.addThread(thread);
    }

    /**
     * Runs inside runOnUiThread because build's callbacks can arrive on the download thread. Each
     * call builds a new layout manager and adapter, so a refresh replaces the whole list and
     * applies the current search text again.
     */
    public void bind() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The floating button for push history is wired only for the "push" feed when the
                // fragment has no toolbar; adFeed is passed only when extend is set.
                if (!usesToolbar && (arguments.get("feed")).equals("push")) {
                    mAct.updateBGToAppColor(findViewById(R.id.fab_blog));
                    findViewById(R.id.fab_blog).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAct.fragmentCoordinator.newFragment(PushFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", "Push Notifications"),
                                    new SerialPair("adFeed", extend ? (Serializable) arguments.get("adFeed") : null),
                                    new SerialPair("extend", extend)
                            )));
                        }
                    });
                }


                loading.setVisibility(View.GONE);
                // Cleared here so that a later onRefresh can call build again.
                building = false;


                swipeRefreshLayout.setRefreshing(false);

                LinearLayoutManager layoutManager = new LinearLayoutManager (mAct);
                layoutManager.setSmoothScrollbarEnabled(true);
                recyclerView.setLayoutManager(layoutManager);

                // A null or empty list hides the recycler, but the steps below still run.
                if (items == null || items.size() == 0)
                    recyclerView.setVisibility(View.GONE);
                else recyclerView.setVisibility(View.VISIBLE);

                // The disclaimer appears only when the argument is non-empty and the feed contains
                // "rtjb"; nothing here hides it again, so once shown it stays visible on later
                // binds.
                if (!mAct.isNullOrEmpty((String)arguments.get("blogDisclaimer")) && feed.contains("rtjb")) {
                    disclaimer.setVisibility(View.VISIBLE);
                    disclaimer.setText((String)arguments.get("blogDisclaimer"));
                }

                // Layout choice order: fancy first, then a true useSubmenuLayout argument,
                // otherwise the default blog_item rows.
                BaseAdapter<BlogViewHolder, OCVItem> adapter;
                if (fancy) {
                    adapter = new BaseAdapter<BlogViewHolder, OCVItem>(mAct, recyclerView, items,
                            R.layout.blog_inmates_item) {
                        // 12-hour pattern with an AM/PM marker; Locale.ENGLISH keeps the marker in
                        // English whatever the device locale is.
                        SimpleDateFormat date = new SimpleDateFormat("M/d/yyyy h:mm aa", Locale.ENGLISH);

                        @Override
                        protected BlogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            return new BlogViewHolder(getView(parent));
                        }

                        @Override
                        public void onBind(final BlogViewHolder holder, final OCVItem item, int position) {
                            // Width of the carousel in a collapsed row: 120 dp converted to pixels
                            // for this screen.
                            final int dpAmt = mAct.getDP(120);
                            holder.itemView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The branch below reads item.expanded after this call, so the
                                    // animation goes toward whatever state resize leaves the item
                                    // in.
                                    item.resize();

                                    // Many animation frames round to the same integer (6 to 20
                                    // lines over 140 ms gives far more frames than steps), so
                                    // lastValue avoids calling setMaxLines and forcing a relayout
                                    // on each repeated value.
                                    ValueAnimator.AnimatorUpdateListener line =  new ValueAnimator.AnimatorUpdateListener() {
                                        int lastValue = -1;
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            int value = (Integer) animation.getAnimatedValue();
                                            if (value == lastValue)
                                                return;

                                            lastValue = value;

                                            holder.description.setMaxLines(value);
                                        }
                                    };

                                    // Same repeat filter for the carousel width; requestLayout is
                                    // needed because changing the LayoutParams width alone does
                                    // not remeasure the view.
                                    ValueAnimator.AnimatorUpdateListener imagewidth =  new ValueAnimator.AnimatorUpdateListener() {
                                        int lastValue = -1;
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            Integer value = (Integer) animation.getAnimatedValue();
                                            if (lastValue == value)
                                                return;

                                            lastValue = value;

                                            holder.carousel.getLayoutParams().width = value;
                                            holder.carousel.requestLayout();
                                        }
                                    };

                                    // Expanding stacks the content vertically, widens the carousel
                                    // from dpAmt to the full row width in 250 ms and grows the
                                    // line limit at 10 ms per extra line. Example: 26 lines
                                    // animate from 6 to 26 in 200 ms. Descriptions of 6 lines or
                                    // fewer get no line animation.
                                    if (item.expanded) {

                                        holder.content.setOrientation(LinearLayout.VERTICAL);
                                        if (holder.carousel.getVisibility() != View.GONE) {
                                            ValueAnimator anim = ValueAnimator.ofInt(dpAmt, holder.itemView.getMeasuredWidth()).setDuration(250);
                                            anim.addUpdateListener(imagewidth);
                                            anim.start();
                                        }
                                        if (holder.description.getLineCount() > 6) {
                                            ValueAnimator lineAnimator = ValueAnimator.ofInt(6, holder.description.getLineCount()).setDuration(Math.abs(holder.description.getLineCount() - 6) * 10);
                                            lineAnimator.addUpdateListener(line);
                                            lineAnimator.start();
                                        }

                                        holder.description.setEllipsize(null);

                                    } else {
                                        holder.content.setOrientation(LinearLayout.HORIZONTAL);

                                        if (holder.carousel.getVisibility() != View.GONE) {
                                            ValueAnimator anim = ValueAnimator.ofInt(holder.itemView.getMeasuredWidth(), dpAmt).setDuration(250);
                                            anim.addUpdateListener(imagewidth);
                                            anim.start();
                                        }

                                        if (holder.description.getLineCount() > 6) {
                                            ValueAnimator lineAnimator = ValueAnimator.ofInt(holder.description.getLineCount(), 6).setDuration(Math.abs(holder.description.getLineCount() - 6) * 10);
                                            lineAnimator.addUpdateListener(line);
                                            lineAnimator.start();
                                        }

                                        // The ellipsis comes back only on collapse, after the line
                                        // animation has been started, so the trimmed text ends in
                                        // "…".
                                        holder.description.setEllipsize(TextUtils.TruncateAt.END);
                                    }

                                }
                            });

                            holder.title.setText(item.getTitle());
                            holder.date.setText(date.format(item.getDate().getTime()));

                            // Thumbnails and images are paired by index, so getImageUrls must have
                            // at least as many entries as getThumbUrls. This local list hides the
                            // items field inside onBind.
                            Vector<CarouselItem> items = new Vector<>();
                            for (int i = 0; i < item.getThumbUrls().size(); i++) {
                                String thumb = item.getThumbUrls().get(i);
                                String url = item.getImageUrls().get(i);
                                items.add(new CarouselItem(url, thumb));
                            }

                            if (items.size() == 0)
                                holder.carousel.setVisibility(View.GONE);
                            else holder.carousel.setVisibility(View.VISIBLE);

                            holder.carousel.setList(items);

                            // Sets the row to the item's current state without animation, because
                            // a recycled holder may still have the other item's expanded or
                            // collapsed layout.
                            if (item.expanded) {
                                holder.content.setOrientation(LinearLayout.VERTICAL);
                                holder.carousel.getLayoutParams().width = holder.itemView.getMeasuredWidth();
                                holder.carousel.requestLayout();

                                holder.description.setMaxLines(holder.description.getLineCount());
                                holder.description.setEllipsize(null);
                            }
                            else {
                                holder.content.setOrientation(LinearLayout.HORIZONTAL);
                                holder.carousel.getLayoutParams().width = dpAmt;
                                holder.carousel.requestLayout();

                                holder.description.setMaxLines(6);
                                holder.description.setEllipsize(TextUtils.TruncateAt.END);
                            }

                            // Created inside onBind on the UI thread, so this Handler uses the
                            // main looper and handleMessage can touch the views. Message 1 sets
                            // the description to the plain text that Jsoup pulls out of the HTML.
                            final Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);

                                    if (msg.what == 1)
                                        holder.description.setText(Jsoup.parse(item.getDescription()).text());
                                }
                            };
                            // A low-priority thread posts message 1, so the description text is
                            // filled in after onBind has returned rather than during binding.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    Process.setThreadPriority(10);
                                    handler.sendMessage(handler.obtainMessage(1, Html.fromHtml(item.getDescription())));

                                }
                            }).start();

                            holder.itemView.requestLayout();
                        }
                    };
                } else if (arguments.get("useSubmenuLayout") != null && (boolean)arguments.get("useSubmenuLayout")) {
                    (( LinearLayout) findViewById(R.id.searchBar)).setVisibility(View.GONE);
                    adapter = new BaseAdapter<BlogViewHolder, OCVItem>(mAct, recyclerView, items,
                            R.layout.blog_list_item) {
                        @Override
                        protected BlogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            return new BlogViewHolder(getView(parent));
                        }

                        @Override
                        public void onBind(final BlogViewHolder holder, final OCVItem item, int position) {
                            holder.title.setText(item.getTitle());

                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct,
                                            new OCVArgs(
                                                    new SerialPair("title", arguments.get("title").toString()),
                                                    new SerialPair("showTime", false),
                                                    new SerialPair("showButton", item.hasButton()),
                                                    new SerialPair("item", item),
                                                    new SerialPair("items", items),
                                                    new SerialPair("formDetailID", arguments.get("formDetailID")),
                                                    new SerialPair("formAutofillFieldID", arguments.get("formAutofillFieldID")),
                                                    new SerialPair("adFeed", extend ? (Serializable) arguments.get("adFeed") : null),
                                                    new SerialPair("extend", extend)
                                    )));
                                }
                            });
                        }
                    };
                } else {
                    // The default rows can open a web or PDF viewer, show optional dates and
                    // support text search through inFilter.
                    adapter = new BaseAdapter<BlogViewHolder, OCVItem> (mAct, recyclerView, items,
                            R.layout.blog_item) {
                        SimpleDateFormat date = new SimpleDateFormat("M/d/yyyy h:mm aa", Locale.ENGLISH);

                        @Override
                        protected BlogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            return new BlogViewHolder(getView(parent));
                        }

                        @Override
                        public void onBind(final BlogViewHolder holder, final OCVItem item, int position) {
                            // With openToWebView true, links that end in ".pdf" open the PDF
                            // viewer and all others open the web view. The check is
                            // case-sensitive, so "FILE.PDF" goes to the web view.
                            if (arguments.get("openToWebView") != null && (boolean) arguments.get("openToWebView")) {
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (item.getUrl().endsWith(".pdf"))
                                            mAct.fragmentCoordinator.newFragment(PDFViewerFragment.newInstance(mAct,
                                                    new OCVArgs(
                                                            new SerialPair("title", item.getTitle()),
                                                            new SerialPair("link", item.getUrl()),
                                                            new SerialPair("adFeed", extend),
                                                            new SerialPair("extend", extend)
                                            )));
                                        else
                                            mAct.fragmentCoordinator.newFragment(WebviewFragment.newInstance(mAct,
                                                    new OCVArgs(
                                                            new SerialPair("title", item.getTitle()),
                                                            new SerialPair("link", item.getUrl()),
                                                            new SerialPair("adFeed", extend),
                                                            new SerialPair("extend", extend)
                                                    )));
                                    }
                                });
                            } else {
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct,
                                                new OCVArgs(
                                                        new SerialPair("title", arguments.get("title").toString()),
                                                        new SerialPair("showTime", holder.date.getVisibility() == View.VISIBLE),
                                                        new SerialPair("showButton", item.hasButton()),
                                                        new SerialPair("item", item),
                                                        new SerialPair("items", items),
                                                        new SerialPair("formDetailID", arguments.get("formDetailID")),
                                                        new SerialPair("formAutofillFieldID", arguments.get("formAutofillFieldID")),
                                                        new SerialPair("adFeed", extend),
                                                        new SerialPair("extend", extend)
                                                )));
                                    }
                                });
                            }

                            holder.title.setText(item.getTitle());

                            // INVISIBLE rather than GONE keeps the date's space in the row. When
                            // the argument is absent, the visibility is left as it already is.
                            if (arguments.containsKey("showDates"))
                                holder.date.setVisibility(((boolean)arguments.get("showDates")) ? View.VISIBLE : View.INVISIBLE);

                            if (item.getDate() != null)
                                holder.date.setText(date.format(item.getDate().getTime()));

                            // Built the same way as in the expandable rows: thumbnails and images
                            // are paired by index, and an empty result hides the carousel.
                            Vector<CarouselItem> items = new Vector<>();
                            for (int i = 0; i < item.getThumbUrls().size(); i++) {
                                String thumb = item.getThumbUrls().get(i);
                                String url = item.getImageUrls().get(i);
                                items.add(new CarouselItem(url, thumb));
                            }

                            if (items.size() == 0)
                                holder.carousel.setVisibility(View.GONE);
                            else holder.carousel.setVisibility(View.VISIBLE);
                            holder.carousel.setList(items);

                            holder.description.setText(mAct.escapeHtml(item.getDescription()));

                        }

                        // Case-insensitive substring match on the title or the description;
                        // Locale.ENGLISH keeps lowercasing the same on every device locale.
                        // Example: the query "Road" matches a title containing "road closure".
                        @Override
                        protected boolean inFilter(OCVItem item, String query) {
                            return item.getTitle().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH)) ||
                                    item.getDescription().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH));
                        }
                    };
                }
                // Applies the text already in the search box right away, so a rebind after a
                // refresh keeps the current filter.
                final EditText text = (EditText) findViewById(R.id.search);
                adapter.filter(text.getText().toString());
                final BaseAdapter finalAdapter = adapter;
                text.addTextChangedListener(new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String s) {
                        finalAdapter.filter(s);
                    }
                });




                // Deep link from a push: opens a detail page for every item whose twitID equals
                // pushID, then removes the key so later binds from a refresh or view recreation do
                // not open it again. items must be non-null when this key is present.
                if (arguments.containsKey("pushID")) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getTwitID() != null && items.get(i).getTwitID().equals(arguments.get("pushID"))) {
                            mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct,
                                    new OCVArgs(
                                            new SerialPair("title", arguments.get("title").toString()),

                                            new SerialPair("showDates", arguments.containsKey("showDates") ? arguments.get("showDates") : true),
                                            new SerialPair("showButton", items.get(i).hasButton()),
                                            new SerialPair("item", items.get(i)),
                                            new SerialPair("items", items),
                                            new SerialPair("adFeed", extend),
                                            new SerialPair("extend", extend)

                                    )));
                        }
                    }
                    arguments.remove("pushID");
                }

                // The same lookup for the "id" argument, also removed after one use.
                if (arguments.containsKey("id")) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getTwitID() != null && items.get(i).getTwitID().equals(arguments.get("id"))) {
                            mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct,
                                    new OCVArgs(
                                            new SerialPair("title", arguments.get("title").toString()),

                                            new SerialPair("showDates", arguments.containsKey("showDates") ? arguments.get("showDates") : true),
                                            new SerialPair("showButton", items.get(i).hasButton()),
                                            new SerialPair("item", items.get(i)),
                                            new SerialPair("items", items),
                                            new SerialPair("adFeed", extend),
                                            new SerialPair("extend", extend)

                                    )));
                        }
                    }
                    arguments.remove("id");
                }


            }
        });
    }

    @Override
    public void setLayoutID() {
        // Inflated layout; it must contain every view id that this fragment looks up.
        layoutID = R.layout.blog_frag;
    }

    /**
     * Sets the coordinating activity, then stores the OCVArgs under "args" in the fragment's
     * argument bundle, which Android keeps when it recreates the fragment.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment fragment = new BlogFragment();
        fragment.setCoordinatorAct(act);

        Bundle argument = new Bundle();
        argument.putSerializable("args", args);
        fragment.setArguments(argument);

        return fragment;
    }

    @Override
    public void onRefresh() {
        // If a download is already running, only the spinner is turned on, and that download's
        // bind turns it off.
        swipeRefreshLayout.setRefreshing(true);
        if (!building)
            build();
    }

    @Override
    public void onClick(View v) { }
}
