/*
 * Shows one content page for an item: HTML text in a WebView, an image carousel, a title, a date
 * and action buttons. The item is passed in the arguments, downloaded from a feed, or parsed as
 * the about page. onCreate restores saved content, and onViewInflated reads the arguments; it then
 * calls build, which sets up the floating action button and fetches content asynchronously, or
 * goes straight to bind when content is already known. bind renders the current content and caches
 * it under "page" with the feed key (or "about"); build's failure path reads that same entry,
 * which preCache can fill ahead of time.
 */
package com.norvario.core.features.page;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.res.ResourcesCompat;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.BlogItem;
import com.norvario.core.models.ButtonObject;
import com.norvario.core.models.CarouselItem;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.AboutParser;
import com.norvario.core.parsers.PageController;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CarouselView;
import com.norvario.core.widget.MultiFab;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class PageFragment extends OCVFragment {

    WebView webView;
    CarouselView carouselView;
    TextView title;
    TextView date;
    Boolean showDate = false, showTime = false, showExtraButton = false;
    /**
     * Sibling items for previous/next navigation; arrows are only wired when this holds more than
     * one item.
     */
    Vector<OCVItem> items;

    /**
     * The item currently shown; null until the arguments, saved state or a download supplies it,
     * and reassigned by the previous/next arrows before each rebind.
     */
    OCVItem content;
    View left;
    View right;
    /**
     * Static and non-final, so one value is shared by every instance; handed to setCarouselRatio
     * when the view is inflated.
     */
    private static double IMAGERATIO = .375;
    private ImageView.ScaleType imageAspect = ImageView.ScaleType.FIT_CENTER;
    private ArrayList<String> subtypes = new ArrayList<>();

    /**
     * Downloads a feed ahead of time and stores it under the same "page"/feed cache key that bind
     * writes and build's error path reads, so a later page whose download fails can still show
     * this copy.
     */
    public static void preCache(CoordinatorActivity activity, String feed, ReturnDelegate<String> onFinish) {
        PageController controller = new PageController(activity);
        controller.download(feed, new ReturnDelegate<BlogItem>() {
            @Override
            public void receive(BlogItem blogItem) {
                if (blogItem != null) {
                    OCVItem ocvItem = new OCVItem(blogItem);
                    activity.transactionCoordinator.cache("page", feed, ocvItem);
                    onFinish.receive(blogItem.getTitle() + " finished downloading.");
                } else {
                    // A null item is routed into this delegate's own error method, so
                    // onFinish.error receives the message with "No content" appended.
                    error("No content");
                }
            }

            @Override
            public void error(String errorMsg) {
                onFinish.error("A page was unable to be downloaded. \nError: " + errorMsg);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        /* Get the color of the theme */
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's foregroundColor attribute so menu icons are tinted to match;
        // passing true follows attribute references through to the final value.
        Resources.Theme theme = mAct.getTheme();
        theme.resolveAttribute(R.attr.foregroundColor, typedValue, true);
        @ColorInt int color = typedValue.data;

        // The form menu is chosen only when formDetailID is present and not an empty string;
        // otherwise the plain share menu is inflated.
        MaterialMenuInflater.with(getContext())
                .setDefaultColor(color)
                .inflate(arguments.get("formDetailID") != null && !arguments.get("formDetailID").equals("") ? R.menu.menu_page_form : R.menu.menu_basic_share, menu);

        menu.findItem(R.id.menu_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (content != null)
                    mAct.share(content.getTitle(), Html.fromHtml(content.getDescription()).toString());
                return false;
            }
        });

        // The send item is looked up only when the inflated menu contains it, so the basic share
        // menu does not cause a null dereference.
        if (menu.findItem(R.id.menu_send) != null)
            menu.findItem(R.id.menu_send).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (content == null) return false;
                    // Opens a submission form whose autofill field is pre-set to this page's
                    // title; adFeed is forwarded only when extend is true.
                    mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(mAct, new OCVArgs(new SerialPair("title", "Submission"),
                            new SerialPair("autofillFieldID", (Serializable) arguments.get("formAutofillFieldID")),
                            new SerialPair("autofillFieldValue", content.getTitle()),
                            new SerialPair("form", (Serializable) arguments.get("formDetailID")),
                            new SerialPair("adFeed", extend ? (Serializable) arguments.get("adFeed") : null),
                            new SerialPair("extend", extend))));

                    return false;
                }
            });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving content lets onCreate restore it, so onViewInflated can bind directly instead of
        // downloading again, unless an "item" argument overrides it.
        if (content != null)
            outState.putSerializable("content", content);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null)
            content = (OCVItem) savedInstanceState.getSerializable("content");
    }

    @Override
    public void onViewInflated() {
        // subtypes starts as an empty list, so the contains check below still works when the
        // argument is missing.
        if (arguments.containsKey("subtypes")) {
            subtypes = (ArrayList<String>) arguments.get("subtypes");
        }

        if (subtypes.contains("detailImageAspectFill"))
            imageAspect = ImageView.ScaleType.CENTER_CROP;

        webView = (WebView) findViewById(R.id.page_webview);
        carouselView = (CarouselView) findViewById(R.id.page_carousel);
        date = (TextView) findViewById(R.id.page_date);
        left = findViewById(R.id.page_left);
        right = findViewById(R.id.page_right);
        title = (TextView) findViewById(R.id.page_title);

        carouselView.setScale(imageAspect);
        mAct.setCarouselRatio(carouselView, IMAGERATIO);

        if (arguments != null) {
            if (arguments.containsKey("item"))
                content = (OCVItem) arguments.get("item");

            if (arguments.containsKey("showDate"))
                showDate = (Boolean) arguments.get("showDate");

            if (arguments.containsKey("showTime"))
                showTime = (Boolean) arguments.get("showTime");

            if (arguments.containsKey("title"))
                header = (String) arguments.get("title");

            if (arguments.containsKey("items"))
                items = (Vector<OCVItem>) arguments.get("items");

            if (arguments.containsKey("showButton") && (Boolean) arguments.get("showButton"))
                showExtraButton = true;
            else
                header = "Loading";
        }

        try {
            // Fetching is needed only when no content came from saved state or the "item" argument
            // and a feed or about source is named; any exception thrown directly by build or bind
            // is logged here rather than propagated.
            if (content == null && arguments != null && (arguments.containsKey("feed") || arguments.containsKey("about")))
                build();
            else
                bind();
        } catch (Exception e) {
            OCVLog.e("OCV - Critical Error", "No feed associated with this page.");
        }
    }

    private void build() {
        /* Get views */
        final ScrollView scroll = (ScrollView) findViewById(R.id.page_scroll);
        // The FAB is made visible only on this download path; pages bound from passed-in content
        // keep it hidden.
        MultiFab fab = (MultiFab) findViewById(R.id.page_fab);
        fab.setVisibility(View.VISIBLE);

        /* FAB */
        final Pair<MaterialDrawableBuilder.IconValue, Delegate> send = new Pair<MaterialDrawableBuilder.IconValue, Delegate>(MaterialDrawableBuilder.IconValue.SEND_SECURE, new Delegate() {
            @Override
            public void execute() {
                mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(mAct, new OCVArgs(new SerialPair("title", "Submission"),
                        new SerialPair("autofillFieldID", (Serializable) arguments.get("formAutofillFieldID")),
                        new SerialPair("autofillFieldValue", content.getTitle()),
                        new SerialPair("form", (Serializable) arguments.get("formDetailID")))));
            }
        });

        final Pair<MaterialDrawableBuilder.IconValue, Delegate> share = new Pair<MaterialDrawableBuilder.IconValue, Delegate>(MaterialDrawableBuilder.IconValue.SHARE_VARIANT, new Delegate() {
            @Override
            public void execute() {
                mAct.share(content.getTitle(), Html.fromHtml(content.getDescription()).toString());
            }
        });

        final Pair<MaterialDrawableBuilder.IconValue, Delegate> scrollIt = new Pair<MaterialDrawableBuilder.IconValue, Delegate>(MaterialDrawableBuilder.IconValue.ARROW_UP, new Delegate() {
            @Override
            public void execute() {
                scroll.smoothScrollTo(0, 0);
            }
        });

        // Three layouts: send, share and scroll-up when there is no toolbar and a form is
        // configured; only scroll-up when a toolbar is used; otherwise share and scroll-up.
        if (!usesToolbar && arguments.get("formDetailID") != null && !arguments.get("formDetailID").equals("")) {
            fab.setFabOptions(send, share, scrollIt);
        } else if (usesToolbar) {
            fab.setFabOptions(scrollIt);
        } else {
            fab.setFabOptions(share, scrollIt);
        }

        // Paired with finishLoading at the end of bind; if both the download and the cache
        // fallback fail, showError pops the fragment instead.
        mAct.startLoading();

        /* Get the content */
        if (arguments.get("about") == null) {
            PageController controller = new PageController(mAct);
            controller.download((String) arguments.get("feed"), new ReturnDelegate<BlogItem>() {
                @Override
                public void receive(BlogItem blogItem) {
                    if (blogItem != null) {
                        content = new OCVItem(blogItem);
                        bind();
                    } else {
                        // A null result is routed into error so it takes the same cached-content
                        // fallback as a failed download.
                        error("Information was not parsed, but was meant to be displayed.");
                    }
                }

                @Override
                public void error(String errorMsg) {
                    try {
                        // The key mirrors bind's: the feed name, or "about" when there is none. If
                        // loading or the cast throws, the catch below reports the original
                        // download error.
                        content = (OCVItem) mAct.transactionCoordinator.load("page", (arguments.get("feed") != null ? (String) arguments.get("feed") : "about"));
                        bind();
                        mAct.displayToast("You are viewing cached content because we were unable to download the latest content.");
                    } catch (Exception e) {
                        showError(errorMsg);
                    }
                }
            });
        } else {
            AboutParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                @Override
                public void receive(Vector<OCVItem> items) {
                    if (items != null && items.size() > 0) {
                        content = items.get(0);
                        bind();
                    } else {
                        // An empty or null list is treated like a parse failure and falls back to
                        // the cached about page.
                        error("Information was not parsed, but was meant to be displayed.");
                    }
                }

                @Override
                public void error(String errorMessage) {
                    try {
                        content = (OCVItem) mAct.transactionCoordinator.load("page", (arguments.get("feed") != null ? (String) arguments.get("feed") : "about"));
                        bind();
                        mAct.displayToast("You are viewing cached content because we were unable to download the latest content.");
                    } catch (Exception e) {
                        showError(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Tells the user loading failed, removes this page from the back stack and logs the underlying
     * message.
     */
    private void showError(String error) {
        mAct.displaySnackbar("There was an error loading the content. Try again later", null);
        mAct.fragmentCoordinator.popBackStack(this);
        OCVLog.e("OCV - Critical Error", error);
    }

    /**
     * Renders content, which must be non-null. It caches on every call, including after
     * previous/next navigation, so the entry for this feed always holds the item shown last.
     */
    private void bind() {
        if (arguments.get("feed") != null)
            mAct.transactionCoordinator.cache("page", (String) arguments.get("feed"), content);
        else
            mAct.transactionCoordinator.cache("page", "about", content);

        LinearLayout layout = (LinearLayout) findViewById(R.id.extra_button_layout);
        layout.removeAllViews();
        // The layout stays visible when showExtraButton is set even if the content has no buttons
        // to add; the layout is cleared and refilled on each bind, including after prev/next navigation.
        if (showExtraButton || content.hasButton()) {
            layout.setVisibility(View.VISIBLE);
            if (content.hasButton()) {
                for (final ButtonObject buttonObj : content.getButtons()) {
                    layout.addView(buildExtraButton(buttonObj));
                }
            }
        } else {
            layout.setVisibility(View.GONE);
        }

        /* Callbacks */
        final Button button = (Button) findViewById(R.id.detail_button);
        mAct.updateBGToAppColor(button);

        // A detailButton argument styles the detail button. Tapping it opens the configured form
        // when formDetailID is non-empty, otherwise it runs the manifest feature named by the
        // button's URL.
        if (arguments.get("detailButton") != null) {
            final FeatureObject buttonObject = (FeatureObject) arguments.get("detailButton");
            if (buttonObject != null) {
                button.setText(buttonObject.getTitle());
                button.setTextColor(Color.parseColor(buttonObject.getTextHex()));
                button.getBackground().setColorFilter(Color.parseColor(buttonObject.getBackgroundHex()), PorterDuff.Mode.SRC);
            }

            if (arguments.get("formDetailID") != null && !arguments.get("formDetailID").equals("")) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(mAct, new OCVArgs(new SerialPair("autofillFieldID", (Serializable) arguments.get("formAutofillFieldID")),
                                new SerialPair("autofillFieldValue", content.getTitle()),
                                new SerialPair("form", (Serializable) arguments.get("formDetailID")))));
                    }
                });
            } else {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String actionName = buttonObject.getUrl();
                        // Features are looked up by name in the manifest, so the host activity
                        // must be a ManifestActivity for these casts to succeed.
                        ManifestActionRunner.getInstance(mAct).runFeature(((ManifestActivity) mAct).getManifest(), ((ManifestActivity) mAct).getManifest().getFeatures().get(actionName), OCVDialog.currentDialog);
                    }
                });
            }
        } else {
            button.setVisibility(View.GONE);
        }

        // The carousel is hidden when there are no image URLs, whether the list is null or empty.
        if (content.getImageUrls() == null || content.getImageUrls().size() == 0) {
            carouselView.setVisibility(View.GONE);
        } else {
            carouselView.setVisibility(View.VISIBLE);
            Vector<CarouselItem> list = new Vector<CarouselItem>();
            // The loop count comes from the thumbnail list, and the i-th thumbnail is paired with
            // the i-th full image.
            for (int i = 0; i < content.getThumbUrls().size(); i++) {
                String thumbUrl = content.getThumbUrls().get(i);
                String imageUrl = content.getImageUrls().get(i);
                list.add(new CarouselItem(imageUrl, thumbUrl));
            }
            carouselView.setList(list);
        }

        // The default description is loaded first; the language block further down may replace it
        // with a translation.
        webView.loadDataWithBaseURL(null, content.getDescription(), "text/html", "utf-8", null);
        if (showDate) {
            // With showTime the pattern becomes "M/dd/yyyy hh:mm aa", a 12-hour clock with an
            // AM/PM marker; Locale.ENGLISH keeps that marker in English whatever the device
            // locale.
            String pattern = "M/dd/yyyy" + (showTime ? " hh:mm aa" : "");
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            try {
                // The time difference is computed from epoch seconds, and " ago" is appended
                // unless the label ends with "now". Any exception, such as a missing date, leaves
                // the date view's visibility as it was and logs a warning.
                String timeLabel = mAct.getTimeDifference(content.getDate().getTimeInMillis() / 1000);
                String dateText = timeLabel + (timeLabel.endsWith("now") ? "" : " ago");
                date.setText(dateText + " | " + format.format(content.getDate().getTime()));
                date.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                OCVLog.d("OCV - Warning", "The post didn't have a proper date.");
            }
        } else {
            date.setVisibility(View.GONE);
        }

        if (arguments.get("newsLayout") != null && (Boolean) arguments.get("newsLayout")) {
            title.setTypeface(ResourcesCompat.getFont(getContext(), R.font.lato_black));
            date.setTypeface(ResourcesCompat.getFont(getContext(), R.font.lato_black));
        }

        /* Set the subtitle */
        TextView subTitle = (TextView) findViewById(R.id.page_subtitle);

        // The subtitle is only made visible when "extra" is present; otherwise its view is left as
        // the layout defines it.
        if (arguments.get("extra") != null) {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText((String) arguments.get("extra"));
        }

        // The size stored under "textSize" (default 14) is shared with the font slider below,
        // which writes it back.
        webView.getSettings().setDefaultFontSize(mAct.getPreferences().getInt("textSize", 14));

        // Positions are found with indexOf, so matching depends on OCVItem equality.
        if (items != null && items.size() > 1) {
            int indexOf = items.indexOf(content);
            // Navigation wraps at both ends. With 4 items and content at index 0, indexLeft is 4,
            // so prev is items.get(3) and next is index 1. At index 3, indexLeft is 3 (prev index
            // 2) and 3+1<4 fails, so next wraps to index 0. If content is not found (-1), prev is
            // the last item and next the first.
            int indexLeft = indexOf - 1 >= 0 ? items.indexOf(content) : items.size();
            int indexRight = indexOf + 1 < items.size() ? Math.max((items.indexOf(content) + 1), 0) : 0;

            final OCVItem prevItem = items.get(indexLeft - 1);
            final OCVItem nextItem = items.get(indexRight);


            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    content = prevItem;
                    // The listener is detached on tap so a quick second tap cannot rebind twice;
                    // bind then installs fresh listeners for the new item's neighbours.
                    left.setOnClickListener(null);
                    bind();
                }
            });

            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    content = nextItem;
                    right.setOnClickListener(null);
                    bind();
                }
            });
        } else {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }

        DiscreteSeekBar seekBar = (DiscreteSeekBar) findViewById(R.id.font_slider);

        // Font sizes run from 12 to 36; each change is applied to the WebView at once and
        // persisted under "textSize" for the next render.
        seekBar.setMin(12);
        seekBar.setMax(36);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                webView.getSettings().setDefaultFontSize(value);
                mAct.getPreferences().edit().putInt("textSize", value).apply();
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        seekBar.setProgress(mAct.getPreferences().getInt("textSize", 14));
        finishLoading();
        // A "title" argument keeps the header and toolbar fixed while the arrows move between
        // items; without it they follow each item's own title.
        header = arguments.containsKey("title") ? (String) arguments.get("title") : content.getTitle();
        mAct.setToolbar(arguments.containsKey("title") ? (String) arguments.get("title") : content.getTitle(), null);
        title.setText(content.getTitle());

        // The language preference defaults to English. Each other supported language maps to a
        // three-letter key, and the title or HTML is replaced only where that translation exists.
        String lang = mAct.getPreferences().getString("current_language", "English");
        if (lang.equals("Spanish")) {
            if (content.getLang_title().containsKey("SPA"))
                title.setText(content.getLang_title().get("SPA"));

            if (content.getLang_content().containsKey("SPA"))
                webView.loadDataWithBaseURL(null, content.getLang_content().get("SPA"), "text/html", "utf-8", null);
        } else if (lang.equals("Italian")) {
            if (content.getLang_title().containsKey("ITA"))
                title.setText(content.getLang_title().get("ITA"));

            if (content.getLang_content().containsKey("ITA"))
                webView.loadDataWithBaseURL(null, content.getLang_content().get("ITA"), "text/html", "utf-8", null);
        } else if (lang.equals("French")) {
            if (content.getLang_title().containsKey("FRE"))
                title.setText(content.getLang_title().get("FRE"));

            if (content.getLang_content().containsKey("FRE"))
                webView.loadDataWithBaseURL(null, content.getLang_content().get("FRE"), "text/html", "utf-8", null);
        }

        // About pages hide the separate title view.
        if (arguments.get("about") != null && (boolean) arguments.get("about")) {
            title.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Builds a full-width button with 15 dp side and 5 dp vertical margins and 3 dp elevation,
     * coloured from the button's hex strings. Tapping it runs the button's manifest action through
     * the shared ManifestActionRunner.
     */
    private Button buildExtraButton(final ButtonObject buttonObj) {
        //Create the button
        Button button = new Button(mAct);
        button.setForeground(getResources().getDrawable(R.drawable.ripple_bg_rounded));
        button.setBackgroundResource(R.drawable.rounded_appcolor);
        mAct.updateBGToAppColor(button);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(mAct.getDP(15), mAct.getDP(5), mAct.getDP(15), mAct.getDP(5));
        button.setLayoutParams(params);
        button.setElevation(mAct.getDP(3));

        //Fill the button
        button.setText(buttonObj.title);
        button.setTextColor(Color.parseColor(buttonObj.textColor));
        button.getBackground().setColorFilter(Color.parseColor(buttonObj.backgroundColor), PorterDuff.Mode.SRC);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ManifestActionRunner.getInstance(mAct).runFeature(((ManifestActivity) mAct).getManifest(), buttonObj.action, OCVDialog.currentDialog);
            }
        });

        return button;
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.page_frag;
    }

    /**
     * The OCVArgs are stored in the bundle under "args", and the coordinator activity is set
     * directly on the fragment before it is shown.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment myFragment = new PageFragment();
        myFragment.setCoordinatorAct(act);
        Bundle bundle = new Bundle();

        bundle.putSerializable("args", args);

        myFragment.setArguments(bundle);

        return myFragment;
    }
}
