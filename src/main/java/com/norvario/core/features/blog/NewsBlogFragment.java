/*
 * Shows a paged list of blog posts in a recycler, with pull-to-refresh, a search field and a tap
 * to open each post. parseFeed requests one page from the blog route: a first-page load replaces
 * items and rebuilds the layout, while a next-page load appends to items. Next-page loads start
 * from onBind once a bound row is near the end of the list. searchAPICall sends the typed query to
 * the search route and replaces the whole list. The shared parsing flag keeps loads from
 * overlapping, and page holds the last page number requested.
 */
package com.norvario.core.features.blog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.FragmentCoordinator;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.BlogFeed;
import com.norvario.core.models.BlogItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.utility.StringArrayListMoshiAdapter;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * When the view is inflated again while items is already set, the list is rebuilt from the kept
 * vector and no new request is made.
 */
public class NewsBlogFragment extends OCVFragment {
    /**
     * Posts currently shown, in feed order. First-page and search loads replace this vector and
     * next-page loads append to it; the adapter is built on it.
     */
    Vector<OCVItem> items;
    /**
     * Base routes passed to apiCoordinator.GET along with the route properties built per request.
     */
    String paginatedBlogRoute = "https://api.example/dev/paginatedBlog/";
    String paginatedSearchRoute = "https://api.example/dev/paginatedSearch/";


    BaseAdapter adapter;
    /**
     * Last parsed response. onBind reads its pagination to decide whether another page exists.
     */
    BlogFeed blogFeed;
    EditText blogSearch;
    String feed;
    RecyclerView blogRecycler;
    ArrayList<String> subtypes;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One-based number of the last page requested; sent as the "page" route property.
     */
    int page = 1;
    /**
     * True while a feed or search request is pending. It is set to false before the first request
     * so that the checks in onRefresh and onBind never see null.
     */
    Boolean parsing;

