/*
 * Shows one digest entry in detail: its title, a relative and absolute date, an HTML description
 * in a WebView, an image carousel and up to two action buttons whose labels and targets depend on
 * the item's numeric type. The entry and the list it belongs to come from the fragment arguments
 * under "item" and "items". Prev and next taps, and horizontal swipes on the description, write a
 * new "item" into the arguments and rerun onViewInflated, so the view and the menu's share action
 * both follow that shared argument. The options menu offers sharing and, when a form id is
 * present, a send action that opens a form. A text-size slider saves its value in the activity
 * preferences and restores it on each bind.
 */
package com.norvario.core.features.digest;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.features.blog.PaginatedBlogFragment;
import com.norvario.core.features.calendar.CalendarFragment;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.features.push_2.PushFragment;
import com.norvario.core.features.push_3.PushHistoryFragment;
import com.norvario.core.features.push_3.Registration;
import com.norvario.core.models.CarouselItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.SocialMediaDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CarouselView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Fragment that binds a single OCVItem to the digest_detail_frag layout and lets the user step
 * through the surrounding item list without leaving the screen.
 */
public class DigestDetailFragment extends OCVFragment {

    /**
     * Picks the menu by form id: a null or empty "formDetailID" inflates the plain share menu, and
     * any other value inflates the form menu. Items are tinted with the theme's foregroundColor,
     * read from the current theme before inflation.
     */
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mAct.getTheme();
        theme.resolveAttribute(R.attr.foregroundColor, typedValue, true);
        // After a successful resolve, data holds the color value that becomes the default tint for
        // every inflated icon.
        int fgColor = typedValue.data;

        MaterialMenuInflater.with(getContext())
                .setDefaultColor(fgColor)
                .inflate(arguments.get("formDetailID") == null || arguments.get("formDetailID").equals("")
                        ? R.menu.menu_basic_share : R.menu.menu_page_form, menu);

