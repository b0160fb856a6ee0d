/*
 * Shows one page item as a sheriff welcome screen: a name, a county, an optional date, an optional
 * image and an HTML body in a WebView. The content comes from an "item" argument, from saved
 * state, or from build(), which downloads it through PageController or AboutParser and falls back
 * to a cached copy when that fails. bind() is the one rendering path, and it caches the content
 * under the feed key or "about", the same keys build() reads back and preCache() fills. The
 * options menu shares the current content and, when a form id is given, opens a FormFragment for
 * it.
 */
package com.norvario.core.features.page;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.models.BlogItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.AboutParser;
import com.norvario.core.parsers.PageController;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

public class PageSheriffFragment extends OCVFragment {

    AppCompatTextView title, county, date;
    WebView description;
    ImageView imageView;

    Vector<OCVItem> items;
    OCVItem content;
    Boolean showTime = false;
    Boolean showDate = false;
    View left;
    View right;

    /**
     * Downloads a feed ahead of time and caches it under "page" and the feed key, so a later
     * build() failure can fall back to it; results go to onFinish as a message or an error string.
     */
    public static void preCache(CoordinatorActivity activity, String feed, ReturnDelegate<String> onFinish) {
        new PageController(activity).download(feed, new ReturnDelegate<BlogItem>() {
            @Override
            public void receive(BlogItem item) {
                // A null item is routed through this delegate's own error(), so onFinish receives
                // an error rather than a success.
                if(item != null) {
                    OCVItem ocv = new OCVItem(item);
                    activity.transactionCoordinator.cache("page", feed, ocv);
                    onFinish.receive(item.getTitle() + " finished downloading.");
                }
                else {
                    error("No content");
                }
            }

            @Override
            public void error(String e) {
                onFinish.error("A page was unable to be downloaded. \nError: " + e);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        TypedValue tv = new TypedValue();
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, tv, true);
        int menuItemColor = tv.data;

        // The form menu is used only when "formDetailID" is present and not empty; otherwise the
        // plain share menu is inflated.
        MaterialMenuInflater
                .with(getContext())
                .setDefaultColor(menuItemColor)
                .inflate(arguments.get("formDetailID") != null && !arguments.get("formDetailID").equals("") ? R.menu.menu_page_form : R.menu.menu_basic_share, menu);
        menu.findItem(R.id.menu_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mAct.share(content.getTitle(), Html.fromHtml(content.getDescription()).toString());
                // Returning false leaves the click unconsumed, so other handlers for the item may
                // still run.
                return false;
            }
        });

        // menu_send may be absent from the inflated menu, so its listener is only attached when
        // the item is found.
        if(menu.findItem(R.id.menu_send) !=  null) {
            menu.findItem(R.id.menu_send).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(mAct, new OCVArgs(new SerialPair("title", "Submission"), new SerialPair("form", (Serializable) arguments.get("formDetailID")))));
                    return false;
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the loaded content lets a recreated fragment skip the download, because
        // onViewInflated calls bind() directly when content is already set.
        if(content != null) {
            outState.putSerializable("content", content);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            content = (OCVItem) savedInstanceState.getSerializable("content");
        }
    }

    @Override
    public void onViewInflated() {
        description = (WebView) findViewById(R.id.description_web);
        title = (AppCompatTextView) findViewById(R.id.sheriff_name);
        county = (AppCompatTextView) findViewById(R.id.sheriff_county);
        date = (AppCompatTextView) findViewById(R.id.sheriff_date);
        imageView = (ImageView) findViewById(R.id.sheriff_image);

        title.setTypeface(ResourcesCompat.getFont(getContext(), R.font.lato_black));
        county.setTypeface(ResourcesCompat.getFont(getContext(), R.font.lato_black));

        // Arguments are read before choosing build() or bind(), since both use showDate, showTime
        // and the title.
        if (arguments != null) {
            //Check if the arguments contain an already built item, if true
            //the user doesn't expect to be loading from the internet
            if (arguments.containsKey("item")) {
                content = (OCVItem) arguments.get("item");
            }
            //If there is a date argument we show the date
            if (arguments.containsKey("showDate")) {
                showDate = (Boolean) arguments.get("showDate");
            }
            //If there is a time argument we append it to the date
            if (arguments.containsKey("showTime")) {
                showTime = (Boolean) arguments.get("showTime");
            }
            //Usually passed in to already built posts
            if (arguments.containsKey("title")) {
                header = (String) arguments.get("title");
            }
            //Contains all the different OCVItems to create buttons between the user
            if (arguments.containsKey("items")) {
                items = (Vector<OCVItem>) arguments.get("items");
            } else {
                // Without "items" the header becomes "Loading", even if a "title" argument was set
                // above; bind() replaces it once content is shown.
                header = "Loading";
            }
        }
        try {
            // Content is fetched only when none is loaded yet and there is a "feed" or "about"
            // key. With no content and neither key, bind() fails on the null content and the catch
            // logs the missing feed.
            if (content == null && arguments != null && (arguments.containsKey("feed") || arguments.containsKey("about"))) {
                build();
            } else {
                bind();
            }
        } catch (Exception e) {
            OCVLog.e("OCV - Critical Error", "No feed associated with this page.");
        }
    }