    @Override
    public void setLayoutID() {
        layoutID = R.layout.news_blog_main;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onViewInflated() {
        setHasOptionsMenu(true);
        mAct.startLoading();
        // subtypes must be present in the arguments, because getBlogType and getItemViewType call
        // contains on it.
        subtypes = (ArrayList<String>) arguments.get("subtypes");
        feed = (String) arguments.get("feed");
        parsing = false;

        swipeRefreshLayout = findViewById(R.id.different_blog_swipe_layout);
        blogSearch = findViewById(R.id.search);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                mAct.hideKeyboard();
                if (blogSearch != null) {
                    blogSearch.setText("");
                }
                // A refresh starts again from the first page and clears any search text first.
                // Skips the reload while a request is still pending. Otherwise a second response
                // could overwrite the list out of order.
                if (parsing == false) {
                    page = 1;
                    parseFeed(Integer.toString(page), "sort", false);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        blogRecycler = findViewById(R.id.different_blog_recycler_small);

        if (items == null) {
            items = new Vector<>();
            parseFeed(Integer.toString(page), "sort", false);
        } else {
            buildLayout();
        }
    }

    /**
     * Checks in a fixed order, so rtjb wins over integration: subtypes ["integration", "rtjb"]
     * gives "rtjb", and a list with neither gives "normal". The result is sent as the "type" route
     * property.
     */
    private String getBlogType() {
        if (subtypes.contains("rtjb")) {
            return "rtjb";
        } else if (subtypes.contains("integration")) {
            return "integration";
        } else {
            return "normal";
        }
    }

    /**
     * serviceRequest true means a next-page append with no loading overlay. False means a full
     * reload that replaces items and rebuilds the layout.
     */
    public void parseFeed(String requestedPage, String sort, boolean serviceRequest) {
        //set the search view background color to the app color
        mAct.updateBGToAppColor(findViewById(R.id.searchBar));

        parsing = true;
        if (! serviceRequest) {
            mAct.startLoading();
        }

        // The feed argument must be non-null, since contains is called on it.
        String feedURL = (String) arguments.get("feed");

        String BLOG_TYPE = getBlogType();
        String blogKey;

        // Feed URLs containing "blog_" take the text from "blog_" up to ".json" (or the end) as
        // the key. Other URLs use everything after the last slash.
        if (feedURL.contains("blog_")) {
            // For example, ".../blog_news.json" and ".../blog_news" both give "blog_news", while
            // ".../feeds/events" gives "events". A URL with no slash is used whole, because
            // lastIndexOf returns -1 and the substring starts at 0.
            blogKey = feedURL.substring(feedURL.indexOf("blog_"), feedURL.contains(".json") ? feedURL.indexOf(".json") : feedURL.length());
        } else {
            blogKey = feedURL.substring(feedURL.lastIndexOf("/") + 1);
        }
        ArrayList<Pair<String, String>> routeProperties = new ArrayList<>();
        routeProperties.add(new Pair<>("blogKey", blogKey));
        // Fifteen posts per page, so with the onBind threshold of size minus five, the second page
        // is requested when row 10 of the first page is bound.
        routeProperties.add(new Pair<>("limit", "15"));
        routeProperties.add(new Pair<>("page", requestedPage));
        routeProperties.add(new Pair<>("type", BLOG_TYPE));


        // Sent as the x-api-key header when no apiKey argument is given.
        String apiKey = "NoApiKey";
        if (arguments.get("apiKey") != null) {
            apiKey = (String) arguments.get("apiKey");
        }

        // Both callbacks post their view changes through runOnUiThread, so they don't depend on
        // which thread they run on.
        mAct.apiCoordinator.GET(paginatedBlogRoute, new ReturnDelegate<String>() {
            @Override
            public void receive(String GET) {
                if (GET != null) {
                    blogFeed = getBlogFeed(GET);
                    // parsing is cleared here on a non-null response. A null response goes to the
                    // error handler, which clears it as well.
                    parsing = false;
                    if (serviceRequest) {
                        // Appends only start from onBind, so buildLayout has already created the
                        // adapter.
                        items.addAll(getOCVItems(blogFeed.getEntries()));
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setItems(items);
                            }
                        });
                    } else {
                        // A new vector replaces the old one, and buildLayout then builds a new
                        // adapter on it.
                        items = getOCVItems(blogFeed.getEntries());
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buildLayout();
                            }
                        });
                    }
                } else {
                    error("No content");
                }
            }

            @Override
            public void error(String s) {
                parsing = false;
                // Undoes the increment made in onBind, so the same page is asked for again on the
                // next trigger.
                if (serviceRequest) page--;
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                mAct.stopLoading();
            }

        }, new Pair<>("x-api-key", apiKey), routeProperties, (String) arguments.get("appIDOverride"));
    }

    /**
     * One holder type serves all three article layouts. bindViews tries the three image ids in
     * turn and keeps the first view found in the inflated layout.
     */
    class BlogViewHolder extends BaseViewHolder {
        TextView description;
        LinearLayout content;
        TextView title;
        ImageView image;
        TextView timestamp;

        public BlogViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            title = findViewById(R.id.article_title);
            description = findViewById(R.id.article_preview);
            image = findViewById(R.id.article_image);
            if (image == null) {
                image = findViewById(R.id.article_image_large);
            }
            if (image == null) {
                image = findViewById(R.id.article_image_medium);
            }
            timestamp = findViewById(R.id.article_timestamp);
        }
    }


    /**
     * Uses the same Moshi setup as the search callback. If parsing throws, the error is logged and
     * the empty default feed built beforehand is returned instead.
     */
    private BlogFeed getBlogFeed(String GET) {
        JsonAdapter<BlogFeed> adapter = new Moshi.Builder().add(new StringArrayListMoshiAdapter()).add(new KotlinJsonAdapterFactory()).build().adapter(BlogFeed.class);

        BlogFeed feed = new BlogFeed(null, new ArrayList<>());

        try {
            feed = adapter.fromJson(GET);
        } catch (Exception e) {
            OCVLog.e("", e.toString());
        }

        return feed;
    }

    /**
     * Wraps each BlogItem in an OCVItem and keeps the order; an empty list gives an empty vector.
     */
    public static Vector<OCVItem> getOCVItems(List<BlogItem> entries) {
        Vector<OCVItem> items = new Vector<>();

        for (BlogItem post : entries)
            items.add(new OCVItem(post));

        return items;
    }

    /**
     * The ordinals 0, 1 and 2 are the view-type values that instantiateViewHolder switches on.
     */
    private enum ViewType {
        LARGE,
        MEDIUM,
        SMALL
    }

    /**
     * Runs on the UI thread. Each call sets a new layout manager, search listener and adapter, so
     * every first-page or search load rebuilds the list from items. It ends by stopping the
     * loading overlay.
     */
    public void buildLayout() {
        swipeRefreshLayout.setRefreshing(false);

        // A flexbox manager lets two half-width medium cards share one row.
        FlexboxLayoutManager llm = new FlexboxLayoutManager(mAct);
        blogRecycler.setLayoutManager(llm);

        blogSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The text is trimmed, so a field holding only spaces counts as empty and reloads
                // page 1.
                String search = blogSearch.getText().toString().trim();
                if (search.isEmpty()) {
                    // put items back, from the first page as a refresh does
                    page = 1;
                    parseFeed(Integer.toString(page), "sort", false);
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    mAct.hideKeyboard();
                    if (search.isEmpty()) {
                        // put items back
                        parseFeed(Integer.toString(page), "sort", false);

                    } else {
                        searchAPICall(search);
                    }
                }
                // Returning false leaves the event unconsumed, so the field's default action
                // handling still runs.
                return false;
            }
        });


        adapter = new BaseAdapter<BlogViewHolder, OCVItem>(mAct, blogRecycler, items, -69420) {
            @Override
            protected BlogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                switch (viewType) {
                    case 0:
                        int largeID = R.layout.news_blog_article_large;

                        BlogViewHolder ret = new BlogViewHolder(LayoutInflater.from(mAct).inflate(largeID, parent, false));
                        // Large and medium holders are marked non-recyclable, so each such row
                        // keeps its own inflated view; small holders are reused.
                        ret.setIsRecyclable(false);
                        return ret;
                    case 1:
                        int mediumID = R.layout.news_blog_article_medium;

                        View midView = LayoutInflater.from(mAct).inflate(mediumID, parent, false);
                        // Medium cards are set to half the parent's current width, for example 540
                        // px in a 1080 px-wide recycler.
                        midView.getLayoutParams().width = (int) (parent.getWidth() * .5);

                        BlogViewHolder mediumHolder = new BlogViewHolder(midView);
                        mediumHolder.setIsRecyclable(false);
                        return mediumHolder;
                    case 2:
                        int smallID = R.layout.news_blog_article_small;

                        return new BlogViewHolder(LayoutInflater.from(mAct).inflate(smallID, parent, false));
                    default:
                        // getItemViewType only returns 0 to 2, so this branch is not reached from
                        // it.
                        return null;
                }
            }

            // newsLayout2 gives row 0 large and every other row small. newsLayout3 gives row 0
            // large, rows 1 and 2 small, and rows from 3 on medium. Any other subtypes give row 0
            // large, rows 1 and 2 medium, and the rest small. For example, row 2 with no layout
            // subtype is MEDIUM, which is 1.
            @Override
            public int getItemViewType(int position) {
                if (subtypes.contains("newsLayout2")) {
                    return position == 0 ? ViewType.LARGE.ordinal() : ViewType.SMALL.ordinal();
                } else if (subtypes.contains("newsLayout3")) {
                    return position == 0 ? ViewType.LARGE.ordinal() : (position <= 2 ? ViewType.SMALL.ordinal() : ViewType.MEDIUM.ordinal());
                } else {
                    return position == 0 ? ViewType.LARGE.ordinal() : (position <= 2 ? ViewType.MEDIUM.ordinal() : ViewType.SMALL.ordinal());
                }
            }

            @Override
            public void onBind(BlogViewHolder holder, OCVItem item, int position) {
                SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy h:mm aa", Locale.ENGLISH);
                if (items == null || items.size() == 0) {
                    blogRecycler.setVisibility(View.GONE);
                } else {
                    // load the next page when nearing the end of the list
                    if (blogFeed.getPagination() != null && position >= items.size() - 5) {
                        // page is advanced before the request; the refresh and the empty-search
                        // paths start again from page 1.
                        if (!parsing && blogFeed.getPagination().getNext()) {
                            page++;
                            parseFeed(Integer.toString(page), "sort", true);
                        }
                    }
                    blogRecycler.setVisibility(View.VISIBLE);
                    // Clips the image to the view's outline, so it takes the shape of its
                    // background.
                    holder.image.setClipToOutline(true);
                    // Posts with no image URL show the app icon drawable; otherwise the first URL
                    // is loaded. Both are center-cropped.
                    if (item.getImageUrls().isEmpty()) {
                        Glide.with(mAct).load(getResources().getDrawable(R.drawable.androidicon))
                                .apply(RequestOptions.centerCropTransform()).into(holder.image);
                    } else {
                        String url = item.getImageUrls().firstElement();
                        Glide.with(mAct).load(url).apply(RequestOptions.centerCropTransform()).into(holder.image);
                    }

                    // The description is HTML and is rendered as styled text.
                    holder.description.setText(Html.fromHtml(item.getDescription()));
                    holder.title.setText(item.getTitle());

                    //Set the text color to the app color if it is dark enough.
                    int appColor = CoordinatorActivity.appColor;
                    // Weights the red, green and blue bytes with 0.299, 0.587 and 0.114, then
                    // inverts the result so that higher means darker. For 0xFF1E88E5: 30·0.299 +
                    // 136·0.587 + 229·0.114 ≈ 114.9, and 1 − 114.9/255 ≈ 0.55. That is above 0.5,
                    // so the title takes the app color; white gives 0 and keeps the default color.
                    double relativeLuminance = (appColor >> 16 & 0xFF) * 0.299 + (appColor >> 8 & 0xFF) * 0.587 + (appColor & 0xFF) * 0.114;
                    relativeLuminance  = 1 - relativeLuminance / 255.0;
                    if (relativeLuminance > 0.5) {
                        holder.title.setTextColor(appColor);
                    }
                    holder.title.setTypeface(ResourcesCompat.getFont(getContext(), R.font.lato_black));
                    holder.description.setTypeface(ResourcesCompat.getFont(getContext(), R.font.lato_light));
                    holder.timestamp.setTypeface(ResourcesCompat.getFont(getContext(), R.font.lato_bold));
                    // The date is passed in seconds. A result ending in "now" is shown as is; any
                    // other result gets " ago" appended.
                    String newsTime = mAct.getTimeDifference(item.getDate().getTimeInMillis() / 1000);
                    String timeAgo = newsTime + (newsTime.endsWith("now") ? "" : " ago");
                    holder.timestamp.setText(timeAgo);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the post page with the item, its button flag, time and date
                        // display, and the detailButton value passed through from this fragment's
                        // arguments.
                        mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(
                                new SerialPair("title", item.getTitle()),
                                new SerialPair("item", item),
                                new SerialPair("detailButton", (Serializable) arguments.get("detailButton")),
                                new SerialPair("showButton", item.hasButton()),
                                new SerialPair("showTime", true),
                                new SerialPair("showDate", true),
                                new SerialPair("newsLayout", true))));
                    }
                });
            }
        };

        mAct.stopLoading();
    }

    /**
     * Sends only the blog key and the query, with no page or limit. A successful response replaces
     * items and blogFeed and rebuilds the layout.
     */
    private void searchAPICall(String search) {
        parsing = true;

        mAct.startLoading();

        String feedURL = (String) arguments.get("feed");

        String blogKey;
        // Same key derivation as in parseFeed.
        if (feedURL.contains("blog_")) {
            blogKey = feedURL.substring(feedURL.indexOf("blog_"), feedURL.contains(".json") ? feedURL.indexOf(".json") : feedURL.length());
        } else {
            blogKey = feedURL.substring(feedURL.lastIndexOf("/") + 1);
        }

        ArrayList<Pair<String, String>> routeProperties = new ArrayList<>();
        routeProperties.add(new Pair<>("blogKey", blogKey));
        routeProperties.add(new Pair<>("q", search));

        String apiKey = "NoApiKey";
        if (arguments.get("apiKey") != null) {
            apiKey = (String) arguments.get("apiKey");
        }


        mAct.apiCoordinator.GET(paginatedSearchRoute, new ReturnDelegate<String>() {
            @Override
            public void receive(String GET) {
                if (GET != null) {
                    // Same adapters as getBlogFeed: the post buttons' actions hold ArrayLists.
                    JsonAdapter<BlogFeed> adapter = new Moshi.Builder().add(new StringArrayListMoshiAdapter()).add(new KotlinJsonAdapterFactory()).build().adapter(BlogFeed.class);
                    try {
                        blogFeed = adapter.fromJson(GET);
                    } catch (Exception e) {
                        error(e.toString());
                    }
                    parsing = false;
                    items = getOCVItems(blogFeed.getEntries());
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buildLayout();
                        }
                    });

                } else {
                    error("No content");
                }
            }

            @Override
            public void error(String s) {
                // On failure the current list is left in place; only the flag is cleared and the
                // loading overlay is stopped.
                parsing = false;
                mAct.stopLoading();
            }

        }, new Pair<>("x-api-key", apiKey), routeProperties, (String) arguments.get("appIDOverride"));

    }

    /**
     * Binds the coordinator activity and stores the arguments under the "args" bundle key.
     */
    public static BaseFragment newInstance(CoordinatorActivity activity, OCVArgs args) {
        NewsBlogFragment frag = new NewsBlogFragment();

        frag.setCoordinatorAct(activity);

        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        frag.setArguments(bundle);

        return frag;
    }
}