        // The share item is looked up unconditionally, so both menus are expected to contain
        // menu_share.
        MenuItem share = menu.findItem(R.id.menu_share);
        share.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The item is read at tap time, not at menu creation, so after prev or next it
                // shares whatever entry is currently shown.
                final OCVItem content = (OCVItem) arguments.get("item");
                String urls = "";
                for (String url : content.getImageUrls()) urls = urls + url + ", ";
                // Each URL is appended with ", ", so the last separator is cut off. For two URLs a
                // and b, the loop gives "a, b, " and this trims it to "a, b".
                if (urls.endsWith(", "))
                    urls = urls.substring(0, urls.length()-2);
                // The body is the description with its HTML stripped to plain text, followed by an
                // image line only when the item has at least one image URL.
                mAct.share(content.getTitle(),
                        Html.fromHtml(content.getDescription()).toString() +
                                (content.getImageUrls().size() > 0 ? "\nView images(s): " + urls : ""));
                return false;
            }
        });

        // The send item exists only in the form menu, so it is wired only when findItem returns
        // it.
        if (menu.findItem(R.id.menu_send) != null) {
            MenuItem send = menu.findItem(R.id.menu_send);
            send.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Opens a form titled "Submission" and passes the same "formDetailID" that
                    // chose this menu.
                    mAct.fragmentCoordinator.newFragment(
                            FormFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", "Submission"),
                                    new SerialPair("form", (Serializable) arguments.get("formDetailID")))));
                    return false;
                }
            });
        }
    }

    /**
     * Binds the current "item" argument to the views and sets every listener. It is called again
     * from prev and next, so each call rebinds all text, buttons, carousel and description from
     * scratch and replaces the earlier listeners.
     */
    public void onViewInflated(){

        setHasOptionsMenu(true);

        final OCVItem item = (OCVItem) arguments.get("item");

        ((TextView) findViewById(R.id.digest_title)).setText(item.getTitle());

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy @ hh:mm aa", Locale.ENGLISH);
        ((TextView) findViewById(R.id.digest_date)).setText(mAct.getTimeDifference(item.getDate().getTimeInMillis() / 1000) + " | " + sdf.format(item.getDate().getTime()));

        final Button optionOne = (Button) findViewById(R.id.digest_option_1);
        final Button optionTwo = (Button) findViewById(R.id.digest_option_2);
        mAct.updateBGToAppColor(optionOne);
        mAct.updateBGToAppColor(optionTwo);

        // Each case sets the visibility, text and listener of both buttons. Types without a case
        // leave the buttons exactly as the layout or an earlier bind left them.
        switch (item.getType()) {
            case 6: case 1:

                optionOne.setVisibility(View.VISIBLE);
                optionOne.setText("Show All Posts");
                optionOne.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ArrayList<String> subtype = new ArrayList<>();
                        String url;
                        // Type 6 passes the blog id through as the feed together with the "rtjb"
                        // subtype. Type 1 uses the id directly when it starts with "http", and
                        // otherwise builds a JSON feed path from the app id and the blog id. The
                        // subtype list is empty for type 1.
                        if (item.getType() == 6 ) {
                            url = item.getBlogId();
                            subtype.add("rtjb"); }
                        else {
                            url = item.getBlogId().startsWith("http") ? item.getBlogId() :
                            "https://apps.example/feed/blog/" +
                            mAct.apiCoordinator.getAppID() + "/" +
                            "blog_" + item.getBlogId() + ".json";
                        }
                        mAct.fragmentCoordinator.newFragment(
                                PaginatedBlogFragment.newInstance(
                                        new OCVArgs(
                                                new SerialPair("title", item.getJobTitle()),
                                                new SerialPair("subtypes", subtype),
                                                new SerialPair("feed", url)
                                        ), mAct)
                        );
                    }
                });

                // Hidden first and shown only at the end when there is something to act on. The
                // label and handler follow the URL: with no URL the button opens a tip form, and
                // with one it opens the link.
                optionTwo.setVisibility(View.GONE);
                optionTwo.setText( mAct.isNullOrEmpty(item.getUrl()) ? "Submit A Tip" : "Open Link");
                if(mAct.isNullOrEmpty(item.getUrl())) optionTwo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mAct.fragmentCoordinator.newFragment(
                                FormFragment.newInstance(mAct, new OCVArgs(
                                        new SerialPair("title", "Submit A Tip"),
                                        new SerialPair("form", (Serializable) arguments.get("formDetailID")),
                                        new SerialPair("analyticsID", (Serializable) arguments.get("formAnalyticsID")),
                                        new SerialPair("autofillFieldID", (Serializable) arguments.get("formAutofillFieldID")),
                                        new SerialPair("autofillFieldValue", item.getTitle())
                                ))
                        );
                    }
                }); else optionTwo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mAct.transactionCoordinator.openLink(item.getUrl());
                    }
                });
                // Any non-null "formDetailID" shows the button, even an empty one, as does any
                // non-empty item URL.
                if (arguments.get("formDetailID") != null || !mAct.isNullOrEmpty(item.getUrl()))
                    optionTwo.setVisibility(View.VISIBLE);
                break;

            case 5:

                optionOne.setVisibility(View.VISIBLE);
                optionOne.setText("Show All Notifications");
                optionOne.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The pushVersion string resource selects the history screen: "2.1" uses
                        // the paginated blog view with the "push" feed, and any other value uses
                        // PushHistoryFragment.
                        if (getString(R.string.pushVersion).equals("2.1"))
                            mAct.fragmentCoordinator.newFragment(PaginatedBlogFragment.newInstance(
                                    mAct, new OCVArgs(new SerialPair("title", "Alert History"), new SerialPair("feed", "push"))));
                        else
                            mAct.fragmentCoordinator.newFragment(PushHistoryFragment.newInstance(
                                    mAct, new OCVArgs("title", "Alert History")));
                    }
                });

                optionTwo.setVisibility(View.VISIBLE);
                optionTwo.setText("Manage Notification Channels");
                optionTwo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // With the same "2.1" check, the channel button opens PushFragment, and
                        // otherwise it starts a Registration dialog.
                        if (getString(R.string.pushVersion).equals("2.1"))
                            mAct.fragmentCoordinator.newFragment( PushFragment.newInstance(
                                    mAct, new OCVArgs("title", "Notification Channels")));
                        else new Registration(mAct).initDialog();
                    }
                });
                break;

            case 4:

                optionOne.setVisibility(View.VISIBLE);
                optionOne.setText("Show All Events");
                optionOne.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The calendar feed path is built from the app id and the item's site id,
                        // and the item's job title becomes the screen title.
                        mAct.fragmentCoordinator.newFragment(
                                CalendarFragment.newInstance(mAct, new OCVArgs(
                                        new SerialPair("title", item.getJobTitle()),
                                        new SerialPair("feed", "https://apps.example/feed/calendar/"  + mAct.apiCoordinator.getAppID() + "/" + item.getSiteID())
                                ))
                        );
                    }
                });

                optionTwo.setVisibility(View.GONE);
                break;

            case 3:
                optionOne.setVisibility(View.VISIBLE);
                optionOne.setText("View Facebook Page");
                optionOne.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Each social button hands a post kind, the item title and an id to
                        // SocialMediaDelegate and runs it.
                        new SocialMediaDelegate(mAct,
                                "facebookPost",
                                item.getTitle(),
                                item.getFacebookPostId()).execute();
                    }
                });
                optionTwo.setVisibility(View.GONE);
                break;

            case 2:
                optionOne.setVisibility(View.VISIBLE);
                optionOne.setText("View Tweet");
                optionOne.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        new SocialMediaDelegate(mAct,
                                "twitterPost",
                                item.getTitle(),
                                item.getTwitID()).execute();
                    }
                });

                optionTwo.setVisibility(View.VISIBLE);
                optionTwo.setText("View Twitter Profile");
                optionTwo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        new SocialMediaDelegate(mAct,
                                "twitterSp",
                                item.getTitle(),
                                item.getTitle().substring(1)).execute();
                    }
                });
                break;

        }

        mAct.updateBGToAppColor(findViewById(R.id.bottom_bar_digest));

        CarouselView carouselView = (CarouselView) findViewById(R.id.digest_carousel);
        // The carousel is shown only when there are image URLs, and it pairs each thumbnail with
        // the large image at the same index.
        if (item.getImageUrls() == null || item.getImageUrls().size() == 0) carouselView.setVisibility(View.GONE);
        else {
            carouselView.setVisibility(View.VISIBLE);
            Vector<CarouselItem> carouselList = new Vector<>();
            // The loop is driven by the thumbnail count, so the image list must be at least that
            // long for every get(i) to succeed.
            for (int i = 0; i < item.getThumbUrls().size(); i++) {
                String thumb_url = item.getThumbUrls().get(i);
                String large_url = item.getImageUrls().get(i);
                carouselList.add(new CarouselItem(large_url, thumb_url));
            }
            carouselView.setList(carouselList);
        }

        // Horizontal swipes on the description step to the next or previous item
        final GestureDetector gesture = new GestureDetector(mAct,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Any exception raised while reading the events or clicking is swallowed,
                        // so a bad fling does nothing instead of crashing.
                        try {
                            // A fling that drifts more than 250 px vertically is not treated as a
                            // horizontal swipe.
                            if (Math.abs(e1.getY() - e2.getY()) > 250) return false;
                            // A leftward swipe goes to the next item and a rightward one to the
                            // previous, each needing over 300 px of travel and more than 200 of
                            // horizontal speed. For example, starting at x=600 and ending at x=200
                            // is a 400 px leftward move, so next is clicked. Both reuse the
                            // buttons' click handlers.
                            if (e1.getX() - e2.getX() > 300 && Math.abs(velocityX) > 200) findViewById(R.id.digest_next).performClick();
                            else if (e2.getX() - e1.getX() > 300 && Math.abs(velocityX) > 200) findViewById(R.id.digest_prev).performClick();
                        } catch (Exception ignored) { }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });

        final WebView description = (WebView) findViewById(R.id.digest_description);
        // Every touch on the description goes to the gesture detector first, and its result
        // decides whether the touch is consumed.
        description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) { return gesture.onTouchEvent(event); }
        });
        description.loadDataWithBaseURL("", item.getDescription(), "text/html", "utf-8", null);

        DiscreteSeekBar slider = (DiscreteSeekBar) findViewById(R.id.font_slider);
        // Font sizes are limited to 12 through 36.
        slider.setMin(12); slider.setMax(36);
        slider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Each change resizes the description at once and saves the value, so the chosen
                // size carries over to later items and later visits.
                description.getSettings().setDefaultFontSize(value);
                mAct.getPreferences().edit().putInt("textSize", value).apply();
            }
            @Override public void onStartTrackingTouch(DiscreteSeekBar seekBar) {}
            @Override public void onStopTrackingTouch(DiscreteSeekBar seekBar) {}
        });
        // Restores the saved size, or uses 14 when none has been stored yet.
        slider.setProgress(mAct.getPreferences().getInt("textSize", 14));

        findViewById(R.id.font_size_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the slider panel between GONE and VISIBLE.
                findViewById(R.id.font_slider_container).setVisibility(
                        findViewById(R.id.font_slider_container).getVisibility() == View.GONE ?
                        View.VISIBLE : View.GONE);
            }
        });

        // Prev/next cycle through the item list, wrapping around at the ends
        final Vector<OCVItem> items = (Vector<OCVItem>) arguments.get("items");
        findViewById(R.id.digest_prev).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Adding the list size before taking the remainder keeps the index non-negative.
                // With 5 items, going back from index 0 gives (0+5-1)%5 = 4, so it wraps to the
                // last entry. If the item is missing from the list, indexOf gives -1 and the step
                // lands on (5-2)%5 = 3.
                int index = (items.indexOf(item) + items.size() - 1) % items.size();
                // The chosen item replaces "item" in the arguments, and the whole view is rebound
                // by calling onViewInflated again. The share action in the options menu reads
                // "item" when tapped, so it then shares the new item.
                arguments.put("item", items.get(index));
                onViewInflated();
            }
        });

        findViewById(R.id.digest_next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Forward wraps the same way: with 5 items, (4+5+1)%5 = 0 goes from the last entry
                // back to the first. A missing item (-1) lands on index 0.
                int index = (items.indexOf(item) + items.size() + 1) % items.size();
                arguments.put("item", items.get(index));
                onViewInflated();
            }
        });
    }


    /**
     * Creates the fragment, attaches the coordinating activity and stores the OCVArgs in a Bundle
     * under "args" as the fragment's arguments.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct_, OCVArgs ocvargs) {
        BaseFragment newFragment = new DigestDetailFragment();
        newFragment.setCoordinatorAct(mAct_);
        Bundle b = new Bundle();
        b.putSerializable("args", ocvargs);
        newFragment.setArguments(b);
        return newFragment;
    }

    /**
     * Points the fragment at the digest detail layout resource.
     */
    public void setLayoutID() { layoutID = R.layout.digest_detail_frag; }

    /**
     * Left empty, because every control gets its own listener in onViewInflated.
     */
    public void onClick(View view) { }

}
