/*
 * Shows a searchable list of FAQ entries from a feed. The feed is downloaded through
 * BlogController, each BlogItem is wrapped as an OCVItem, and the result is cached under "FAQ" and
 * the feed key before being bound to a RecyclerView. If the download fails, the cached copy is
 * loaded instead, and if that also fails a snackbar offers a retry or leaves the screen. Loaded
 * items are saved in the instance state, so a recreated fragment skips the download. Each row
 * expands on tap to show an HTML description in a WebView and an image carousel, and the search
 * field filters rows by text.
 */
package com.norvario.core.features.faq;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.BlogItem;
import com.norvario.core.models.CarouselItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogController;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;
import com.norvario.core.widget.CarouselView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class FAQFragment extends OCVFragment {

    // region Private Fields
    private RecyclerView rv;
    private EditText searchField;
    /**
     * Stays null until a download succeeds, the cache is read or onCreate restores it, and
     * onViewInflated uses that null to choose between build and bind.
     */
    private Vector<OCVItem> items;
    /**
     * Flags from the fragment arguments: "noSearch" hides the search bar and "searchQ" limits
     * filtering to titles.
     */
    private ArrayList<String> subtypes = new ArrayList<>();
    /**
     * Used both as the download source and as the cache key, so cache and download stay paired per
     * feed.
     */
    private String feed;
    // endregion

    // region Public Override Helper Methods
    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.faq_frag;
    }

    @Override
    public void onViewInflated() {
        mAct.startLoading();
        this.rv = (RecyclerView) findViewById(R.id.faq_rv);
        this.searchField = (EditText) findViewById(R.id.search);
        findViewById(R.id.searchBar).setBackgroundColor(mAct.getNavBarColor());
        // Replaces the empty default list with the list passed in the arguments map.
        subtypes = (ArrayList<String>) arguments.get("subtypes");
        if (subtypes.contains("noSearch")) {
            findViewById(R.id.searchBar).setVisibility(View.GONE);
        }
        this.feed = (String) arguments.get("feed");
        // Items restored in onCreate are shown directly without going back to the network.
        if (items == null) {
            mAct.startLoading();
            build();
        } else {
            bind();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Vector is Serializable, which lets the whole list go into the Bundle that onCreate reads
        // back.
        savedInstanceState.putSerializable("items", items);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // onCreate runs before the view is inflated, so the restored list is already set when
            // onViewInflated checks it.
            items = (Vector<OCVItem>) savedInstanceState.getSerializable("items");
        }
    }
    // endregion

    // region Public FAQFragment Methods

    public void build() {
        // The download reports back through receive or error, and both paths end in bind, which
        // moves its view work onto the UI thread.
        new BlogController(mAct).download(feed, new ReturnDelegate<List<BlogItem>>() {
            @Override
            public void receive(List<BlogItem> list) {
                // The list is copied into a Vector first because getOCVItems takes a Vector.
                items = getOCVItems(new Vector<>(list));
                if (items == null) {
                    error("No items");
                    return;
                }
                // The items are cached under the "FAQ" type and feed key; error() loads them back
                // from the same key as Vector<OCVItem>.
                mAct.transactionCoordinator.cache("FAQ", feed, items);
                bind();
            }

            @Override
            public void error(String s) {
                try {
                    mAct.showCacheMessage();
                    // Any exception thrown while loading, casting or binding the cached list falls
                    // through to the catch block below.
                    items = (Vector<OCVItem>) mAct.transactionCoordinator.load("FAQ", feed);

                    bind();
                    mAct.displayToast("You are viewing cached content because we were unable to download the latest content.");
                } catch (Exception e) {
                    OCVLog.d("OCV - Caching Error", "No cache for " + header);
                    // The first delegate, labelled Retry, starts a fresh download through build,
                    // and the second delegate pops this fragment off the back stack.
                    mAct.displaySnackbar("There was an error loading the content. Would you like to retry?",
                            new OCVSnackbarPackage("Retry",
                                    new Delegate() {
                                        @Override
                                        public void execute() {
                                            build();
                                        }
                                    }, new Delegate() {
                                @Override
                                public void execute() {
                                    mAct.fragmentCoordinator.popBackStack(FAQFragment.this);
                                }
                            }));
                }
            }
        });
    }

    public void bind() {
        // Callers may be on a background callback, and views can only be touched on the UI thread.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager llm = new LinearLayoutManager(mAct);
                llm.setSmoothScrollbarEnabled(true);
                rv.setLayoutManager(llm);
                ImageView noEntries = (ImageView) findViewById(R.id.no_entries);
                // A null or empty list shows the placeholder image in place of the list.
                if (items == null || items.size() == 0) {
                    noEntries.setVisibility(View.VISIBLE);
                    rv.setVisibility(View.GONE);
                } else {
                    noEntries.setVisibility(View.GONE);
                    rv.setVisibility(View.VISIBLE);
                }

                // The adapter holds the items, and filter calls inFilter for each one against the
                // query.
                BaseAdapter adapter = new BaseAdapter<FAQViewHolder, OCVItem>(mAct, rv, items, R.layout.faq_rv_row) {
                    @Override
                    protected FAQViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                        return new FAQViewHolder(getView(parent));
                    }

                    @Override
                    protected boolean inFilter(OCVItem item, String query) {
                        boolean isSearchQ = false;
                        // Matching is a case-insensitive substring test, so the query "PAY"
                        // matches the title "How to pay" in both branches.
                        if (subtypes.contains("searchQ")) {
                            isSearchQ = item.getTitle().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH));
                        } else {
                            // getDescription is null-checked here, as in onBind, so an item with
                            // a null description is matched on its title only.
                            isSearchQ = item.getTitle().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))
                            || (item.getDescription() != null
                            && item.getDescription().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH)));
                        }

                        return isSearchQ;
                    }

                    @Override
                    public void onBind(final FAQViewHolder holder, final OCVItem item, int position) {
                        // Rows are not recycled, so each holder keeps its own WebView content and
                        // visibility and never shows another item's stale state.
                        holder.setIsRecyclable(false);

                        // Set Title
                        holder.title.setText((item.getTitle() == null || item.getTitle().isEmpty())
                                ? "No Title Available" : item.getTitle());

                        // Set Description
                        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                            String toLoad = item.getDescription();
                            // A WebView has no text colour setter, so the description is wrapped
                            // in an HTML page whose CSS body colour is the item's text colour.
                            if (item.getExtraTextColor() != null) {
                                toLoad = "<html><head><style type=\"text/css\">"
                                        + "body{color: " + item.getExtraTextColor() + ";}"
                                        + "</style></head><body>"
                                        + item.getDescription() + "</body></html>";
                            }
                            // The font size comes from the "textSize" preference, falling back to
                            // 14.
                            holder.description.loadDataWithBaseURL("", toLoad, "text/html", "utf-8", null);
                            holder.description.getSettings().setDefaultFontSize(mAct.getPreferences().getInt("textSize",
                                    14));
                        }

                        // Set Colors
                        if (item.getExtraBGColor() != null) {
                            // Color.parseColor throws IllegalArgumentException on a string it
                            // cannot parse, such as one missing the leading "#".
                            holder.title.setBackgroundColor(Color.parseColor(item.getExtraBGColor()));
                            holder.cs.setBackgroundColor(Color.parseColor(item.getExtraBGColor()));
                            holder.description.setBackgroundColor(Color.parseColor(item.getExtraBGColor()));

                        }
                        if (item.getExtraTextColor() != null) {
                            holder.title.setTextColor(Color.parseColor(item.getExtraTextColor()));
                            holder.arrowIcon.setColor(Color.parseColor(item.getExtraTextColor()));
                        }

                        // Generate carousel data
                        Vector<CarouselItem> images = new Vector<>();
                        // The loop runs over the thumbnail list and reads the full image at the
                        // same index, so the image list must be at least as long. With two
                        // thumbnails it builds two CarouselItems, each pairing thumbnail i with
                        // full image i.
                        for(int i = 0; i < item.getThumbUrls().size(); i++) {
                            String thumbURL = item.getThumbUrls().get(i);
                            String fullImgURL = item.getImageUrls().get(i);
                            images.add(new CarouselItem(fullImgURL, thumbURL));
                        }
                        if (images.size() == 0) {
                            holder.carousel.setVisibility(View.GONE);
                        } else {
                            holder.carousel.setVisibility(View.VISIBLE);
                        }
                        holder.carousel.setList(images);

                        // Set Visibility
                        holder.carousel.setVisibility((item.isExpanded() && !images.isEmpty()) ?
                                View.VISIBLE : View.GONE);
                        holder.description.setVisibility(item.isExpanded() ?
                                View.VISIBLE : View.GONE);

                        // Expand / Contract
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The flag is stored on the item, so onBind restores the same
                                // expanded state whenever the row is bound again.
                                item.setExpanded(!item.expanded);
                                holder.carousel.setVisibility(item.isExpanded() && !images.isEmpty()
                                        ? View.VISIBLE : View.GONE);
                                holder.description.setVisibility(item.isExpanded()
                                        ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                };

                mAct.stopLoading();
                // The adapter is attached before the watcher below, which looks it up through
                // rv.getAdapter when the text changes.
                rv.setAdapter(adapter);
                // Each text change filters the adapter currently attached to the list.
                searchField.addTextChangedListener(new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String text) {
                        ((BaseAdapter) (rv.getAdapter())).filter(text);
                    }
                });
                mAct.stopLoading();
            }
        });

    }

    /**
     * Converts the results in order, one OCVItem per BlogItem, and returns an empty Vector for
     * empty input rather than null.
     */
    public static Vector<OCVItem> getOCVItems(Vector<BlogItem> results) {
        Vector<OCVItem> out = new Vector<>();
        for (BlogItem result : results) {
            out.add(new OCVItem(result));
        }
        return out;
    }

    /**
     * Builds the fragment with its coordinator activity and stores the OCVArgs as a Serializable
     * under the "args" key of the argument Bundle.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        FAQFragment instance = new FAQFragment();
        instance.setCoordinatorAct(act);
        Bundle argBundle = new Bundle();
        argBundle.putSerializable("args", args);
        instance.setArguments(argBundle);
        return instance;
    }
    // endregion

    // region Click Listeners
    @Override
    public void onClick(View v) {
    }
    // endregion

    // region Internal ViewHolder Class
    class FAQViewHolder extends BaseViewHolder {
        // region Private Fields
        TextView title;
        /**
         * Shows the HTML description, while cs is the container that gets the item's background
         * colour along with the title and description.
         */
        WebView description;
        CarouselView carousel;
        ConstraintLayout cs;
        MaterialIconView arrowIcon;
        // endregion

        // region Public FAQViewHolder Methods
        public FAQViewHolder(View view) {
            super(view);
        }
        // endregion

        @Override
        public void bindViews() {
            // These fields stay null until this method runs, and onBind relies on all five being
            // found in the faq_rv_row layout.
            this.title = (TextView) findViewById(R.id.tv_faq_title);
            this.description = (WebView) findViewById(R.id.wv_faq_desc);
            this.carousel = (CarouselView) findViewById(R.id.faq_carousel);
            this.cs = (ConstraintLayout) findViewById(R.id.cs_slider_and_faq_desc);
            this.arrowIcon = (MaterialIconView) findViewById(R.id.faq_arrow_icon);
        }
    }
    // endregion
}