    /**
     * Starts the loading indicator, which bind() ends with finishLoading(); on failure showError()
     * pops the fragment instead.
     */
    private void build() {
        mAct.startLoading();

        // A null "about" argument selects the feed download; any non-null value selects
        // AboutParser.
        if(arguments.get("about") == null) {
            new PageController(mAct).download((String)arguments.get("feed"), new ReturnDelegate<BlogItem>() {
                @Override
                public void receive(BlogItem item) {
                    if(item != null) {
                        content = new OCVItem(item);
                        bind();
                    }
                    else {
                        error("Information was not parsed, but was meant to be displayed.");
                    }
                }

                @Override
                public void error(String e) {
                    try {
                        // Falls back to the copy that bind() or preCache() cached under the feed
                        // key, or under "about" when there is no feed. If loading it throws, the
                        // original download error is reported.
                        content = (OCVItem) mAct.transactionCoordinator.load("page", arguments.get("feed") != null ? (String) arguments.get("feed") : "about");
                        bind();
                        mAct.displayToast("You are viewing cached content because we were unable to download the latest content.");
                    }
                    catch(Exception e2) {
                        showError(e);
                    }
                }
            });
        }
        else {
            // Only the first parsed item is shown; a null or empty list is treated as an error.
            AboutParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                @Override
                public void receive(Vector<OCVItem> parsedItems) {
                    if(parsedItems != null && parsedItems.size() > 0) {
                        content = parsedItems.get(0);
                        bind();
                    }
                    else {
                        error("Information was not parsed, but was meant to be displayed.");
                    }
                }

                @Override
                public void error(String e) {
                    try {
                        content = (OCVItem) mAct.transactionCoordinator.load("page", arguments.get("feed") != null ? (String) arguments.get("feed") : "about");
                        bind();
                        mAct.displayToast("You are viewing cached content because we were unable to download the latest content.");
                    }
                    catch(Exception e2) {
                        showError(e);
                    }
                }
            });
        }
    }

    /**
     * Shows a snackbar, removes this fragment from the back stack and logs the message.
     */
    private void showError(String error) {
        mAct.displaySnackbar("There was an error loading the content. Try again later", null);
        mAct.fragmentCoordinator.popBackStack(this);
        OCVLog.e("OCV - Critical Error", error);
    }

    /**
     * Caching on every bind keeps the stored copy current for the fallback in build().
     */
    private void bind() {
        if(arguments.get("feed") != null) {
            mAct.transactionCoordinator.cache("page", (String) arguments.get("feed"), content);
        }
        else {
            mAct.transactionCoordinator.cache("page", "about", content);
        }

        if (content.getImageUrls() == null || content.getImageUrls().size() == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);

            // The check above uses the image URLs, but the view and the dialog both show the first
            // thumbnail URL.
            final Vector<String> contents = new Vector<>();
            for(int i = 0; i < content.getThumbUrls().size(); i++)
                contents.add(content.getThumbUrls().get(i));

            Glide.with(getContext()).load(contents.get(0)).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OCVDialog.createImageDialog(mAct, contents.get(0));
                }
            });
        }

        // The description starts with the name and the county, each ended by a tag, followed by the body
        String dBreak = content.getDescription();
        // Each slice is cut at a fixed offset from the first '/' in its part. For example, with
        // the first '/' at index 8 the name comes from characters 0 to 9 and the remainder starts
        // at index 15; in the remainder, with '/' at index 10, the county comes from characters 0
        // to 12 and the body starts at index 15.
        int boa1 = dBreak.indexOf('/');
        String mt1 = Html.fromHtml(dBreak.substring(0, boa1 + 2)).toString().trim();
        String alt = dBreak.substring(boa1 + 7);
        int boa2 = alt.indexOf('/');
        String mt2 = Html.fromHtml(alt.substring(0, boa2 + 3)).toString().trim();
        String content2 = alt.substring(boa2 + 5);
        title.setText(mt1);
        county.setText(mt2);
        description.loadData(content2, "text/html; charset=utf-8", "utf-8");


        // The pattern gives an unpadded month, a two-digit day and a four-digit year, with a
        // 12-hour time and AM/PM marker added when showTime is set.
        if (showDate || showTime) {
            String dateFormat = "M/dd/yyyy";
            if (showTime) {
                dateFormat += " hh:mm aa";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
            try {
                date.setText(sdf.format(content.getDate().getTime()));
                date.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // A missing or unreadable date is only logged, and the date view's visibility is
                // left unchanged.
                OCVLog.d("OCV - Warning", "The post didn't have a proper date.");
            }
        }
        finishLoading();

        // A "title" argument takes precedence over the content's own title for both the header and
        // the toolbar.
        header = arguments.containsKey("title") ? (String) arguments.get("title") : content.getTitle();
        mAct.setToolbar(arguments.containsKey("title") ? (String) arguments.get("title") : content.getTitle(), null);

        // A true "about" flag hides the name view.
        if(arguments.get("about") != null && (boolean)arguments.get("about")) {
            title.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.page_sheriff_welcome;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Stores the OCVArgs in the bundle under "args" and attaches the coordinator activity before
     * returning the fragment.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        BaseFragment fragment = new PageSheriffFragment();
        fragment.setCoordinatorAct(mAct);

        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }
}
