/*
 * Shows digest items as a pull-to-refresh list of cards, loading first from a cache keyed by eid
 * and then from a background DigestParser fetch. build() binds any cached Vector, then starts a
 * thread whose parse result goes to bind(); on error or null it falls back to the cache again.
 * bind() writes the data back to the cache and, on the UI thread, either creates the adapter over
 * the first non-empty data or refills the shared items Vector afterwards. Card colors, icons and
 * click handling are set per row in the adapter's onBind. Taps open a detail fragment unless an
 * override covers the item's type.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.digest.DigestDetailFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.DigestParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class DigestView extends BaseView {

    private static AttributeSet attrs;
    /**
     * Read only when a card is tapped, so setting these after the list is bound still reaches the
     * detail fragment.
     */
    private String formDetailID, formAnalyticsID, formAutofillFieldID;
    /**
     * Read inside bind's UI runnable, so it must be true before a bind runs for the search bar to
     * appear.
     */
    private boolean searchEnabled;

    /**
     * The Vector given to the adapter on the first non-empty bind. Later binds change it in place
     * so the adapter sees the new rows. It is also passed whole to the detail fragment on each
     * tap.
     */
    Vector<OCVItem> items;
    ShimmerRecyclerView loading;
    RecyclerView recycler;
    SwipeRefreshLayout refresh;
    /**
     * An empty or null eid is cached under the "public" key. It is read back under the same key.
     */
    String eid = "";
    SimpleDateFormat date;
    /**
     * cellType picks a card style in onBind: "normal", "shadow" or "transparent", with any other
     * value handled as "normal". The hex fields go through Color.parseColor, which throws
     * IllegalArgumentException on a malformed string; a null or empty value skips that styling
     * step.
     */
    private String type, cellType, cellHex, cellAlpha, cellTextHex, separatorHex;
    /**
     * Checked at click time: when set, taps on items whose type is in typeOverrides go here
     * instead of opening the detail fragment.
     */
    private ValueDelegate<OCVItem> onClickOverride = null;
    private ArrayList<Integer> typeOverrides = new ArrayList<>();

    {
        // The instance initializer runs after the superclass constructor and before each
        // constructor body, so type stays "auto" and cellType stays "normal" unless a constructor
        // overwrites them.
        date = new SimpleDateFormat("M/d/yyyy h:mm aa", Locale.ENGLISH);
        type = "auto";
        cellType = "normal";
    }

    /**
     * Unlike the other constructors this one does not call build(), so it loads nothing.
     */
    public DigestView(Context context) {
        super(context);
    }

    public DigestView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // getString returns null when the attribute is absent, and build() then maps that to the
        // "public" cache key.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DigestView,
                0, 0);

        try {
            eid = a.getString(R.styleable.DigestView_eid);
        } catch (Exception e) {
            Log.d("OCV - Warning", "No attributes! " + DigestView.class);
        }
        // build() dereferences refresh, which is only assigned in inflate(), so inflate() must
        // have run before this call.
        build();
    }

    public DigestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DigestView,
                0, 0);

        try {
            eid = a.getString(R.styleable.DigestView_eid);
        } catch (Exception e) {
            Log.d("OCV - Warning", "No attributes! " + DigestView.class);
        }
        build();
    }


    /**
     * type, cellType and the colors keep their initializer defaults or null here.
     */
    public DigestView(final CoordinatorActivity activity, String eid) {
        super(activity);
        this.eid = eid;
        build();
    }

    public DigestView(final CoordinatorActivity activity, String type, String cellHex, String cellAlpha, String cellTextHex, String separatorHex, String eid) {
        super(activity);
        this.type = type;
        this.cellHex = cellHex;
        this.cellAlpha = cellAlpha;
        this.cellTextHex = cellTextHex;
        this.separatorHex = separatorHex;
        this.eid = eid;
        build();
    }

    /**
     * The only constructor that sets cellType; the others leave it at "normal".
     */
    public DigestView(final CoordinatorActivity activity, String type, String cellType, String cellHex, String cellAlpha, String cellTextHex, String separatorHex, String eid) {
        super(activity);
        this.type = type;
        this.cellType = cellType;
        this.cellHex = cellHex;
        this.cellAlpha = cellAlpha;
        this.cellTextHex = cellTextHex;
        this.separatorHex = separatorHex;
        this.eid = eid;
        build();
    }

    /**
     * Each call replaces the earlier override and type list. For example, overrideOnClick(d, 2, 3)
     * sends taps on items of type 2 or 3 to d, while other types still open the detail fragment.
     */
    public void overrideOnClick(ValueDelegate<OCVItem> onClick, Integer... applyTo){
        this.onClickOverride = onClick;
        this.typeOverrides = new ArrayList<>(Arrays.asList(applyTo));
    }
    /**
     * Fetches and caches a digest without a view, under the same "digest"/eid-or-"public" key that
     * build() reads. So a later DigestView for that eid can bind at once from the cache. onFinish
     * gets a fixed message on either outcome.
     */
    public static void preCache(final CoordinatorActivity activity, final String eid, final ReturnDelegate<String> onFinish){
        DigestParser.parse(new ReturnDelegate<Vector<OCVItem>>(){
            @Override
            public void receive(Vector<OCVItem> value) {
                activity.transactionCoordinator.cache("digest", activity.isNullOrEmpty(eid)?"public":eid, value);
                onFinish.receive("Digest downloaded successfully.");
            }

            @Override
            public void error(String error) {
                onFinish.error("Digest couldn't be downloaded.");
            }
        }, eid);
    }

    @Override
    protected void inflate() {
        super.inflate(mAct, R.layout.digest_view, this);
        recycler = (RecyclerView) findViewById(R.id.digest_list);
        loading = findViewById(R.id.digest_loading);
        refresh = (SwipeRefreshLayout) findViewById(R.id.digest_refresh);
        // A pull calls build(), which shows the cached copy again and then fetches anew.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                build();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Caches value, then updates the views on the UI thread. It is called from build() with cached
     * data and from the parse callback, so it may run off the UI thread.
     */
    private void bind(final Vector<OCVItem> value) {
        try {
            // Cache the posts
            mAct.transactionCoordinator.cache("digest", mAct.isNullOrEmpty(eid)?"public":eid, value);
        } catch (Exception e) {
            //Don't throw an exception, simply ignore and move on
        }
        // SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing or panning when the search
        // field brings up the keyboard.
        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText search = findViewById(R.id.digest_search);
                // Hidden on each bind and shown again below only when searchEnabled, so turning
                // search off takes effect on the next bind.
                findViewById(R.id.searchBar).setVisibility(View.GONE);
                if (searchEnabled) {

                    search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Only the keyboard's search action filters the list. A failing
                            // adapter cast is ignored, and the keyboard is still hidden.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                try {
                                    ((BaseAdapter) recycler.getAdapter()).filter(search.getText().toString());
                                } catch (Exception ignored) {
                                }
                                mAct.hideKeyboard();
                                v.clearFocus();
                                return true;
                            }
                            return false;
                        }
                    });
                    findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
                }

                refresh.setRefreshing(false);
                // Null or empty data hides the shimmer placeholder and shows the no-entries view.
                // Non-empty data hides only the no-entries view.
                if (value != null && value.size() != 0) {
                    findViewById(R.id.no_entries_digest).setVisibility(GONE);
                } else {
                    loading.setVisibility(View.GONE);
                    findViewById(R.id.no_entries_digest).setVisibility(VISIBLE);
                }
                // The adapter is created only on the first non-empty bind. Later binds refill the
                // Vector the adapter was built with and notify. Empty binds keep taking this first
                // branch.
                if (items == null || items.size() == 0) {
                    items = value;
                    recycler.setLayoutManager(new LinearLayoutManager(mAct));

                    loading.setVisibility(View.GONE);
                    // Built over value itself, so items and the adapter's data are the same
                    // Vector.
                    new BaseAdapter<DigestViewHolder, OCVItem>(mAct, recycler, value, R.layout.digest_item) {
                        @Override
                        protected DigestViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            return new DigestViewHolder(this.getView(parent));
                        }

                        @Override
                        public void onBind(DigestViewHolder holder, final OCVItem item, int position) {
                            // One text color is used for all four text fields.
                            if (!mAct.isNullOrEmpty(cellTextHex)) {
                                holder.title.setTextColor(Color.parseColor(cellTextHex));
                                holder.description.setTextColor(Color.parseColor(cellTextHex));
                                holder.date.setTextColor(Color.parseColor(cellTextHex));
                                holder.origin.setTextColor(Color.parseColor(cellTextHex));
                            }

                            CardView cardView = (CardView) holder.itemView;
                            if (!mAct.isNullOrEmpty(cellHex)) {
                                cardView.setCardBackgroundColor(Color.parseColor(cellHex));
                            }

                            // "normal" and "shadow" repeat the background set just above.
                            // "transparent" replaces it with a fixed translucent color, but only
                            // when cellHex is set.
                            switch (cellType) {
                                default:
                                case "normal":
                                    if (!mAct.isNullOrEmpty(cellHex)) {
                                        cardView.setCardBackgroundColor(Color.parseColor(cellHex));
                                    }
                                    break;
                                case "shadow":
                                    if (!mAct.isNullOrEmpty(cellHex)) {
                                        cardView.setCardBackgroundColor(Color.parseColor(cellHex));
                                    }
                                    break;
                                case "transparent":
                                    if (!mAct.isNullOrEmpty(cellHex)) {
                                        cardView.setCardBackgroundColor(Color.parseColor("#38FFFFFF"));
                                    }
                                    break;
                            }

                            holder.title.setText(item.getTitle());
                            // The summary is rendered as HTML. A null or empty summary shows a
                            // fixed placeholder instead.
                            if (!mAct.isNullOrEmpty(item.getSummary())) {
                                holder.description.setText(Html.fromHtml(item.getSummary()));
                            } else {
                                holder.description.setText("No description available.");
                            }

                            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy @ hh:mm aa", Locale.ENGLISH);
                            final TextView dateView = DigestView.this.findViewById(R.id.digest_date);
                            // getTimeDifference gets epoch seconds: 1,600,000,000,000 ms becomes
                            // 1,600,000,000. The text is that result, then " | ", then the date in
                            // the "MMMM dd, yyyy @ hh:mm aa" pattern. With a null date the field
                            // is not set here.
                            if (item.getDate() != null){
                                holder.date.setText(mAct.getTimeDifference(item.getDate().getTimeInMillis() / 1000) + " | " + dateFormat.format(item.getDate().getTime()));
                            }

                            // Only the first image URL is loaded, and only while the network check
                            // passes. Otherwise the whole image frame is hidden.
                            if (item.getImageUrls() != null && item.getImageUrls().size() > 0 && mAct.networkCoordinator.checkInternet()) {
                                holder.findViewById(R.id.digest_image_frame).setVisibility(VISIBLE);
                                Glide.with(mAct).load(item.getImageUrls().get(0)).into(holder.image);
                            } else {
                                holder.findViewById(R.id.digest_image_frame).setVisibility(GONE);
                            }

                            // Types 1, 5 and 6 share the bundled drawable, and 2, 3 and 4 get
                            // tinted Material icons. Any other type leaves the icon as it was.
                            switch (item.getType()) {
                                case 1: {
                                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.androidicon));
                                    break;
                                }
                                case 2: {
                                    holder.icon.setImageDrawable(MaterialDrawableBuilder.with(mAct) // provide a context
                                            .setIcon(MaterialDrawableBuilder.IconValue.TWITTER) // provide an icon
                                            .setColor(getResources().getColor(R.color.twitter_blue)) // set the icon color
                                            .build());
                                    break;
                                }

                                case 6: {
                                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.androidicon));
                                    break;
                                }

                                case 3: {
                                    holder.icon.setImageDrawable(MaterialDrawableBuilder.with(mAct) // provide a context
                                            .setIcon(MaterialDrawableBuilder.IconValue.FACEBOOK) // provide an icon
                                            .setColor(getResources().getColor(R.color.fb_blue)) // set the icon color
                                            .build());
                                    break;
                                }
                                case 4: {
                                    holder.icon.setImageDrawable(MaterialDrawableBuilder.with(mAct) // provide a context
                                            .setIcon(MaterialDrawableBuilder.IconValue.CALENDAR) // provide an icon
                                            .setColor(getResources().getColor(R.color.red)) // set the icon color
                                            .build());
                                    break;
                                }
                                case 5:
                                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.androidicon));
                                    break;
                            }
                            holder.itemView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // typeOverrides.contains boxes the int type, so it matches the
                                    // Integers given to overrideOnClick.
                                    if (onClickOverride != null && typeOverrides.contains(item.getType())){
                                        onClickOverride.execute(item);
                                    }else {
                                        mAct.fragmentCoordinator.newFragment(DigestDetailFragment.newInstance(mAct, new OCVArgs(new SerialPair("title", "Detail View"),
                                                new SerialPair("item", item),
                                                new SerialPair("items", items),
                                                new SerialPair("formDetailID", formDetailID),
                                                new SerialPair("formAutofillFieldID", formAutofillFieldID),
                                                new SerialPair("formAnalyticsID", formAnalyticsID))));

                                    }
                                }
                            });
                        }

                        @Override
                        protected boolean inFilter(OCVItem value, String constraint) {
                            // Matches a case-insensitive substring of the title or the
                            // description. It checks the description, not the summary shown on the
                            // card.
                            return value.getTitle().toLowerCase(Locale.ENGLISH).contains(constraint.toLowerCase(Locale.ENGLISH)) || value.getDescription().toLowerCase(Locale.ENGLISH).contains(constraint.toLowerCase(Locale.ENGLISH));
                        }
                    };
                } else {
                    // Copy before clearing: if value is the very Vector held in items, clear()
                    // would empty it before addAll could read it.
                    Vector<OCVItem> latest = value == null ? new Vector<OCVItem>() : new Vector<>(value);
                    items.clear();
                    items.addAll(latest);
                    recycler.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows cached data at once, then refreshes from the network. refresh is set spinning here and
     * stopped by bind().
     */
    private void build() {
        refresh.setRefreshing(true);
        try {
            // A failed load or cast is only logged, and the network fetch below still runs.
            bind( (Vector<OCVItem>)  mAct.transactionCoordinator.load("digest", mAct.isNullOrEmpty(eid)?"public":eid));
        } catch (Exception e) {
            OCVLog.d("OCV - Caching Error", "No digest cached, resorting to network...");
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DigestParser.parse(new ReturnDelegate<Vector<OCVItem>>() {

                    @Override
                    public void receive(Vector<OCVItem> value) {
                        // A null result goes through error(), so it gets the same cache fallback
                        // as a failed fetch.
                        if (value != null) bind(value);
                        else error("No content");
                    }

                    @Override
                    public void error(String error) {
                        try {
                            // Falls back to the cache again. This re-binds the copy bind cached
                            // earlier, or logs when nothing is cached.
                            Vector<OCVItem> posts = (Vector<OCVItem>) mAct.transactionCoordinator.load("digest", mAct.isNullOrEmpty(eid)?"public":eid);
                            bind(posts);
                        } catch (Exception e) {
                            OCVLog.d("OCV - Caching Error", "No digest cached. No data will display...");
                        }
                    }
                }, eid);
            }
        });
        thread.start();
        // The thread is handed to the network coordinator as well as started.
        mAct.networkCoordinator.addThread(thread);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Later builds after this then use the "public" cache key.
        eid = "";
    }

    public void setFormDetailID(String formDetailID) {
        this.formDetailID = formDetailID;
    }

    public String getFormDetailID() {
        return formDetailID;
    }

    public void setFormAnalyticsID(String formAnalyticsID) {
        this.formAnalyticsID = formAnalyticsID;
    }

    public String getFormAnalyticsID() {
        return formAnalyticsID;
    }

    public void setFormAutofillFieldID(String formAutofillFieldID) {
        this.formAutofillFieldID = formAutofillFieldID;
    }

    public String getFormAutofillFieldID() {
        return formAutofillFieldID;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public boolean getSearchEnabled() {
        return searchEnabled;
    }

    private class DigestViewHolder extends BaseViewHolder {

        TextView title, description, date, origin;
        ImageView icon, image, more;

        public DigestViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * onBind reads these fields, so they must be set before any row is bound.
         */
        @Override
        public void bindViews() {
            title = findViewById(R.id.digest_title);
            description = findViewById(R.id.digest_description);
            date = findViewById(R.id.digest_date);
            origin = findViewById(R.id.digest_source);
            icon = findViewById(R.id.digest_icon);
            image = findViewById(R.id.digest_image);
            more = findViewById(R.id.digest_more);
        }
    }
}
