/*
 * Turns a manifest into the main screen. A downloaded or cached manifest object yields an app
 * manifest, and each of its ordered layout keys becomes a view: a slider, labels, lines, toolbars,
 * image rows, widgets, a search bar or a registered extension. These views are stacked into a top
 * or bottom container inside the host fragment's root. A single shared instance holds the
 * activity, the root, the manifest object, the app and current manifests and a map from layout key
 * to built view, so an entry point must set them before the private builders or get are used. The
 * public build methods download first: a new or changed manifest is cached, applied to the
 * activity's colours and built, while an unchanged one, a failed download or a download that lands
 * during a running build falls back to the cached copy. Each build empties both containers, may
 * show a test-version overlay and a one-time popup, and runs the finish callback once every key
 * has been built.
 */
package com.norvario.core.manifest.builders;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.push_2.TickerTape;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.manifest.ConsolidatedParser;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;
import com.norvario.core.manifest.ManifestParser;
import com.norvario.core.manifest.models.Extension;
import com.norvario.core.manifest.models.FoobarObject;
import com.norvario.core.manifest.models.ImageObject;
import com.norvario.core.manifest.models.LabelObject;
import com.norvario.core.manifest.models.LineObject;
import com.norvario.core.manifest.models.SliderObject;
import com.norvario.core.manifest.models.SliderOverlayObject;
import com.norvario.core.manifest.runners.ManifestResourceRunner;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.models.CollectionObject;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.HeaderItem;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.ManifestObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.Popup;
import com.norvario.core.models.Submenu;
import com.norvario.core.parsers.CalendarParser;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.SocialMediaDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CircleView;
import com.norvario.core.widget.DrawerView;
import com.norvario.core.widget.HorizontalBlogView;
import com.norvario.core.widget.Slider;
import com.norvario.core.widget.WeatherWidget;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * A utility class that uses a Manifest's structure to build the MainFragment Layout.
 */
public class ManifestBuilder {
    /**
     * Single shared builder returned by getInstance. Every field below lives as long as it does,
     * so values such as popupShown, the extension map and the key-to-view map carry over from one
     * build to the next and from one activity to the next.
     */
    private static ManifestBuilder instance;
    /**
     * Manifest most recently chosen for display. setAppManifest sets it together with appManifest,
     * setManifestByKey replaces it, and a preview download sets it alone; buildAfterParse builds
     * whatever it holds. Declared volatile so a write made on one thread is seen by reads on
     * another, as download callbacks and the UI may run on different threads.
     */
    public volatile Manifest currentManifest;
    /**
     * Manifest of the whole app, taken from the downloaded or cached manifest object. Its JSON is
     * compared with every new download to decide whether to rebuild, and its nav bar and primary
     * colours style the toolbar and the weather and settings widgets even while another manifest
     * is on screen.
     */
    public volatile Manifest appManifest;
    /**
     * Parsed container that yields the app manifest through getManifestForBuild and other
     * manifests through getManifestForKey. setAppManifest caches whatever this field holds at that
     * moment, so it must be assigned before setAppManifest is given a manifest taken from it.
     */
    private ManifestObject manifestObject;
    /**
     * Root layout of the hosting fragment. It holds the manifest_fill area and the top and bottom
     * stacks, and it anchors the test-version popup window.
     */
    private ConstraintLayout root;
    /**
     * Stack that receives every view built before the "section1" key; views built after that key
     * go into the bottom stack instead.
     */
    private LinearLayout top;
    private LinearLayout bot;
    private CoordinatorActivity mAct;
    /**
     * True while a non-preview build is running. Both download callbacks refuse a new manifest
     * while it is set and fall back to the cache instead, and their error handlers clear it before
     * rebuilding from the cache.
     */
    private boolean building = false;
    /**
     * Builders registered through addExtension, keyed by layout key. A key found here is built by
     * its extension instead of by the switch in build, even when the key is also one of the
     * built-in names such as "slider".
     */
    private HashMap<String, Extension> extensions = new HashMap<>();
    /**
     * Last view built for each layout key, served by get. A later build that lists the same key
     * overwrites the entry; nothing here removes entries for keys that a newer manifest no longer
     * lists.
     */
    private Map<String, View> layout = new HashMap<>();
    /**
     * Copied from each call to the six-argument build. While true, build(Manifest, Boolean) does
     * not raise the building flag, so a preview never makes a later main download fall back to the
     * cache.
     */
    private boolean preview = false;
    /**
     * Callback from the most recent build or buildAfterParse call. build(Manifest, Boolean)
     * executes it after its last key, so it has to be set before that method runs; a second
     * entry-point call made before then replaces it.
     */
    private Delegate onFinish;
    /**
     * Start of the current key's work, read only by the per-key timing log at the end of each loop
     * pass.
     */
    private long startTime;
    /**
     * Set once the manifest's initial popup has been shown. Nothing in this class clears it, so
     * that popup appears at most once for the life of the shared builder, whatever manifests are
     * built later.
     */
    private boolean popupShown = false;
    /**
     * Launch-popup flags, public and also exposed through the accessors near the end of the class;
     * no build step in this class reads or writes them.
     */
    public boolean launchPopupShown = false;
    public boolean launchPopupCurrent = false;


    /**
     * Sets the current activity.
     *
     * @param act Current {@link CoordinatorActivity}.
     */
    public void setActivity(CoordinatorActivity act) {
        // Only stores the activity. setAppManifest, loadManifestFromCache and every builder read
        // it, and the build entry points overwrite it with their own activity argument.
        this.mAct = act;
    }

    /**
     * Sets the App's Manifest.
     *
     * @param newProperties New {@link Manifest}.
     */
    public void setAppManifest(Manifest newProperties) {
        // A null manifest is ignored, leaving appManifest and currentManifest as they were;
        // callers such as parse rely on that when they check appManifest afterwards.
        if (newProperties != null) {
            this.appManifest = newProperties;
            // The app manifest also becomes the one on screen, so setManifestByKey or a preview
            // must run after this call to show any other manifest.
            currentManifest = newProperties;
            // Without an activity only the two fields change; the colours and the cache entry are
            // written only on a call made while an activity is set.
            if (mAct != null) {
                // Color.parseColor throws IllegalArgumentException for an unparsable string, so an
                // app manifest reaching this point must carry a valid primary hex.
                mAct.setAppColor(Color.parseColor(newProperties.getPrimaryHex()));
                if (!mAct.isNullOrEmpty(newProperties.getNavBarTextColor())) {
                    mAct.setNavBarTextColor(newProperties.getNavBarTextColor());
                }
                // Caches the manifestObject field rather than the manifest argument. Callers
                // assign manifestObject first, so the stored entry is the object the manifest came
                // from, and loadManifestFromCache reads it back under the same "manifest"/"main"
                // pair.
                mAct.transactionCoordinator.cache("manifest", "main", manifestObject);
            }
        }
    }

    /**
     * Gets the instance of the {@link ManifestBuilder}.
     *
     * @return The current instance.
     */
    public static ManifestBuilder getInstance() {
        // Created lazily on the first call; every later call returns the same builder, with all
        // state from earlier builds and activities still in it.
        if (instance == null) {
            instance = new ManifestBuilder();
        }

        return instance;
    }

    /**
     * Gets a {@link View} based on its built representative key.
     *
     * @param key Key to use.
     * @return The built {@link View}, or null if none are found.
     */
    public View get(String key) {
        // Returns the view that addView or the section1 case stored under this key during the
        // latest build that listed it, or null when no build has produced one.
        return this.layout.get(key);
    }

    /**
     * Builds a {@link Manifest} to the Main Fragment.
     *
     * @param m {@link Manifest} to build.
     */
    private void build(Manifest m) {
        // Private shortcut used for a visible toolbar; it passes false as the hidden flag.
        build(m, false);
    }

    /**
     * Builds a {@link Manifest}.
     *
     * @param m     {@link Manifest} to use.
     * @param hidden Is the view hidden? Useful for not showing the nav bar.
     */
    private void build(Manifest m, Boolean hidden) {
        // A null manifest returns at once: the screen is left as it was, the building flag is
        // untouched and onFinish is not run.
        if (m == null) {
            return;
        }

        // Building the app manifest re-applies its colours and refreshes the cache entry before
        // any view is created.
        if (m.isMainManifest) {
            setAppManifest(m);
        }

        // Languages are copied onto the activity before the layout is built, so the settings screen
        // sees the languages of the manifest being shown.
        mAct.languages = m.getLanguages();

        // Ordered layout keys; their order decides the stacking order of the built views inside
        // the top and bottom stacks.
        Vector<String> keys = m.getLayout();

        // Clear the fill area.
        ((ViewGroup) root.findViewById(R.id.manifest_fill)).removeAllViews();

        // Reset weather units to the manifest default.
        mAct.getPreferences().edit().putString("units", m.getDefaultWeatherUnits()).apply();
        // A preview build leaves the flag as it was, so an incoming main download is not turned
        // away while a preview is on screen.
        if (!preview) {
            building = true;
        }
        LayoutInflater mInflater = LayoutInflater.from(mAct);
        // Both stacks are emptied here as well as in the entry points, so every rebuild starts
        // from empty stacks whichever path led to it, including the rebuild from the cache in the
        // download error handler.
        top.removeAllViews();
        bot.removeAllViews();

        // A beta section marks a test version: a full-screen overlay is laid over root, its text
        // replaced when the manifest gives one, and an alert lists missing content when any is
        // given.
        if (m.getBeta() != null) {
            // The window is neither focusable nor touchable, so it takes no key or touch input and
            // the screen beneath stays usable while the overlay is shown.
            final PopupWindow window = new PopupWindow(mAct);
            window.setBackgroundDrawable(null);
            window.setContentView(mInflater.inflate(R.layout.test_version, null, false));
            window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            window.setFocusable(false);
            window.setTouchable(false);
            window.showAtLocation(root, Gravity.CENTER, 0, 0);
            window.setOutsideTouchable(false);

            // After 10000 ms, ten seconds, the fade-out animation from the activity's animation
            // coordinator is applied to the overlay's content view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAct.animationCoordinator.animate(mAct.animationCoordinator.getAnimation(R.anim.fade_out), window.getContentView(), true);
                }
            }, 10000);

            // Overlay text and the missing-content alert are each optional; without them the
            // layout's own text stays and no alert appears.
            if (m.getBeta().getOverlayText() != null) {
                ((TextView) window.getContentView().findViewById(R.id.test_version)).setText(m.getBeta().getOverlayText());
            }

            if (m.getBeta().getMissingContent() != null) {
                OCVDialog.createAlertDialog(mAct, "Missing Content", m.getBeta().getMissingContent());
            }
        }

        // Shown only when the manifest names an initial popup and this builder has not shown one
        // yet; the name is looked up in the manifest's popup map, which must contain it.
        if (m.getInitialPopup() != null && !popupShown) {
            final Popup initial = m.getPopups().get(m.getInitialPopup());

            // The popup body is a ScrollView layout holding a description and three contact
            // buttons, each filled or hidden below.
            final ScrollView view = (ScrollView) LayoutInflater.from(mAct).inflate(R.layout.feature_dialog, null, false);

            TextView description = view.findViewById(R.id.feature_dialog_description);

            // Every part is shown only when its string is non-empty; an empty description, phone,
            // email or website hides the matching view. The strings are compared with equals, so
            // none may be null.
            if (!initial.getPopupDesc().equals("")) {
                description.setText(initial.getPopupDesc());
            } else {
                description.setVisibility(View.GONE);
            }

            Button call = view.findViewById(R.id.feature_dialog_call);
            if (!initial.getPopupCall().equals("")) {
                // The button label prefixes the value, e.g. a phone value "123" shows as "Call:
                // 123"; the email and website buttons use "Email: " and "Website: " the same way.
                call.setText("Call: " + initial.getPopupCall());
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click hands the raw value to SocialMediaDelegate with the channel name
                        // "phone"; the email and website buttons do the same with "email" and
                        // "website" and their own analytics labels.
                        new SocialMediaDelegate(mAct, "phone", "Feature Dialog Call", initial.getPopupCall()).execute();
                    }
                });
            } else {
                call.setVisibility(View.GONE);
            }

            Button email = view.findViewById(R.id.feature_dialog_email);
            if (!initial.getPopupEmail().equals("")) {
                email.setText("Email: " + initial.getPopupEmail());
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new SocialMediaDelegate(mAct, "email", "Feature Dialog Email", initial.getPopupEmail()).execute();
                    }
                });
            } else {
                email.setVisibility(View.GONE);
            }

            Button website = view.findViewById(R.id.feature_dialog_website);
            if (!initial.getPopupWebsite().equals("")) {
                website.setText("Website: " + initial.getPopupWebsite());
                website.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new SocialMediaDelegate(mAct, "website", "Feature Dialog Website", initial.getPopupWebsite()).execute();
                    }
                });
            } else {
                website.setVisibility(View.GONE);
            }

            // The assembled ScrollView becomes the body of a dialog titled with the popup's title.
            OCVDialog.createDialog(mAct, initial.getPopupTitle(), view);

            // Set only after the dialog has been created, so an exception thrown earlier leaves
            // the popup eligible again on the next build.
            popupShown = true;
        }

        // The default coordinates are handed to the API coordinator only when both are non-empty;
        // Double.valueOf then needs each to be a decimal number such as "41.5".
        if (!mAct.isNullOrEmpty(m.getDefaultLat()) && !mAct.isNullOrEmpty(m.getDefaultLong())) {
            mAct.apiCoordinator.setLat(Double.valueOf(m.getDefaultLat()));
            mAct.apiCoordinator.setLon(Double.valueOf(m.getDefaultLong()));
        }

        // A manifest that asks for a nav bar gets "toolbar" as its first key, so the toolbar lands
        // at the head of the top stack; the contains check means a layout that already lists
        // "toolbar" gets no second one.
        if (m.isShowNavBar() && !keys.contains("toolbar")) {
            keys.add(0, "toolbar");
        }

        // Starts true, so keys go to the top stack; the section1 case switches it off and every
        // later key goes to the bottom stack.
        boolean topped = true;

        // One settings feature made per build and shared by the centre "settings" icons of the
        // toolbar and foobar cases.
        FeatureObject settings = getSettingsFeature();

        for (final String key : keys) {
            // Each key is timed from here; the extension branch continues before the log at the
            // end of the pass, so extension keys are not timed.
            startTime = System.currentTimeMillis();

            // Extensions take priority over built-in cases: the extension receives the manifest
            // and an empty FrameLayout that is already placed in the current stack and recorded in
            // the key map.
            if (extensions.containsKey(key)) {
                FrameLayout fl = new FrameLayout(mAct);
                addView(key, fl, topped);
                extensions.get(key).build(m, fl);
                continue;
            }
            switch (key) {
                case "slider":
                    // Nothing is added for this key when the manifest has no slider object.
                    final SliderObject sliderObject = m.getSliderObject();

                    if (sliderObject != null) {
                        // Holder for the slider and everything layered on it. Its height is the
                        // display width times the slider ratio, e.g. ratio "0.5" on a 1080 px wide
                        // display gives 540 px.
                        RelativeLayout holder = new RelativeLayout(mAct);

                        // Set dimensions.
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((float) Float.valueOf(sliderObject.getRatio()) * mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth()));
                        holder.setLayoutParams(layoutParams);

                        // A tap anywhere on the holder runs the feature named by asButton against
                        // this manifest; with no asButton the tap does nothing.
                        holder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (sliderObject.getAsButton() != null) {
                                    ManifestActionRunner.getInstance(mAct).runFeature(m, m.getFeatures().get(sliderObject.getAsButton()), OCVDialog.currentDialog);
                                }
                            }
                        });

                        // The slider gets the same height as the holder and a generated id, which
                        // the separator, the settings shortcut and the overlay use as their
                        // alignment anchor.
                        final Slider slider = new Slider(mAct, sliderObject.getLink(), sliderObject.getDelay());

                        RelativeLayout.LayoutParams sliderLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((float) Float.valueOf(sliderObject.getRatio()) * mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth()));
                        slider.setLayoutParams(sliderLayoutParams);
                        slider.setId(View.generateViewId());

                        // Check for a separator.
                        if (!mAct.isNullOrEmpty(sliderObject.getSeparatorLineHex())) {
                            // The slider is added before the separator because RelativeLayout
                            // draws later children on top, so the line shows over the slider's top
                            // edge.
                            holder.addView(slider);
                            View v = new View(mAct);

                            // Separator height is a whole number of dp, e.g. "2" gives getDP(2); a
                            // non-numeric string throws NumberFormatException here.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(sliderObject.getSeparatorLineHeight())));
                            params.addRule(RelativeLayout.ALIGN_TOP, slider.getId());

                            v.setBackgroundColor(Color.parseColor(sliderObject.getSeparatorLineHex()));
                            v.setLayoutParams(params);

                            holder.addView(v);
                        } else {
                            holder.addView(slider);
                        }

                        // Is it a supercool slider that has a background color and buttons?
                        if (sliderObject.getWithButtons() != null) {
                            // Row of feature buttons laid across the whole slider, filling the
                            // holder.
                            final LinearLayout s = new LinearLayout(mAct);

                            s.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                            // The row is filled, coloured and added only when a background hex is
                            // set; without one nothing from the withButtons section is shown.
                            if (!mAct.isNullOrEmpty(sliderObject.getWithButtons().getBgHex())) {
                                s.setBackgroundColor(getSliderBGColor(sliderObject));

                                // The weight sum equals the button count and each button has width
                                // 0 and weight 1, so the buttons share the row equally, e.g. four
                                // buttons on a 1080 px row get 270 px each before padding.
                                s.setWeightSum(sliderObject.getWithButtons().getButtons().size());
                                for (String tab : sliderObject.getWithButtons().getButtons()) {
                                    // Each listed key must name a feature of this manifest. A
                                    // feature with an image URL shows that image; otherwise its
                                    // named menu icon is resolved through the resource runner.
                                    final FeatureObject f = m.getFeatures().get(tab);

                                    if (!mAct.isNullOrEmpty(f.getImageURL())) {
                                        // Both colour arguments are the row's text hex, the tap
                                        // runs the feature against this manifest, and the final
                                        // flag is true for any button type other than "normal".
                                        CircleView c = new CircleView(mAct, f.getTitle(), sliderObject.getWithButtons().getTextHex(), sliderObject.getWithButtons().getTextHex(), f.getImageURL(), new Delegate() {
                                            @Override
                                            public void execute() {
                                                ManifestActionRunner.getInstance(mAct).runFeature(m, f, OCVDialog.currentDialog);
                                            }
                                        }, !sliderObject.getWithButtons().getButtonType().equals("normal"));
                                        c.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                                        s.addView(c);
                                    } else {
                                        CircleView c = new CircleView(mAct, f.getTitle(), sliderObject.getWithButtons().getTextHex(), sliderObject.getWithButtons().getTextHex(), ManifestResourceRunner.getInstance(mAct).getMenuIcon(f.getImage()), new Delegate() {
                                            @Override
                                            public void execute() {
                                                ManifestActionRunner.getInstance(mAct).runFeature(m, f, OCVDialog.currentDialog);
                                            }
                                        }, !sliderObject.getWithButtons().getButtonType().equals("normal"));
                                        c.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                                        s.addView(c);
                                    }
                                }

                                // Circle sizes depend on measured heights, which exist only after
                                // layout, so they are set in a one-shot listener that unregisters
                                // itself on its first call.
                                s.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        s.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                        for (int i = 0; i < s.getChildCount(); i++) {
                                            View v = s.getChildAt(i);

                                            if (v instanceof CircleView) {
                                                // Worked example of the limit computed below: a 540
                                                // px slider, a 50 px label and 20 dp at density 2
                                                // (40 px) give 540 − 60 − 40 = 440 px, used as both
                                                // width and height of the circle frame.
                                                ViewGroup.LayoutParams p = v.findViewById(R.id.circle_constraint).getLayoutParams();

                                                // The circle size is limited by the slider height minus the text below it and some spacing.
                                                int max = slider.getMeasuredHeight() - (int) (v.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2) - mAct.getDP(20);

                                                int bestFit = Math.min(max, Integer.MAX_VALUE);

                                                p.height = bestFit;
                                                p.width = bestFit;

                                                v.findViewById(R.id.circle_constraint).setLayoutParams(p);

                                                // The inner padding is one twelfth of the side, e.g.
                                                // a 240 px circle gets 20 px on each side; integer
                                                // division drops any remainder.
                                                int fitPadding = (int) (bestFit / 12);

                                                v.findViewById(R.id.circle).setPadding(fitPadding, fitPadding, fitPadding, fitPadding);
                                            }
                                        }
                                    }
                                });

                                // Ten dp of padding on every side keeps the buttons off the
                                // slider's edges.
                                int p = mAct.getDP(10);
                                s.setPadding(p, p, p, p);

                                holder.addView(s);
                            }
                        } else {
                            // Settings shortcut: a position ending in "Left" uses the left-hand
                            // layout, any other position the right-hand one.
                            if (sliderObject.isShowsSettings()) {
                                View v = mInflater.inflate((sliderObject.getShowsSettingsPosition().endsWith("Left")) ? R.layout.settings_left : R.layout.settings_right, null, false);
                                holder.addView(v);

                                // Set the data.
                                v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();

                                // Where a case has no break it falls through: "bottomRight" adds
                                // ALIGN_PARENT_END and then the bottom rule of "bottomLeft", while
                                // the two top positions align with the slider's top instead. Any
                                // other position adds no rule, leaving the shortcut at the
                                // holder's top start.
                                switch (sliderObject.getShowsSettingsPosition()) {
                                    case "bottomRight":
                                        p.addRule(RelativeLayout.ALIGN_PARENT_END);
                                    case "bottomLeft":
                                        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        break;
                                    case "topRight":
                                        p.addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                                        p.addRule(RelativeLayout.ALIGN_PARENT_END);
                                        break;
                                    case "topLeft":
                                        p.addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                                        break;
                                }

                                v.setLayoutParams(p);

                                TextView settingsText = (TextView) v.findViewById(R.id.settings_text);
                                MaterialIconView settingsIcon = (MaterialIconView) v.findViewById(R.id.settings_icon);

                                // With a custom hex, text and icon take that colour and the
                                // background drawable is tinted black behind a light colour or
                                // white behind a dark one, so the shortcut stays readable on any
                                // slider image.
                                if (!mAct.isNullOrEmpty(sliderObject.getShowsSettingsHex())) {
                                    settingsText.setTextColor(Color.parseColor(sliderObject.getShowsSettingsHex()));
                                    settingsIcon.setColor(Color.parseColor(sliderObject.getShowsSettingsHex()));

                                    Drawable bg = v.findViewById(R.id.settings_bg).getBackground();
                                    bg.setColorFilter(mAct.isLightColor(Color.parseColor(sliderObject.getShowsSettingsHex())) ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                    v.findViewById(R.id.settings_bg).setBackground(bg);
                                }
                                // Without the text-and-icon option only the icon remains visible.
                                if (!sliderObject.isShowsSettingsTextAndIcon()) {
                                    settingsText.setVisibility(View.GONE);
                                } else {
                                    settingsText.setVisibility(View.VISIBLE);
                                }

                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Opens the settings screen with this manifest's
                                        // languages, the same list copied onto the activity at the
                                        // start of the build.
                                        mAct.fragmentCoordinator.newFragment(SettingsFragment.newInstance(mAct, new OCVArgs(new SerialPair("languages", m.getLanguages()))));
                                    }
                                });
                            }

                            if (sliderObject.getWithHeaderOrFooter() != null) {
                                // Header or footer band: the holder grows by the band's height so
                                // the band sits outside the slider image, above or below it
                                // according to the position field.
                                final SliderOverlayObject s = sliderObject.getWithHeaderOrFooter();

                                // Set up a full layout, and add a background.
                                RelativeLayout base = new RelativeLayout(mAct);
                                base.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                holder.addView(base);

                                RelativeLayout bg = new RelativeLayout(mAct);

                                // Band height is display width × ratio × percentOfSlider, where
                                // the percent is a fraction: 1080 × 0.5 × 0.3 = 162 px.
                                bg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getPercentOfSlider()))));

                                // The holder's height becomes slider plus band, 540 + 162 = 702 px
                                // in the same example, replacing the height set when the holder
                                // was created.
                                holder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getPercentOfSlider()) + mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()))));

                                // A missing or invalid background hex or alpha throws here and is
                                // swallowed, leaving the band uncoloured. Alpha is a 0–1 fraction
                                // scaled to 0–255, e.g. "0.8" gives 204.
                                try {
                                    bg.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(s.getBackgroundHex()), (int) (255 * Float.valueOf(s.getBackgroundAlpha()))));
                                } catch (Exception e) {
                                    // No bg hex, so oh well.
                                }

                                base.addView(bg);

                                ImageView left = new ImageView(mAct);
                                ImageView right = new ImageView(mAct);
                                ImageView center = new ImageView(mAct);

                                // Image heights use a percentage out of 100 of the slider height,
                                // hence the .01: a left percent of "20" on a 540 px slider gives
                                // 108 px.
                                center.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getLargeCenterPercent()) * .01)));
                                left.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getLargeLeftPercent()) * .01)));
                                right.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getLargeRightPercent()) * .01)));

                                center.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                left.setScaleType(ImageView.ScaleType.FIT_START);
                                right.setScaleType(ImageView.ScaleType.FIT_END);

                                if (!mAct.isNullOrEmpty(s.getLargeCenterURL())) {
                                    Glide.with(mAct).load(s.getLargeCenterURL()).into(center);
                                }

                                if (!mAct.isNullOrEmpty(s.getLargeLeftURL())) {
                                    // Each side slot takes an image URL or one of two keywords:
                                    // "weather" and "settings" put a widget into the band and make
                                    // the ImageView invisible, so it still holds its place in the
                                    // layout.
                                    switch (s.getLargeLeftURL()) {
                                        case "weather":
                                            buildWeatherWidget(s.getBackgroundHex(), "#ffffff", bg, left, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL);
                                            break;
                                        case "settings":
                                            buildSettingsWidget(s.getBackgroundHex(), bg, left, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL);
                                            break;
                                        default:
                                            Glide.with(mAct).load(s.getLargeLeftURL()).into(left);
                                    }
                                }

                                if (!mAct.isNullOrEmpty(s.getLargeRightURL())) {
                                    switch (s.getLargeRightURL()) {
                                        case "weather":
                                            buildWeatherWidget(s.getBackgroundHex(), "#ffffff", bg, right, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL);
                                            break;
                                        case "settings":
                                            buildSettingsWidget(s.getBackgroundHex(), bg, right, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL);
                                            break;
                                        default:
                                            Glide.with(mAct).load(s.getLargeRightURL()).into(right);
                                    }
                                }

                                // The images are added after the base's band, so they draw over
                                // it.
                                base.addView(center);
                                base.addView(left);
                                base.addView(right);

                                RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) center.getLayoutParams();
                                centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                                RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) left.getLayoutParams();
                                leftParams.addRule(RelativeLayout.ALIGN_PARENT_START);

                                RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) right.getLayoutParams();
                                rightParams.addRule(RelativeLayout.ALIGN_PARENT_END);

                                // For a footer the band and all three images align to the base's
                                // bottom; otherwise the slider itself is pushed to the bottom,
                                // leaving the band's space above it as a header.
                                if (s.getPosition().equals("bottom")) {
                                    centerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                                    RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bg.getLayoutParams();
                                    bgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                                    rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                } else {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slider.getLayoutParams();
                                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                }

                                center.setId(View.generateViewId());
                                left.setId(View.generateViewId());
                                right.setId(View.generateViewId());

                                // Title and subtitle are placed in a vertical column centred
                                // inside the band.
                                AppCompatTextView title = new AppCompatTextView(mAct);

                                if (!mAct.isNullOrEmpty(s.getTitleHex())) {
                                    title.setTextColor(Color.parseColor(s.getTitleHex()));
                                }

                                if (!mAct.isNullOrEmpty(s.getTitleTextSize())) {
                                    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(s.getTitleTextSize()));
                                }

                                LinearLayout column = new LinearLayout(mAct);

                                column.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                column.setOrientation(LinearLayout.VERTICAL);
                                column.setGravity(Gravity.CENTER_VERTICAL);

                                bg.addView(column);

                                title.setText(s.getTitle());
                                title.setTypeface(Typeface.DEFAULT_BOLD);
                                title.setId(View.generateViewId());

                                title.setMaxLines(1);

                                title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                title.setPadding(mAct.getDP(3), mAct.getDP(3), mAct.getDP(3), 0);

                                // Uniform autosizing (type 1) from 12 up to the configured size in
                                // steps of 1, unit 2 being sp, so a long title shrinks to stay on
                                // its single line; both configured sizes must be whole numbers.
                                TextViewCompat.setAutoSizeTextTypeWithDefaults(title, 1);
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(title, 12, Integer.parseInt(s.getTitleTextSize()), 1, 2);

                                AppCompatTextView subtitle = new AppCompatTextView(mAct);

                                TextViewCompat.setAutoSizeTextTypeWithDefaults(subtitle, 1);
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(subtitle, 12, Integer.parseInt(s.getSubtitleTextSize()), 1, 2);

                                subtitle.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                subtitle.setPadding(mAct.getDP(3), mAct.getDP(3), mAct.getDP(3), mAct.getDP(3));

                                if (!mAct.isNullOrEmpty(s.getSubtitleHex())) {
                                    subtitle.setTextColor(Color.parseColor(s.getSubtitleHex()));
                                }

                                subtitle.setText(s.getSubtitle());

                                subtitle.setId(View.generateViewId());
                                bg.setId(View.generateViewId());

                                // Keep the text clear of the left and right images.
                                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
                                // Side margins equal the left and right image heights, 108 px each
                                // in the example above, so the text starts and ends clear of the
                                // corner images.
                                titleParams.setMargins((int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getLargeLeftPercent()) * .01), 0, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getLargeRightPercent()) * .01), 0);

                                RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams) subtitle.getLayoutParams();
                                subtitleParams.setMargins((int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getLargeLeftPercent()) * .01), 0, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getLargeRightPercent()) * .01), 0);

                                bg.setId(View.generateViewId());

                                // Only "center", "left" and "right" are recognised; any other
                                // alignment keeps the default gravity.
                                if (!mAct.isNullOrEmpty(s.getTextAlignment())) {
                                    switch (s.getTextAlignment()) {
                                        case "center":
                                            title.setGravity(Gravity.CENTER);
                                            subtitle.setGravity(Gravity.CENTER);
                                            break;
                                        case "left":
                                            title.setGravity(Gravity.LEFT);
                                            subtitle.setGravity(Gravity.LEFT);
                                            break;
                                        case "right":
                                            title.setGravity(Gravity.RIGHT);
                                            subtitle.setGravity(Gravity.RIGHT);
                                            break;
                                    }
                                }

                                column.addView(title);
                                column.addView(subtitle);
                            }

                            if (sliderObject.getOverlay() != null) {
                                // Overlay: unlike the header or footer, this band is drawn over
                                // the slider image itself and the holder keeps its original
                                // height.
                                SliderOverlayObject s = sliderObject.getOverlay();

                                RelativeLayout overlayRoot = new RelativeLayout(mAct);
                                // The overlay fills the holder and aligns with the slider's top,
                                // so the band's top or bottom position is measured against the
                                // slider image.
                                overlayRoot.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                ((RelativeLayout.LayoutParams) overlayRoot.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                                holder.addView(overlayRoot);

                                RelativeLayout bg = new RelativeLayout(mAct);
                                bg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getPercentOfSlider()))));
                                // There is no try here: the overlay needs a valid background hex
                                // and a numeric alpha, or Color.parseColor or Float.valueOf
                                // throws.
                                bg.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(s.getBackgroundHex()), (int) (255 * Float.valueOf(s.getBackgroundAlpha()))));
                                overlayRoot.addView(bg);

                                // Side images are squares whose side is that percent of the slider
                                // height, e.g. "20" on a 540 px slider gives a 108 × 108 px image.
                                int leftDimen = (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getLargeLeftPercent()) * .01);
                                int rightDimen = (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getLargeRightPercent()) * .01);

                                ImageView left = new ImageView(mAct);
                                ImageView right = new ImageView(mAct);

                                left.setLayoutParams(new RelativeLayout.LayoutParams(leftDimen, leftDimen));
                                right.setLayoutParams(new RelativeLayout.LayoutParams(rightDimen, rightDimen));

                                left.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                right.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                if (!mAct.isNullOrEmpty(s.getLargeLeftURL())) {
                                    Glide.with(mAct).load(s.getLargeLeftURL()).into(left);
                                }

                                if (!mAct.isNullOrEmpty(s.getLargeRightURL())) {
                                    Glide.with(mAct).load(s.getLargeRightURL()).into(right);
                                }

                                overlayRoot.addView(left);
                                overlayRoot.addView(right);

                                RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) right.getLayoutParams();
                                // The right image always hugs the end edge; only the position
                                // "bottom" moves the band and both images to the bottom, any other
                                // position keeps them at the top of the slider.
                                rightParams.addRule(RelativeLayout.ALIGN_PARENT_END);

                                if (s.getPosition().equals("bottom")) {
                                    RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) left.getLayoutParams();
                                    leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                                    RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bg.getLayoutParams();
                                    bgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                                    rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                }

                                left.setId(View.generateViewId());
                                right.setId(View.generateViewId());

                                AppCompatTextView title = new AppCompatTextView(mAct);

                                if (!mAct.isNullOrEmpty(s.getTitleHex())) {
                                    title.setTextColor(Color.parseColor(s.getTitleHex()));
                                }

                                if (!mAct.isNullOrEmpty(s.getTitleTextSize())) {
                                    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(s.getTitleTextSize()));
                                }

                                LinearLayout column = new LinearLayout(mAct);

                                column.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                column.setOrientation(LinearLayout.VERTICAL);
                                column.setGravity(Gravity.CENTER_VERTICAL);

                                bg.addView(column);

                                title.setText(s.getTitle());
                                title.setTypeface(Typeface.DEFAULT_BOLD);
                                title.setId(View.generateViewId());

                                title.setMaxLines(1);

                                title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                // Fixed tags give the title and subtitle a stable label, since
                                // their ids are generated anew on every build.
                                title.setTag("sliderOverlayTitle");
                                title.setPadding(mAct.getDP(4), mAct.getDP(4), mAct.getDP(4), mAct.getDP(2));

                                TextViewCompat.setAutoSizeTextTypeWithDefaults(title, 1);
                                // Overlay text may shrink down to 8 sp, smaller than the 12 sp
                                // floor of the header or footer text.
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(title, 8, Integer.parseInt(s.getTitleTextSize()), 1, 2);

                                AppCompatTextView subtitle = new AppCompatTextView(mAct);

                                TextViewCompat.setAutoSizeTextTypeWithDefaults(subtitle, 1);
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(subtitle, 8, Integer.parseInt(s.getSubtitleTextSize()), 1, 2);

                                subtitle.setPadding(mAct.getDP(4), mAct.getDP(2), mAct.getDP(4), mAct.getDP(2));

                                if (!mAct.isNullOrEmpty(s.getSubtitleHex())) {
                                    subtitle.setTextColor(Color.parseColor(s.getSubtitleHex()));
                                } else {
                                    // With no subtitle colour the title is stretched to the full
                                    // height so it centres vertically in the band.
                                    title.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;

                                    ((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
                                    ((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, bg.getId());
                                    ((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, bg.getId());
                                }

                                subtitle.setText(s.getSubtitle());

                                subtitle.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                // This padding replaces the one set above the colour check,
                                // leaving 6 dp at the sides and bottom and none on top.
                                subtitle.setPadding(mAct.getDP(6), 0, mAct.getDP(6), mAct.getDP(6));
                                subtitle.setTag("sliderOverlaySubtitle");

                                subtitle.setId(View.generateViewId());

                                // Keep the text clear of the left and right images.
                                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
                                titleParams.setMargins((int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getLargeLeftPercent()) * .01), 0, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getLargeRightPercent()) * .01), 0);

                                RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams) subtitle.getLayoutParams();
                                subtitleParams.setMargins((int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getLargeLeftPercent()) * .01), 0, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(s.getLargeRightPercent()) * .01), 0);

                                bg.setId(View.generateViewId());

                                if (!mAct.isNullOrEmpty(s.getTextAlignment())) {
                                    switch (s.getTextAlignment()) {
                                        case "center":
                                            title.setGravity(Gravity.CENTER);
                                            subtitle.setGravity(Gravity.CENTER);
                                            break;
                                        case "left":
                                            // Overlay text also centres vertically for left and
                                            // right alignment, unlike the header or footer text.
                                            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                            subtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                            break;
                                        case "right":
                                            title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                            subtitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                            break;
                                    }
                                }

                                column.addView(title);
                                column.addView(subtitle);
                            }
                        }

                        // The holder is added only when a slider object exists, after every layer
                        // has been placed in it.
                        addView(key, holder, topped);
                    }
                    break;
                case "section1": {
                    // Section one is built straight into the manifest_fill area rather than into a
                    // stack; its view is still recorded so get("section1") finds it, and every
                    // later key goes to the bottom stack.
                    SectionOneBuilder builder = new SectionOneBuilder();
                    layout.put(key, builder.build(mAct, (FrameLayout) root.findViewById(R.id.manifest_fill), m));
                    topped = false;
                }
                break;
                case "image1": {
                    // "image1" and "image" use the same image-row builder, each with its own image
                    // object from the manifest.
                    addView(key, buildImageObject(m.getImage1()), topped);
                }
                break;
                case "image": {
                    addView(key, buildImageObject(m.getImage()), topped);
                }
                break;
                case "weather": {
                    try {
                        // The coordinates are set again inside a try: non-numeric defaults are
                        // logged and skipped, and the widget is still built.
                        mAct.apiCoordinator.setLat(Double.valueOf(m.getDefaultLat()));
                        mAct.apiCoordinator.setLon(Double.valueOf(m.getDefaultLong()));
                    } catch (Exception e) {
                        // No weather view.
                        OCVLog.d("OCV - Type Mismatch", "Not a valid default lat/long");
                    }

                    // The widget receives the where flag twice, once as a string and once as a
                    // boolean.
                    WeatherWidget weatherWidget = new WeatherWidget(mAct, String.valueOf(m.isWidgetToWhere()), m.getWeatherBGHex(), m.getWeatherTextHex(), m.isWidgetToWhere());
                    final Manifest manifest = m;
                    weatherWidget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A tap runs a synthetic feature of type "9" titled "Weather", the
                            // same one the compact weather widgets build.
                            FeatureObject o = new FeatureObject();
                            o.setTitle("Weather");
                            o.setAnalyticsName("weather");
                            o.setType("9");
                            ManifestActionRunner.getInstance(mAct).runFeature(manifest, o, OCVDialog.currentDialog);
                        }
                    });

                    addView(key, weatherWidget, topped);
                }
                break;
                case "label":
                    LabelObject lab = m.getLabel();

                    TextView label = new TextView(mAct);
                    // Uniform autosizing from 6 to 16 in steps of 2, unit 2 being sp, so the text
                    // shrinks to fit the fixed height.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(label, 6, 16, 2, 2);
                    label.setText(lab.getText());
                    // Height is given in dp as a whole-number string, e.g. "40" gives getDP(40);
                    // any other string throws NumberFormatException.
                    label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(lab.getHeight()))));

                    if (!mAct.isNullOrEmpty(lab.getTextHex())) {
                        label.setTextColor(Color.parseColor(lab.getTextHex()));
                    }

                    if (!mAct.isNullOrEmpty(lab.getBackgroundHex())) {
                        label.setBackgroundColor(Color.parseColor(lab.getBackgroundHex()));
                    }

                    label.setPadding(mAct.getDP(4), mAct.getDP(4), mAct.getDP(4), mAct.getDP(4));

                    // Alpha scales the label's background drawable as a 0–1 fraction, e.g. "0.5"
                    // gives (int) 127.5 = 127.
                    if (!mAct.isNullOrEmpty(lab.getAlpha())) {
                        label.getBackground().setAlpha((int) (255 * Float.valueOf(lab.getAlpha())));
                    }

                    // A line limit, when given, must be a whole number.
                    if (!mAct.isNullOrEmpty(lab.getNumLines())) {
                        label.setMaxLines(Integer.parseInt(lab.getNumLines()));
                    }

                    if (!mAct.isNullOrEmpty(lab.getAlignment())) {
                        switch (lab.getAlignment()) {
                            case "left":
                                label.setGravity(Gravity.LEFT);
                                break;
                            case "center":
                                label.setGravity(Gravity.CENTER);
                                break;
                            case "right":
                                label.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                break;
                        }
                    }

                    addView(key, label, topped);
                    break;
                case "label1":
                    // Same steps as "label", but autosizing uses the library defaults and the
                    // padding is 10 dp instead of 4.
                    LabelObject lab1 = m.getLabel1();

                    TextView label1 = new TextView(mAct);

                    TextViewCompat.setAutoSizeTextTypeWithDefaults(label1, 1);

                    label1.setText(lab1.getText());
                    label1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(lab1.getHeight()))));

                    if (!mAct.isNullOrEmpty(lab1.getTextHex())) {
                        label1.setTextColor(Color.parseColor(lab1.getTextHex()));
                    }

                    if (!mAct.isNullOrEmpty(lab1.getBackgroundHex())) {
                        label1.setBackgroundColor(Color.parseColor(lab1.getBackgroundHex()));
                    }

                    label1.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));

                    if (!mAct.isNullOrEmpty(lab1.getAlpha())) {
                        label1.getBackground().setAlpha((int) (255 * Float.valueOf(lab1.getAlpha())));
                    }

                    if (!mAct.isNullOrEmpty(lab1.getNumLines())) {
                        label1.setMaxLines(Integer.parseInt(lab1.getNumLines()));
                    }

                    if (!mAct.isNullOrEmpty(lab1.getAlignment())) {
                        switch (lab1.getAlignment()) {
                            case "left":
                                label1.setGravity(Gravity.LEFT);
                                break;
                            case "center":
                                label1.setGravity(Gravity.CENTER);
                                break;
                            case "right":
                                label1.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                break;
                        }
                    }

                    addView(key, label1, topped);
                    break;
                case "section0":
                    // Section zero is a row of buttons whose feature keys come from the manifest's
                    // build object.
                    addView(key, buildSection0Root(m.getBuildObject().getZero(), mInflater), topped);
                    break;
                case "line": {
                    // Each line key is a plain coloured strip spanning its stack, with its own
                    // line object from the manifest.
                    LineObject line = m.getLine();

                    View v = new View(root.getContext());
                    // An invalid height is logged and the view is added without layout params of
                    // its own, so the stack's defaults apply; the colour is still set and must be
                    // a valid hex.
                    try {
                        v.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(line.getHeight()))));
                    } catch (Exception e) {
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }
                    v.setBackgroundColor(Color.parseColor(line.getHex()));
                    addView(key, v, topped);
                }
                break;
                case "line1": {
                    LineObject line = m.getLine1();

                    View v = new View(root.getContext());
                    try {
                        v.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(line.getHeight()))));
                    } catch (Exception e) {
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }
                    v.setBackgroundColor(Color.parseColor(line.getHex()));
                    addView(key, v, topped);
                }
                break;
                case "line2": {
                    LineObject line = m.getLine2();

                    View v = new View(root.getContext());
                    try {
                        v.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(line.getHeight()))));
                    } catch (Exception e) {
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }
                    v.setBackgroundColor(Color.parseColor(line.getHex()));
                    addView(key, v, topped);
                }
                break;
                case "line3": {
                    LineObject line = m.getLine3();

                    View v = new View(root.getContext());
                    try {
                        v.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(line.getHeight()))));
                    } catch (Exception e) {
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }
                    v.setBackgroundColor(Color.parseColor(line.getHex()));
                    addView(key, v, topped);
                }
                break;
                case "line4": {
                    LineObject line = m.getLine4();

                    View v = new View(root.getContext());
                    try {
                        v.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(line.getHeight()))));
                    } catch (Exception e) {
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }
                    v.setBackgroundColor(Color.parseColor(line.getHex()));
                    addView(key, v, topped);
                }
                break;
                case "toolbar": {
                    // The toolbar is described by a FoobarObject filled in here from manifest
                    // fields, not read whole from the manifest.
                    RelativeLayout fb = (RelativeLayout) mInflater.inflate(R.layout.toolbar, null, false);

                    FoobarObject btbc = new FoobarObject();

                    // A nav bar image takes the title's place: zero text lines with the image as
                    // centre icon; otherwise one line holding the manifest title.
                    if (!mAct.isNullOrEmpty(m.getNavBarImageUrl())) {
                        btbc.setNumLines("0");
                        btbc.setCenterIcon(m.getNavBarImageUrl());
                    } else {
                        btbc.setNumLines("1");
                        btbc.setTopLineText(m.getTitle());
                    }

                    // A drawer is added only when the drawer object's URL names one of the
                    // manifest's submenus; the left icon then becomes the menu button.
                    if (m.getDrawerObject() != null) {
                        if (m.getSubmenus().get(m.getDrawerObject().getUrl()) != null) {
                            btbc.setLeftIcon("menu");

                            // Add the drawer.
                            ScrollView sv = new ScrollView(mAct);

                            sv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            sv.setOverScrollMode(View.OVER_SCROLL_NEVER);

                            final LinearLayout l = new LinearLayout(mAct);
                            l.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            l.setOrientation(LinearLayout.VERTICAL);

                            try {
                                // A missing or invalid submenu background hex is ignored and the
                                // drawer keeps the default background.
                                sv.setBackgroundColor(Color.parseColor(m.getSubmenus().get(m.getDrawerObject().getUrl()).getBackgroundHex()));
                            } catch (Exception e) {
                                // No background color, or is invalid.
                            }

                            sv.addView(l);

                            // The submenu's items are built into the vertical list, and the scroll
                            // view holding it is handed to the drawer coordinator.
                            ManifestActionRunner.getInstance(mAct).buildSubmenu(l, m, m.getSubmenus().get(m.getDrawerObject().getUrl()), true);

                            mAct.drawerCoordinator.addDrawer(new DrawerView(mAct, sv));
                        }
                    }

                    // The right icon becomes the settings widget when the manifest asks for it;
                    // null leaves the right slot invisible further down unless a right status item
                    // exists.
                    if (m.isShowNavBarSettings()) {
                        btbc.setRightIcon("settings");
                    } else {
                        btbc.setRightIcon(null);
                    }

                    // The background comes from appManifest, not from the manifest being built:
                    // its nav bar colour, also applied to the activity, when it shows a nav bar
                    // and sets one, else its primary colour.
                    if (appManifest.isShowNavBar() && !mAct.isNullOrEmpty(appManifest.getNavBarColor())) {
                        mAct.setNavBarColor(appManifest.getNavBarColor());
                        fb.setBackgroundColor(Color.parseColor(appManifest.getNavBarColor()));
                    } else {
                        fb.setBackgroundColor(Color.parseColor(appManifest.getPrimaryHex()));
                    }

                    // A hidden build keeps the toolbar in the stack but GONE, so it takes no
                    // space.
                    if (hidden) {
                        fb.setVisibility(View.GONE);
                    }

                    TextView foobar_title2 = fb.findViewById(R.id.foobar_title);
                    TextView foobar_subtitle2 = fb.findViewById(R.id.foobar_subtitle);

                    // Case "0" has no break and runs into "1": zero lines hide the whole text
                    // block and then the subtitle too, one line hides only the subtitle, and any
                    // other count changes nothing.
                    switch (btbc.getNumLines()) {
                        case "zero":
                        case "0": {
                            fb.findViewById(R.id.foobar_text).setVisibility(View.GONE);
                            foobar_title2.setVisibility(View.GONE);
                            foobar_title2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        }
                        case "one":
                        case "1":
                            foobar_subtitle2.setVisibility(View.GONE);
                            break;
                    }

                    // Title colour is the app's nav bar text colour when this manifest shows a nav
                    // bar and the app sets one, and the activity's contrast colour otherwise.
                    btbc.setTopLineTextColor(m.isShowNavBar() && !mAct.isNullOrEmpty(appManifest.getNavBarTextColor()) ? appManifest.getNavBarTextColor() : mAct.getContrastColorHex());

                    foobar_title2.setText(btbc.getTopLineText());
                    try {
                        foobar_title2.setTextColor(Color.parseColor(btbc.getTopLineTextColor()));
                    } catch (Exception e) {
                        Log.e("ManifestBuilder toolbar", "Error setting TopLine's text color: " + e.toString());
                    }

                    // Font style and alignment apply only when an alignment is set; the top-line
                    // font style must then be non-null.
                    if (btbc.getTopLineTextAlignment() != null) {
                        foobar_title2.setTypeface(null, (btbc.getTopLineFontStyle().equals("bold")) ? Typeface.BOLD : Typeface.NORMAL);

                        switch (btbc.getTopLineTextAlignment()) {
                            case "center":
                                foobar_title2.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                foobar_title2.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                foobar_title2.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                break;
                        }
                    }

                    foobar_subtitle2.setText(btbc.getBottomLineText());
                    try {
                        // The subtitle is black on a light primary colour and white on a dark one,
                        // judged from this manifest's primary hex.
                        foobar_subtitle2.setTextColor(mAct.isLightColor(Color.parseColor(m.getPrimaryHex())) ? Color.BLACK : Color.WHITE);
                    } catch (Exception e) {
                        Log.e("ManifestBuilder toolbar", "Error setting TopLine's text color: " + e.toString());
                    }

                    if (btbc.getBottomLineTextAlignment() != null) {
                        // The subtitle uses the light sans-serif family, bold only when the
                        // bottom-line style is "bold".
                        foobar_subtitle2.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), (btbc.getBottomLineFontStyle().equals("bold")) ? Typeface.BOLD : Typeface.NORMAL);

                        switch (btbc.getBottomLineTextAlignment()) {
                            case "center":
                                foobar_subtitle2.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                foobar_subtitle2.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                foobar_subtitle2.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                break;
                        }
                    }

                    ImageView foobar_left_icon2 = (ImageView) fb.findViewById(R.id.foobar_left_icon);
                    // Left slot order: an explicit nav bar left key wins, where "" hides the slot,
                    // a key whose feature has an image shows and runs it, and a key whose feature
                    // has no image leaves the layout's icon; without a key, a weather widget if
                    // requested, else the left icon keyword or URL.
                    if (m.getNavBarLeftButtonKey() != null) {
                        if (m.getNavBarLeftButtonKey().equals("")) {
                            fb.findViewById(R.id.foobar_left_icon).setVisibility(View.INVISIBLE);
                        } else if (!mAct.isNullOrEmpty(m.getFeatures().get(m.getNavBarLeftButtonKey()).getImage())) {
                            String link = m.getNavBarLeftButtonKey();
                            final FeatureObject item = m.getFeatures().get(link);
                            foobar_left_icon2.setImageDrawable(ManifestResourceRunner.getInstance(mAct).getMenuIcon(item.getImage()));
                            // Icons are tinted with the title colour so they match the toolbar
                            // text.
                            foobar_left_icon2.setColorFilter(Color.parseColor(btbc.getTopLineTextColor()));
                            foobar_left_icon2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ManifestActionRunner.getInstance(mAct).runFeature(m, item, OCVDialog.currentDialog);
                                }
                            });
                        }
                    } else {
                        if (m.getNavBarLeftWeatherWidget()) {
                            buildWeatherWidget(btbc.getBackgroundColor(), btbc.getTopLineTextColor(), fb, foobar_left_icon2, RelativeLayout.ALIGN_PARENT_START, RelativeLayout.CENTER_VERTICAL);
                        } else if (mAct.isNullOrEmpty(btbc.getLeftIcon())) {
                            fb.findViewById(R.id.foobar_left_icon).setVisibility(View.INVISIBLE);
                        } else {
                            switch (btbc.getLeftIcon()) {
                                // This menu icon toggles the drawer added above through the drawer
                                // coordinator, whereas the right and centre menu icons open it
                                // through the action runner.
                                case "menu":
                                    foobar_left_icon2.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                    if (!mAct.isNullOrEmpty(btbc.getTopLineTextColor())) {
                                        foobar_left_icon2.setColorFilter(Color.parseColor(btbc.getTopLineTextColor()));
                                    }
                                    foobar_left_icon2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            mAct.drawerCoordinator.toggleDrawer();
                                        }
                                    });
                                    break;
                                case "settings":
                                    buildSettingsWidget(btbc.getBackgroundColor(), fb, foobar_left_icon2, RelativeLayout.ALIGN_PARENT_START, RelativeLayout.CENTER_VERTICAL);
                                    break;
                                default:
                                    Glide.with(mAct).load(btbc.getLeftIcon()).into(foobar_left_icon2);
                                    break;
                            }
                        }
                    }
                    ImageView foobar_right_icon2 = (ImageView) fb.findViewById(R.id.foobar_right_icon);

                    // Right slot: a right status item with an image takes precedence, a status
                    // item without one leaves the layout's icon, and otherwise the right icon
                    // keyword decides, where empty means invisible.
                    if (m.getRightStatusItem() != null) {
                        if (!mAct.isNullOrEmpty(m.getRightStatusItem().getImage())) {
                            final FeatureObject item = m.getRightStatusItem();
                            foobar_right_icon2.setImageDrawable(ManifestResourceRunner.getInstance(mAct).getMenuIcon(item.getImage()));
                            foobar_right_icon2.setColorFilter(Color.parseColor(btbc.getTopLineTextColor()));
                            foobar_right_icon2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ManifestActionRunner.getInstance(mAct).runFeature(m, item, OCVDialog.currentDialog);
                                }
                            });
                        }
                    } else {
                        if (mAct.isNullOrEmpty(btbc.getRightIcon())) {
                            fb.findViewById(R.id.foobar_right_icon).setVisibility(View.INVISIBLE);
                        } else {
                            switch (btbc.getRightIcon()) {
                                case "menu":
                                    foobar_right_icon2.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                    if (!mAct.isNullOrEmpty(btbc.getTopLineTextColor())) {
                                        foobar_right_icon2.setColorFilter(Color.parseColor(btbc.getTopLineTextColor()));
                                    }
                                    foobar_right_icon2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ManifestActionRunner.getInstance(mAct).openDrawer(m);
                                        }
                                    });
                                    break;
                                case "settings":
                                    buildSettingsWidget(btbc.getBackgroundColor(), fb, foobar_right_icon2, RelativeLayout.ALIGN_PARENT_END, RelativeLayout.CENTER_VERTICAL);
                                    break;
                                default:
                                    Glide.with(mAct).load(btbc.getRightIcon()).into(foobar_right_icon2);
                                    break;
                            }
                        }
                    }

                    // Centre icon: empty hides it with GONE; "menu" and "settings" use built-in
                    // drawables tinted with the title colour; any other value is loaded as an
                    // image URL.
                    if (mAct.isNullOrEmpty(btbc.getCenterIcon())) {
                        fb.findViewById(R.id.foobar_center_icon).setVisibility(View.GONE);
                    } else {
                        fb.findViewById(R.id.foobar_center_icon).setVisibility(View.VISIBLE);
                        ImageView center = fb.findViewById(R.id.foobar_center_icon);
                        switch (btbc.getCenterIcon()) {
                            case "menu":
                                center.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                if (!mAct.isNullOrEmpty(btbc.getTopLineTextColor())) {
                                    center.setColorFilter(Color.parseColor(btbc.getTopLineTextColor()));
                                }
                                center.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).openDrawer(m);
                                    }
                                });
                                break;
                            case "settings":
                                center.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                                if (!mAct.isNullOrEmpty(btbc.getTopLineTextColor())) {
                                    center.setColorFilter(Color.parseColor(btbc.getTopLineTextColor()));
                                }
                                // The settings feature made once before the loop, type "16", runs
                                // when the centre settings icon is tapped.
                                final FeatureObject finalSettings = settings;
                                center.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(m, finalSettings, OCVDialog.currentDialog);
                                    }
                                });
                                break;
                            default:
                                Glide.with(mAct).load(btbc.getCenterIcon()).into(center);
                                break;
                        }
                    }

                    addView(key, fb, topped);
                }
                break;
                case "collection": {
                    CollectionObject collection = m.getCollectionView();

                    // Collection strip: its title text is black on a light title background and
                    // white on a dark one; the URL, view-all flag and analytics id are passed
                    // straight through.
                    HorizontalBlogView bv = new HorizontalBlogView(mAct, collection.getTitle(), mAct.isLightColor(Color.parseColor(collection.getTitleBGHex())) ? "#000000" : "#ffffff", collection.getTitleBGHex(), collection.getUrl(), collection.isViewAll(), collection.getAnalyticsID());

                    addView(key, bv, topped);
                }
                break;
                case "foobar": {
                    // Unlike the toolbar, the foobar is read whole from the manifest's foobar
                    // object.
                    RelativeLayout fb = (RelativeLayout) mInflater.inflate(R.layout.foobar, null, false);

                    FoobarObject btbc = m.getFoobarObject();

                    // Background colour with alpha as a 0–1 fraction, e.g. "0.9" gives (int) 229.5
                    // = 229 over the hex colour; both values are required.
                    int c = ColorUtils.setAlphaComponent(Color.parseColor(btbc.getBackgroundColor()), (int) (255 * Float.valueOf(btbc.getAlpha())));
                    fb.setBackgroundColor(c);

                    TextView foobar_title = fb.findViewById(R.id.foobar_title);
                    TextView foobar_subtitle = fb.findViewById(R.id.foobar_subtitle);

                    // Case "0" falls into "1", so zero lines also run the one-line steps: subtitle
                    // hidden and title made to fill, autosizing from 16 to 20 sp in steps of 2.
                    switch (btbc.getNumLines()) {
                        case "zero":
                        case "0": {
                            fb.findViewById(R.id.foobar_text).setVisibility(View.GONE);
                            foobar_title.setVisibility(View.GONE);
                        }
                        case "one":
                        case "1":
                            foobar_subtitle.setVisibility(View.GONE);
                            foobar_title.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(foobar_title, 16, 20, 2, 2);
                            break;
                    }

                    foobar_title.setText(btbc.getTopLineText());
                    // A missing or unparsable title colour is ignored and the layout's default
                    // stays.
                    try {
                        foobar_title.setTextColor(Color.parseColor(btbc.getTopLineTextColor()));
                    } catch (Exception e) {
                        // No text color i guess.
                    }

                    if (btbc.getTopLineTextAlignment() != null) {
                        foobar_title.setTypeface(null, (btbc.getTopLineFontStyle().equals("bold")) ? Typeface.BOLD : Typeface.NORMAL);

                        switch (btbc.getTopLineTextAlignment()) {
                            case "center":
                                foobar_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                foobar_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                foobar_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                break;
                        }
                    }

                    foobar_subtitle.setText(btbc.getBottomLineText());
                    try {
                        foobar_subtitle.setTextColor(Color.parseColor(btbc.getBottomLineTextColor()));
                    } catch (Exception e) {
                        // No text color i guess.
                    }

                    if (btbc.getBottomLineTextAlignment() != null) {
                        foobar_subtitle.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), (btbc.getBottomLineFontStyle().equals("bold")) ? Typeface.BOLD : Typeface.NORMAL);

                        switch (btbc.getBottomLineTextAlignment()) {
                            case "center":
                                foobar_subtitle.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                foobar_subtitle.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                foobar_subtitle.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                break;
                        }
                    }

                    ImageView foobar_left_icon = (ImageView) fb.findViewById(R.id.foobar_left_icon);
                    // Left slot: a left item with an image shows its menu icon and runs it, an
                    // item without an image leaves the layout's icon, and without an item the left
                    // icon keyword decides, with "weather" also accepted here.
                    if (btbc.getLeftItem() != null) {
                        if (!mAct.isNullOrEmpty(btbc.getLeftItem().getImage())) {
                            final FeatureObject item = btbc.getLeftItem();
                            foobar_left_icon.setImageDrawable(ManifestResourceRunner.getInstance(mAct).getMenuIcon(item.getImage()));
                            foobar_left_icon.setColorFilter(Color.parseColor(btbc.getTopLineTextColor()));
                            foobar_left_icon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ManifestActionRunner.getInstance(mAct).runFeature(m, item, OCVDialog.currentDialog);
                                }
                            });
                        }
                    } else {
                        if (mAct.isNullOrEmpty(btbc.getLeftIcon())) {
                            fb.findViewById(R.id.foobar_left_icon).setVisibility(View.INVISIBLE);
                        } else {
                            switch (btbc.getLeftIcon()) {
                                case "weather":
                                    buildWeatherWidget(btbc.getBackgroundColor(), btbc.getTopLineTextColor(), fb, foobar_left_icon, RelativeLayout.ALIGN_PARENT_START, RelativeLayout.CENTER_VERTICAL);
                                    break;
                                case "menu":
                                    foobar_left_icon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                    // Unlike the toolbar, menu icons here are tinted
                                    // unconditionally, so a valid title colour is needed whenever
                                    // one is used.
                                    foobar_left_icon.setColorFilter(Color.parseColor(btbc.getTopLineTextColor()));
                                    foobar_left_icon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ManifestActionRunner.getInstance(mAct).openDrawer(m);
                                        }
                                    });
                                    break;
                                case "settings":
                                    buildSettingsWidget(btbc.getBackgroundColor(), fb, foobar_left_icon, RelativeLayout.ALIGN_PARENT_START, RelativeLayout.CENTER_VERTICAL);
                                    break;
                                default:
                                    Glide.with(mAct).load(btbc.getLeftIcon()).into(foobar_left_icon);
                                    break;
                            }
                        }
                    }

                    ImageView foobar_right_icon = (ImageView) fb.findViewById(R.id.foobar_right_icon);
                    if (btbc.getRightItem() != null) {
                        if (!mAct.isNullOrEmpty(btbc.getRightItem().getImage())) {
                            final FeatureObject item = btbc.getRightItem();
                            foobar_right_icon.setImageDrawable(ManifestResourceRunner.getInstance(mAct).getMenuIcon(item.getImage()));
                            foobar_right_icon.setColorFilter(Color.parseColor(btbc.getTopLineTextColor()));
                            foobar_right_icon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ManifestActionRunner.getInstance(mAct).runFeature(m, item, OCVDialog.currentDialog);
                                }
                            });
                        }
                    } else {
                        if (mAct.isNullOrEmpty(btbc.getRightIcon())) {
                            fb.findViewById(R.id.foobar_right_icon).setVisibility(View.INVISIBLE);
                        } else {
                            switch (btbc.getRightIcon()) {
                                case "weather":
                                    buildWeatherWidget(btbc.getBackgroundColor(), btbc.getTopLineTextColor(), fb, foobar_right_icon, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL);
                                    break;
                                case "menu":
                                    foobar_right_icon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                    foobar_right_icon.setColorFilter(Color.parseColor(btbc.getTopLineTextColor()));
                                    foobar_right_icon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ManifestActionRunner.getInstance(mAct).openDrawer(m);
                                        }
                                    });
                                    break;
                                case "settings":
                                    buildSettingsWidget(btbc.getBackgroundColor(), fb, foobar_right_icon, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL);
                                    break;
                                default:
                                    Glide.with(mAct).load(btbc.getRightIcon()).into(foobar_right_icon);
                                    break;
                            }
                        }
                    }

                    if (mAct.isNullOrEmpty(btbc.getCenterIcon())) {
                        fb.findViewById(R.id.foobar_center_icon).setVisibility(View.GONE);
                    } else {
                        fb.findViewById(R.id.foobar_center_icon).setVisibility(View.VISIBLE);
                        ImageView center = fb.findViewById(R.id.foobar_center_icon);
                        switch (btbc.getCenterIcon()) {
                            case "menu":
                                center.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                center.setColorFilter(Color.parseColor(btbc.getTopLineTextColor()));
                                center.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).openDrawer(m);
                                    }
                                });
                                break;
                            case "settings":
                                center.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                                center.setColorFilter(Color.parseColor(btbc.getTopLineTextColor()));
                                final FeatureObject finalSettings2 = settings;
                                center.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(m, finalSettings2, OCVDialog.currentDialog);
                                    }
                                });
                                break;
                            default:
                                Glide.with(mAct).load(btbc.getCenterIcon()).into(center);
                                break;
                        }
                    }

                    addView(key, fb, topped);

                }
                break;
                case "ticker": {
                    // The push version string resource picks the ticker: "2.1" uses the push_2
                    // tape, which also takes a background image, its alpha and a number of hours;
                    // any other value uses the push_3 tape with only text and colours.
                    if (mAct.getString(R.string.pushVersion).equals("2.1")) {
                        addView(key, new TickerTape(mAct, m.getTickerDefaultText(), m.getTickerActiveTextHex(), m.getTickerActiveHex(), m.getTickerDefaultTextHex(), m.getTickerDefaultHex(), m.getTickerBackgroundImageURL(), m.getTickerBackgroundImageAlpha(), m.getTickerTapeHours()), topped);
                    } else {
                        addView(key, new com.norvario.core.features.push_3.TickerTape(mAct, m.getTickerDefaultText(), m.getTickerActiveTextHex(), m.getTickerActiveHex(), m.getTickerDefaultTextHex(), m.getTickerDefaultHex()), topped);
                    }

                }
                break;
                case "calendar":
                    final View calendarWidget = LayoutInflater.from(mAct).inflate(R.layout.calendar_widget, null, false);

                    final TextView calendarDate = (TextView) calendarWidget.findViewById(R.id.calendar_widget_date);
                    final TextView calendarTime = (TextView) calendarWidget.findViewById(R.id.calendar_widget_time);

                    final TextView calendarEventTitle = (TextView) calendarWidget.findViewById(R.id.calendar_widget_event_title);
                    final TextView calendarEventExtra = (TextView) calendarWidget.findViewById(R.id.calendar_widget_event_extra);

                    final MaterialIconView clock = (MaterialIconView) calendarWidget.findViewById(R.id.calendar_widget_clock);
                    final MaterialIconView calendar = (MaterialIconView) calendarWidget.findViewById(R.id.calendar_widget_calendar);
                    // Background and accent must both be valid hexes; the one accent colours every
                    // text and icon of the widget.
                    calendarWidget.setBackgroundColor(Color.parseColor(m.getCalendarWidget().getBackgroundHex()));

                    int widgetColor = Color.parseColor(m.getCalendarWidget().getAccentHex());

                    calendarDate.setTextColor(widgetColor);
                    calendarTime.setTextColor(widgetColor);
                    calendarEventTitle.setTextColor(widgetColor);
                    calendarEventExtra.setTextColor(widgetColor);
                    clock.setColor(widgetColor);
                    calendar.setColor(widgetColor);

                    calendarWidget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap opens a calendar feature built from the widget's own title,
                            // analytics name and URL, with no current dialog passed.
                            FeatureObject calendarWidgetButton = new FeatureObject();

                            calendarWidgetButton.setAnalyticsName(m.getCalendarWidget().getAnalyticsName());
                            calendarWidgetButton.setTitle(m.getCalendarWidget().getTitle());
                            calendarWidgetButton.setType("ocvCalendar");
                            calendarWidgetButton.setUrl(m.getCalendarWidget().getUrl());

                            ManifestActionRunner.getInstance(mAct).runFeature(m, calendarWidgetButton, null);
                        }
                    });

                    // Events are fetched asynchronously from the widget URL; the texts are filled
                    // in when the callback returns, after the widget is already in its stack.
                    CalendarParser.parse(new ReturnDelegate<Vector<CalendarItem>>() {
                        @Override
                        public void receive(Vector<CalendarItem> items) {
                            // Header entries are removed in place; stepping i back keeps the next
                            // element, which shifts into the freed slot, from being skipped.
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i) instanceof HeaderItem) {
                                    // Not needed for weekly.
                                    items.remove(i);
                                    i--;
                                }
                            }

                            // An empty list after the headers are removed shows the same texts as
                            // a failed fetch.
                            if (items.size() == 0) {
                                error("No items");
                            } else {
                                // The first remaining event fills the date with pattern MMM dd,
                                // yyyy and the 12-hour time with hh:mm aa, both in English.
                                calendarDate.setText(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(items.get(0).getStartDate()));

                                calendarTime.setText(new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).format(items.get(0).getStartDate()));

                                calendarEventTitle.setText(items.get(0).getTitle());

                                // This line is needed for the scrolling text to work.
                                calendarEventTitle.setSelected(true);

                                // The extra line counts the other events, e.g. three events give
                                // "+ 2 other events this week." and two give "+ 1 other event this
                                // week."; a single event shows its description passed through the
                                // activity's escapeHtml.
                                calendarEventExtra.setText((items.size() - 1 > 0) ? ("+ " + (items.size() - 1) + " other event" + ((items.size() - 1 > 1) ? "s" : "") + " this week.") : mAct.escapeHtml(items.get(0).getDescription()));
                            }
                        }

                        @Override
                        public void error(String message) {
                            calendarDate.setText("N/A");
                            calendarTime.setText("N/A");
                            calendarEventTitle.setText("No events in the selected counties for this week.");
                            calendarEventExtra.setText("Check back later!");
                        }
                    }, m.getCalendarWidget().getUrl());

                    // Stored under the literal "calendar", which is also this case's key.
                    addView("calendar", calendarWidget, topped);

                    break;
                case "consolidatedSearch":
                    Log.d("SEARCH", "BUILDING");
                    // Search bar: a toolbar layout with a text field, given the app colour, whose
                    // results appear in a drop-down popup.
                    ViewGroup foobar = (ViewGroup) LayoutInflater.from(mAct).inflate(R.layout.toolbar_v, null);

                    mAct.updateBGToAppColor(foobar);

                    final EditText searchView = (EditText) foobar.findViewById(R.id.foobar_search);

                    // The popup and every listener are set up once, after the field's first
                    // layout, when the bar is attached and measured.
                    searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            searchView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            // Full-width popup of content height holding the result list; its
                            // input modes let it take the soft keyboard and resize for it.
                            final PopupWindow dialog = new PopupWindow(LayoutInflater.from(mAct).inflate(R.layout.search_list, null, false), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                            dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                            searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean b) {
                                    // Gaining focus shows the cancel button, silences Back in the
                                    // activity and opens the popup when not already showing; the
                                    // cast requires the host activity to be a ManifestActivity.
                                    if (view == searchView && b) {
                                        if (!dialog.isShowing()) {
                                            foobar.findViewById(R.id.foobar_cancel).setVisibility(View.VISIBLE);
                                            ((ManifestActivity) mAct).silenceBack = true;

                                            // On SDK 24 the popup is placed in window coordinates,
                                            // 8 dp below the field's bottom edge; other versions
                                            // anchor it as a drop-down with the same 8 dp offset.
                                            if (Build.VERSION.SDK_INT == 24) {
                                                int[] location = new int[2];

                                                searchView.getLocationInWindow(location);

                                                dialog.showAtLocation(mAct.getWindow().getDecorView(), 0, 0, location[1] + mAct.getDP(8) + searchView.getHeight());
                                            } else {
                                                dialog.showAsDropDown(searchView, 0, mAct.getDP(8), Gravity.END);
                                            }
                                            Log.d("DROP DOWN", "ACTIVATED");
                                        }
                                    }
                                }
                            });

                            foobar.findViewById(R.id.foobar_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cancel reverses the focus step: it hides the keyboard,
                                    // clears focus, hides itself, restores Back and closes the
                                    // popup. A result tap runs it too before opening the page.
                                    mAct.hideKeyboard();
                                    searchView.clearFocus();

                                    view.setVisibility(View.GONE);
                                    ((ManifestActivity) mAct).silenceBack = false;
                                    dialog.dismiss();
                                }
                            });

                            RecyclerView rv = (RecyclerView) dialog.getContentView().findViewById(R.id.search_list);
                            rv.setLayoutManager(new LinearLayoutManager(mAct));

                            // The clear button only empties the field; the text watcher below then
                            // refilters and hides the button.
                            foobar.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    searchView.setText("");
                                }
                            });

                            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);

                                    // Any vertical scroll of the results hides the keyboard so
                                    // more rows are visible.
                                    if (dy != 0) {
                                        mAct.hideKeyboard();
                                    }
                                }
                            });

                            // Shared backing list: the adapter is created over it and the download
                            // callback appends to it.
                            final Vector<OCVItem> items = new Vector<>();

                            final BaseAdapter<SearchViewHolder, OCVItem> adapter = new BaseAdapter<SearchViewHolder, OCVItem>(mAct, rv, items, R.layout.search_item) {
                                @Override
                                protected SearchViewHolder instantiateViewHolder(ViewGroup view, int position) {
                                    return new SearchViewHolder(getView(view));
                                }

                                @Override
                                public void onBind(SearchViewHolder holder, final OCVItem item, int position) {
                                    // Titles are shown upper-cased in English, and the row icon
                                    // shows only for a non-empty title.
                                    holder.title.setText(item.getTitle().toUpperCase(Locale.ENGLISH));
                                    if (!item.getTitle().isEmpty()) {
                                        holder.iv.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.iv.setVisibility(View.GONE);
                                    }

                                    // A result tap closes the search first, then opens a page
                                    // titled with the item and carrying the item itself.
                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            foobar.findViewById(R.id.foobar_cancel).callOnClick();
                                            mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct,
                                                    new OCVArgs(new SerialPair("title", item.getTitle()),
                                                            new SerialPair("item", item)
                                                    )));
                                        }
                                    });
                                }

                                @Override
                                protected boolean inFilter(OCVItem item, String filter) {
                                    // Filtering is a case-insensitive substring match on title or
                                    // description, so every item needs both to be non-null.
                                    return item.getTitle().toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH)) ||
                                            item.getDescription().toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH));
                                }
                            };

                            final RelativeLayout searchDownloading = (RelativeLayout) dialog.getContentView().findViewById(R.id.search_downloading);
                            final TextView searchDownloadingProgress = searchDownloading.findViewById(R.id.search_progress);
                            final ProgressBar mpbSearch = searchDownloading.findViewById(R.id.pb_search);

                            searchView.addTextChangedListener(new QuickTextWatcher() {
                                @Override
                                public void onTextUpdated(String text) {
                                    // Each text change refilters the list and shows the clear
                                    // button only while the field has text.
                                    adapter.filter(text);

                                    foobar.findViewById(R.id.clear).setVisibility((!mAct.isNullOrEmpty(text)) ? View.VISIBLE : View.GONE);
                                }
                            });

                            // The download path is built from the app id held by the API
                            // coordinator.
                            String path = "https://cdn.example/apps/" + mAct.apiCoordinator.getAppID() + "/public/consolidated_download.json";

                            // Results replace the downloading panel; they are sorted by title with
                            // String.compareTo, which orders uppercase letters before lowercase
                            // ones, and appended to the shared list. A failed or empty download
                            // leaves the list empty.
                            ConsolidatedParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                                @Override
                                public void receive(Vector<OCVItem> value) {
                                    searchDownloading.setVisibility(View.GONE);

                                    if (value.size() > 0) {
                                        // Sort here.
                                        Collections.sort(value, new Comparator<OCVItem>() {
                                            @Override
                                            public int compare(OCVItem item1, OCVItem item2) {
                                                return item1.getTitle().compareTo(item2.getTitle());
                                            }
                                        });

                                        items.addAll(value);
                                    }
                                }

                                @Override
                                public void error(String message) {
                                    // No items to show.
                                }
                            }, path, new ValueDelegate<Float>() {
                                @Override
                                public void execute(final Float value) {
                                    // Progress is posted to the UI thread before any view is
                                    // touched; the fraction is shown as a whole percent, e.g.
                                    // 0.427 becomes 42.
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mpbSearch.setProgress((int) (value * 100));
                                            OCVLog.d("OCV - Information", ((int) (value * 100)) + "% downloaded");
                                            searchDownloadingProgress.setText("Downloading Search Data \n" + ((int) (value * 100)) + "%");
                                        }
                                    });
                                }

                                @Override
                                public void execute() {
                                    // Not needed.
                                }
                            });
                        }
                    });

                    addView(key, foobar, topped);

                    break;
            }

            // Per-key timing in milliseconds, measured from the start time set at the top of this
            // loop pass.
            OCVLog.d("OCV - Information", key + " took " + (System.currentTimeMillis() - startTime) + "ms to parseFeed");
        }

        // onFinish runs only after every key is built, and is called on every build that reaches
        // this point; the build is over, so a later download may be accepted.
        building = false;
        onFinish.execute();
    }

    /**
     * Sets up the built {@link Manifest}.
     *
     * @param key {@link Manifest} key.
     */
    public void setManifestByKey(String key) {
        // The manifest object comes from the cache only when no download has set it yet;
        // loadManifestFromCache also makes the cached app manifest current, which the next line
        // then replaces.
        if (manifestObject == null) {
            // Not set yet.
            loadManifestFromCache();
        }

        // The key decides what buildAfterParse shows next, even right after the app manifest was
        // made current.
        currentManifest = getManifestForKey(key);
    }

    /**
     * Gets a {@link Manifest} based on a provided key.
     *
     * @param key {@link Manifest} key.
     * @return A parsed {@link Manifest}.
     */
    public Manifest getManifestForKey(String key) {
        // Requires manifestObject to be set; the lookup itself is done by the manifest object.
        return manifestObject.getManifestForKey(key);
    }

    /**
     * Parses a {@link Manifest} to a {@link CoordinatorActivity}.
     *
     * @param fragment   Fragment that is hosting the built {@link Manifest}.
     * @param act        Activity that has a {@link Manifest} parsed to it.
     * @param root       The root {@link ConstraintLayout} that is attached to the {@link ManifestFragment}.
     * @param key        The {@link Manifest} to parse's key.
     * @param onFinished Runs when the {@link ManifestBuilder} is finished building.
     */
    public void build(ManifestFragment fragment, CoordinatorActivity act, ConstraintLayout root, String key, Delegate onFinished) {
        // A non-preview build that passes false as the preview flag.
        build(fragment, act, root, key, onFinished, false);
    }

    /**
     * Parses a {@link Manifest} to a {@link CoordinatorActivity}.
     *
     * @param fragment   Fragment that is hosting the built {@link Manifest}.
     * @param act        Activity that has a {@link Manifest} parsed to it.
     * @param root       The root {@link ConstraintLayout} that is attached to the {@link ManifestFragment}.
     * @param key        The {@link Manifest} to parse's key.
     * @param onFinished Runs when the {@link ManifestBuilder} is finished building.
     * @param preview    Is this a preview build, or the main build?
     */
    public void build(ManifestFragment fragment, final CoordinatorActivity act, ConstraintLayout root, String key, Delegate onFinished, boolean preview) {
        // The field is read by build(Manifest, Boolean) for the building flag, while the download
        // callback below uses the captured argument.
        this.preview = preview;

        // The stacks are looked up in the given root and emptied at once, before the download
        // completes, so the old views disappear while the new manifest loads.
        top = (LinearLayout) root.findViewById(R.id.manifest_top);
        top.removeAllViews();

        bot = (LinearLayout) root.findViewById(R.id.manifest_bottom);
        bot.removeAllViews();

        this.root = root;
        this.mAct = act;
        // Held until build(Manifest, Boolean) finishes; a second call before then replaces it, and
        // the finishing build runs the newer callback.
        this.onFinish = onFinished;

        // The key is handed to the manifest parser as the feed to download, and its parsed objects
        // arrive in the callback below.
        ManifestParser.parse(new ReturnDelegate<Vector<ManifestObject>>() {
            @Override
            public void receive(Vector<ManifestObject> vector) {
                // A preview is built as the current manifest only: the app manifest, its cache and
                // colours stay, so Back and the next start show the main manifest.
                if (preview && vector != null && vector.size() > 0) {
                    currentManifest = vector.get(0).getManifestForBuild(act);
                    build(currentManifest);
                    return;
                }
                // A download is accepted only when no build is running, at least one object
                // arrived, and no app manifest is held or its JSON differs; every other outcome
                // goes to error(), which rebuilds from the cache.
                if (!building && vector != null && vector.size() > 0 && (appManifest == null || !appManifest.getJson().equals(vector.get(0).getManifestForBuild(act).getJson()))) {
                    long startTime = System.currentTimeMillis();
                    // Assigned before setAppManifest, which caches this field.
                    manifestObject = vector.get(0);
                    setAppManifest(manifestObject.getManifestForBuild(act));

                    if (appManifest != null) {
                        // The flag makes build() treat this manifest as the app manifest and
                        // re-apply it.
                        appManifest.isMainManifest = true;
                    }

                    act.transactionCoordinator.cache("manifest", "main", manifestObject);

                    build(appManifest);
                    OCVLog.d("OCV - Information", "Manifest layout built successfully in " + (System.currentTimeMillis() - startTime) + "ms.");
                } else {
                    error("Default error");
                }
            }

            @Override
            public void error(String s) {
                // The flag is cleared before the cached app manifest is rebuilt; any exception,
                // such as one from a missing cache entry, is caught, logged and reported by a
                // toast that asks the user to check the connection.
                try {
                    building = false;
                    loadManifestFromCache();
                    build(appManifest);
                } catch (Exception e) {
                    act.displayToast("You are not connected to the internet. Please check your connection and try again.");
                    OCVLog.e("OCV - Caching Error", "No cached manifest");
                }
            }
        }, key);
    }

    /**
     * Adds a compact weather widget to the given RelativeLayout and makes the placeholder
     * ImageView invisible, so it keeps its space; align and endAlign are two RelativeLayout rules,
     * e.g. ALIGN_PARENT_START with CENTER_VERTICAL.
     */
    private WeatherWidget buildWeatherWidget(String bgColor, String textColor, final RelativeLayout v, ImageView cover, int align, int endAlign) {
        WeatherWidget weatherWidget = new WeatherWidget(mAct, bgColor, textColor, true, appManifest.isShowNavBar());
        // Forty dp tall and content-wide, with 6 dp margins at both sides.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mAct.getDP(40));

        p.setMargins(mAct.getDP(6), 0, mAct.getDP(6), 0);

        p.addRule(align);
        p.addRule(endAlign);

        weatherWidget.setLayoutParams(p);

        weatherWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeatureObject o = new FeatureObject();
                o.setTitle("Weather");
                o.setAnalyticsName("weather");
                o.setType("9");
                // Runs against appManifest whichever manifest is on screen.
                ManifestActionRunner.getInstance(mAct).runFeature(appManifest, o, OCVDialog.currentDialog);
            }
        });

        // The tag is the widget's fixed label; only buildImageButton gives it an id.
        weatherWidget.setTag("microweather");

        v.addView(weatherWidget);

        cover.setVisibility(View.INVISIBLE);

        // Returned so buildImageButton can give it the id the main image aligns against.
        return weatherWidget;
    }

    /**
     * Adds a circular settings button to the given RelativeLayout, makes the placeholder invisible
     * and returns the button so callers can give it an id.
     */
    public View buildSettingsWidget(String backgroundColor, final RelativeLayout v, ImageView cover, int align, int endAlign) {
        LinearLayout settings = new LinearLayout(mAct);

        RelativeLayout background = new RelativeLayout(mAct);
        background.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(mAct);
        ImageView backgroundIcon = new ImageView(mAct);

        icon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
        backgroundIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.circle_dark_bg));

        // On a dark background the icon is white on a faint white circle; on a light one it is
        // near-black on a faint dark circle, unless the app shows a nav bar whose colour is dark,
        // when the white pair is used.
        if (mAct.isLightColor(Color.parseColor(backgroundColor))) {
            if (appManifest.isShowNavBar() && !mAct.isLightColor(mAct.getNavBarColor())) {
                icon.setColorFilter(Color.parseColor("#FFFFFF"));
                backgroundIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#26FFFFFF")));
            } else {
                icon.setColorFilter(Color.parseColor("#121212"));
                backgroundIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#26000000")));
            }
        } else {
            icon.setColorFilter(Color.parseColor("#FFFFFF"));
            backgroundIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#26FFFFFF")));
        }

        // One params object, 35 dp square with 3 dp margins and centred, serves both icon and
        // circle, so the icon sits exactly over the circle.
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(mAct.getDP(35), mAct.getDP(35));
        p2.setMargins(mAct.getDP(3), mAct.getDP(3), mAct.getDP(3), mAct.getDP(3));
        p2.addRule(RelativeLayout.CENTER_IN_PARENT);

        icon.setLayoutParams(p2);
        backgroundIcon.setLayoutParams(p2);

        background.addView(backgroundIcon);
        background.addView(icon);

        settings.addView(background);

        // The same 40 dp height and 6 dp side margins as the weather widget, so either fits the
        // same slot.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mAct.getDP(40));

        p.setMargins(mAct.getDP(6), 0, mAct.getDP(6), 0);

        p.addRule(endAlign);
        p.addRule(align);

        settings.setLayoutParams(p);

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh settings feature on every tap, run against appManifest.
                FeatureObject settings = getSettingsFeature();
                ManifestActionRunner.getInstance(mAct).runFeature(appManifest, settings, OCVDialog.currentDialog);
            }
        });

        cover.setVisibility(View.INVISIBLE);

        v.addView(settings);

        return settings;
    }

    /**
     * Synthetic feature of type "16" titled "Settings", used by every settings control in this
     * class.
     */
    private FeatureObject getSettingsFeature() {
        final FeatureObject settings = new FeatureObject();

        settings.setTitle("Settings");
        settings.setType("16");

        return settings;
    }

    /**
     * Helper method to just parse the manifest, not build it.
     *
     * @param act        Activity that has a {@link Manifest} parsed to it.
     * @param onFinished Runs when the {@link ManifestBuilder} is finished building.
     */
    public void parse(final CoordinatorActivity act, final Delegate onFinished) {
        // Downloads the main manifest feed named by a string resource and runs onFinished on
        // success or after the cache fallback, without building any views. mAct is not set here,
        // so colours, caching and the cache fallback depend on setActivity having been called.
        ManifestParser.parse(new ReturnDelegate<Vector<ManifestObject>>() {
            @Override
            public void receive(Vector<ManifestObject> vector) {
                // Like the build path, this accepts the download when no app manifest is held yet
                // or the new JSON differs from the held one; an identical manifest goes to error()
                // and the cached copy is loaded.
                if (!building && vector != null && vector.size() > 0 && (appManifest == null || !appManifest.getJson().equals(vector.get(0).getManifestForBuild(act).getJson()))) {
                    manifestObject = vector.get(0);
                    setAppManifest(manifestObject.getManifestForBuild(act));

                    if (appManifest != null) {
                        appManifest.isMainManifest = true;
                    }

                    long startTime = System.currentTimeMillis();

                    // appManifest is still null only when none was held before and the new object
                    // yielded no manifest, because setAppManifest ignores null.
                    if (appManifest == null) {
                        act.displayToast("Error loading the app. Please try again later. Error Code: Lookup");
                    } else {
                        onFinished.execute();
                        OCVLog.d("OCV - Information", "Manifest layout built successfully in " + (System.currentTimeMillis() - startTime) + "ms.");
                    }
                } else {
                    error("Default error");
                }
            }

            @Override
            public void error(String s) {
                try {
                    // Falls back to the cache: the cached-content alert appears only without an
                    // internet connection, and onFinished still runs afterwards. A cache load that
                    // throws is logged and onFinished is skipped.
                    building = false;
                    loadManifestFromCache();

                    if (!act.networkCoordinator.checkInternet()) {
                        OCVDialog.createAlertDialog(act, "You are viewing cached content. Check your internet connection.");
                    }

                    onFinished.execute();
                } catch (Exception e) {
                    OCVLog.e("OCV - Caching Error", "No cached manifest");
                }
            }
        }, act.getString(R.string.manifestFeed));
    }

    /**
     * Builds a {@link Manifest} that has already been parsed.
     *
     * @param act        The {@link CoordinatorActivity} that is used to build the {@link Manifest}.
     * @param root       The root layout that is build from.
     * @param onFinished Runs when the {@link ManifestBuilder} is finished building.
     * @param hidden     Is the {@link Manifest} hidden?
     */
    public void buildAfterParse(CoordinatorActivity act, ConstraintLayout root, Delegate onFinished, Boolean hidden) {
        // Builds without downloading: same setup as the download build, then builds
        // currentManifest, loading the cache first when nothing is current. The preview field
        // keeps the value from the last six-argument build.
        top = (LinearLayout) root.findViewById(R.id.manifest_top);
        top.removeAllViews();

        bot = (LinearLayout) root.findViewById(R.id.manifest_bottom);
        bot.removeAllViews();

        this.root = root;
        this.mAct = act;
        this.onFinish = onFinished;

        if (currentManifest == null) {
            loadManifestFromCache();
        }

        // The hidden flag is read only by the toolbar case.
        build(currentManifest, hidden);
    }

    private void loadManifestFromCache() {
        // Needs an activity. Reads the object stored under "manifest"/"main", makes its app
        // manifest both app and current and marks it cached; with nothing stored the chain throws,
        // which the download error handlers catch.
        if (mAct != null) {
            manifestObject = (ManifestObject) mAct.transactionCoordinator.load("manifest", "main");
            setAppManifest(manifestObject.getManifestForBuild(mAct));
            appManifest.setCached(true);
        } else {
            Log.e("ManifestBuilder", "Coordinator activity is null & can't load from cache.");
        }
    }

    /**
     * Gets a {@link Manifest} to build based on the set App Manifest.
     *
     * @return The built {@link Manifest}, or null if none is built.
     */
    public Manifest getManifestForBuild() {
        // Asks the manifest object afresh on every call; null before any download or cache load.
        if (manifestObject != null) {
            return manifestObject.getManifestForBuild(mAct);
        } else {
            return null;
        }
    }

    /**
     * Records the view under its tag, replacing any earlier one, then appends it to the top or
     * bottom stack. A view can have only one parent, so a current parent releases it first, or
     * ViewGroup.addView would throw IllegalStateException.
     */
    private void addView(String tag, View view, boolean toTop) {
        layout.put(tag, view);
        if (toTop) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            top.addView(view);
        } else {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            bot.addView(view);
        }
    }

    private int find(String[] array, String item) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(item)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A second extension with the same key replaces the first; either takes effect from the next
     * build.
     */
    public void addExtension(Extension e) {
        extensions.put(e.getKey(), e);
    }

    /**
     * Builds a horizontal row of equal-width section zero buttons from a list of feature keys,
     * styled by the current manifest's section zero type and colours.
     */
    private LinearLayout buildSection0Root(final Vector<String> items, LayoutInflater mInflater) {
        Vector<View> constraints = new Vector<>();

        LinearLayout root = new LinearLayout(mAct);
        // Colours and type come from currentManifest; each build path in this class makes it the
        // manifest being built before this runs.
        root.setBackgroundColor(Color.parseColor(currentManifest.getSection0BGHex()));
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Each button root has width 0 and weight 1, so the buttons share what the fixed 1 dp
        // dividers leave, e.g. three pill buttons on 1080 px share 1078 px, about 359 px each.
        root.setWeightSum(items.size());

        root.setOrientation(LinearLayout.HORIZONTAL);

        for (String buttonKey : items) {
            final FeatureObject button = currentManifest.getFeatures().get(buttonKey);

            // Each button gets its own ConstraintLayout root, collected so resizeSection0Buttons
            // can give them one height.
            ConstraintLayout buttonRoot = new ConstraintLayout(mAct);
            buttonRoot.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            constraints.add(buttonRoot);

            switch (currentManifest.getSection0Type()) {
                case "shadow": {
                    View child;
                    // Shadow type: a single button uses the plain shadow layout; with more, the
                    // first uses the left variant and every other one the right variant.
                    if (items.size() == 1) {
                        child = mInflater.inflate(R.layout.section0_shadow, buttonRoot, true).findViewById(R.id.section0_root);
                    } else {
                        // indexOf finds a key's first occurrence, so a key listed twice is placed
                        // as its first copy.
                        if (items.indexOf(buttonKey) == 0) {
                            child = mInflater.inflate(R.layout.section0_shadow_left, buttonRoot, true).findViewById(R.id.section0_root);
                        } else {
                            child = mInflater.inflate(R.layout.section0_shadow_right, buttonRoot, true).findViewById(R.id.section0_root);
                        }
                    }

                    setSection0ButtonTextAndImage(child, button);
                    updateButtonColor((ImageView) child.findViewById(R.id.section0_background), currentManifest.getSection0FillHex());

                    root.addView(buttonRoot);
                }
                break;
                case "pill":
                    View topView;

                    // Pill type: the first button uses the left edge layout, the last the right
                    // edge, middle ones the centre piece; a one-item list counts as first.
                    if (items.indexOf(buttonKey) == 0) {
                        topView = mInflater.inflate(R.layout.section0edge_left, buttonRoot, true).findViewById(R.id.section0_root);
                    } else if (items.indexOf(buttonKey) == items.size() - 1) {
                        topView = mInflater.inflate(R.layout.section0edge_right, buttonRoot, true).findViewById(R.id.section0_root);
                    } else {
                        topView = mInflater.inflate(R.layout.section0center, buttonRoot, true).findViewById(R.id.section0_root);
                    }

                    setSection0ButtonTextAndImage(topView, button);
                    updateButtonColor(topView, currentManifest.getSection0FillHex());

                    root.addView(buttonRoot);

                    View divider = buildDividerView(true);

                    // A divider with 4 dp vertical margins follows every button except the last.
                    if (items.indexOf(buttonKey) != (items.size() - 1)) {
                        root.addView(divider);
                    }
                    break;
                case "ghost":
                    View ghostView = mInflater.inflate(R.layout.section0ghost, buttonRoot, true).findViewById(R.id.section0_root);
                    setSection0ButtonTextAndImage(ghostView, button);
                    // Ghost buttons tint their background with the text colour instead of the fill
                    // colour.
                    updateButtonColor(ghostView, currentManifest.getSection0TextHex());

                    root.addView(buttonRoot);
                    break;
                case "transparent":
                    setSection0ButtonTextAndImage(mInflater.inflate(R.layout.section0_trans, buttonRoot, true), button);

                    root.addView(buttonRoot);
                    break;
                case "rounded":
                    View roundView = mInflater.inflate(R.layout.section0rounded, buttonRoot, true);
                    setSection0ButtonTextAndImage(roundView, button);
                    updateButtonColor((ImageView) roundView.findViewById(R.id.section0_background), currentManifest.getSection0FillHex());

                    root.addView(buttonRoot);
                    break;
                // Unknown types, "underlined" among them, fall to the normal layout, whose
                // dividers have no margins.
                default:
                case "normal":
                    setSection0ButtonTextAndImage(mInflater.inflate(R.layout.section0normal, buttonRoot, true), button);

                    root.addView(buttonRoot);

                    View divider2 = buildDividerView(false);

                    if (items.indexOf(buttonKey) != (items.size() - 1)) {
                        root.addView(divider2);
                    }

                    break;
            }
        }

        // Registered after every button has been added, so the listener sees the full set.
        resizeSection0Buttons(root, constraints);

        return root;
    }

    private void setSection0ButtonTextAndImage(View root, final FeatureObject button) {
        View clickView;
        // Layouts with a background view take clicks on it; others take them on the whole inflated
        // view.
        if (root.findViewById(R.id.section0_background) != null) {
            clickView = root.findViewById(R.id.section0_background);
        } else {
            clickView = root;
        }

        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ManifestActionRunner.getInstance(mAct).runFeature(currentManifest, button, OCVDialog.currentDialog);
            }
        });

        TextView text = (TextView) root.findViewById(R.id.section0_text);

        // Only the "underlined" type underlines the whole title; it is built with the normal
        // layout.
        if (currentManifest.getSection0Type().equals("underlined")) {
            SpannableString content = new SpannableString(button.getTitle());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            text.setText(content);
        } else {
            text.setText(button.getTitle());
        }

        // Text size is fixed at 14 sp for every type.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        text.setTextColor(Color.parseColor(currentManifest.getSection0TextHex()));

        ImageView icon = (ImageView) root.findViewById(R.id.section0_icon);
        // Icon priority: a named image, tinted with the icon hex when one is set, then an image
        // URL, else the icon is hidden.
        if (!mAct.isNullOrEmpty(button.getImage())) {
            icon.setImageDrawable(ManifestResourceRunner.getInstance(mAct).getMenuIcon(button.getImage()));
            if (!mAct.isNullOrEmpty(currentManifest.getSection0IconHex())) {
                icon.setColorFilter(Color.parseColor(currentManifest.getSection0IconHex()));
            }
        } else if (!mAct.isNullOrEmpty(button.getImageURL())) {
            Glide.with(mAct).load(button.getImageURL()).into(icon);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    private void resizeSection0Buttons(final View root, final Vector<View> constraints) {
        // Every button is stretched to the row's measured height, so the tallest button sets the
        // height of all. The listener stays registered and runs on each layout pass; it sets only a
        // changed height, as each setLayoutParams asks for another pass.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Only button roots are resized; dividers are MATCH_PARENT and follow the row on
                // their own.
                for (View v : constraints) {
                    ViewGroup.LayoutParams p = v.getLayoutParams();
                    if (p.height == root.getMeasuredHeight()) continue;
                    p.height = root.getMeasuredHeight();
                    v.setLayoutParams(p);
                }
            }
        });
    }

    /**
     * One-dp vertical divider in the text colour; padding adds 4 dp top and bottom margins and is
     * used by the pill type.
     */
    private View buildDividerView(boolean padding) {
        View v = new View(mAct);

        ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(mAct.getDP(1), ViewGroup.LayoutParams.MATCH_PARENT);

        if (padding) {
            p.setMargins(0, mAct.getDP(4), 0, mAct.getDP(4));
        }

        v.setLayoutParams(p);

        v.setBackgroundColor(Color.parseColor(currentManifest.getSection0TextHex()));

        return v;
    }

    private void updateButtonColor(View root, String color) {
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views sharing the drawable resource; SRC_ATOP keeps the drawable's shape and replaces
        // its colour.
        Drawable bg = root.getBackground().mutate();
        bg.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
        root.setBackground(bg);
    }

    /**
     * Image row: the optional left and right buttons are built first so their ids are known, then
     * the main image is placed between them.
     */
    private RelativeLayout buildImageObject(final ImageObject image) {
        RelativeLayout fill = new RelativeLayout(mAct);
        fill.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int left = buildImageButton(image, fill, true);
        int right = buildImageButton(image, fill, false);

        // When neither side has a real button, the "empty" placeholders are set GONE so they take
        // no space; with a real button on one side, an "empty" placeholder stays visible.
        if ((image.getLeftButton() == null || image.getLeftButton().equals("empty")) && (image.getRightButton() == null || image.getRightButton().equals("empty"))) {
            if (image.getLeftButton() != null) {
                fill.findViewById(left).setVisibility(View.GONE);
            }

            if (image.getRightButton() != null) {
                fill.findViewById(right).setVisibility(View.GONE);
            }
        }

        ImageView main = new ImageView(mAct);

        // displayType "fill" crops to fill with no padding; any other value fits the whole image
        // and adds 12 dp above and below.
        boolean fillDisplay = (!mAct.isNullOrEmpty(image.getDisplayType()) && image.getDisplayType().equals("fill"));

        main.setScaleType((fillDisplay) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // -1 means no button on that side, so no rule is added for it.
        if (left != -1) {
            p.addRule(RelativeLayout.END_OF, left);
        }

        if (right != -1) {
            p.addRule(RelativeLayout.START_OF, right);
        }

        if (!mAct.isNullOrEmpty(image.getBgHex())) {
            fill.setBackgroundColor(getImageBGColor(image));
        }

        // "fit" or an unset height follows the image's aspect ratio; a number is taken as dp and
        // scaled by 0.7, e.g. "100" gives getDP(70).
        if (mAct.isNullOrEmpty(image.getDisplayHeight()) || image.getDisplayHeight().equals("fit")) {
            p.height = calculateImageFitHeight(image);
        } else {
            p.height = mAct.getDP((int) (Integer.parseInt(image.getDisplayHeight()) * .7));
        }

        if (!fillDisplay) {
            int padding = mAct.getDP(12);
            main.setPadding(0, padding, 0, padding);
        }

        Glide.with(mAct).load(image.getUrl()).into(main);

        main.setLayoutParams(p);

        fill.addView(main);

        return fill;
    }

    private int buildImageButton(ImageObject image, RelativeLayout parent, boolean left) {
        // Reads the left or right fields of the image object and aligns the button to the start or
        // end edge.
        String key = (left) ? image.getLeftButton() : image.getRightButton();
        String alignment = (left) ? image.getLeftButtonLocation() : image.getRightButtonLocation();
        int align = (left) ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_END;

        if (!mAct.isNullOrEmpty(key)) {
            int p;

            // Vertical location is "top", "center" or "bottom"; any other value centres the
            // button.
            switch (alignment) {
                case "top":
                    p = RelativeLayout.ALIGN_PARENT_TOP;
                    break;
                case "center":
                    p = RelativeLayout.CENTER_VERTICAL;
                    break;
                case "bottom":
                    p = RelativeLayout.ALIGN_PARENT_BOTTOM;
                    break;
                default:
                    p = RelativeLayout.CENTER_VERTICAL;
                    break;
            }

            // The id is returned even for an unknown key that adds no view.
            int id = View.generateViewId();

            // Sixty by forty dp, used by the empty and menu buttons.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mAct.getDP(60), mAct.getDP(40));

            ImageView button = new ImageView(mAct);
            switch (key) {
                case "settings":
                    buildSettingsWidget(image.getBgHex(), parent, button, align, p).setId(id);
                    break;
                case "empty":
                    // A placeholder that keeps the space of a button.
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    button.setLayoutParams(params);
                    parent.addView(button);

                    button.setId(id);
                    break;
                case "menu":
                    params.addRule(p);
                    button.setLayoutParams(params);
                    button.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                    // The menu icon is black on a light background and white on a dark one, and
                    // opens the drawer of the current manifest.
                    button.setColorFilter((mAct.isLightColor(Color.parseColor(image.getBgHex()))) ? Color.BLACK : Color.WHITE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ManifestActionRunner.getInstance(mAct).openDrawer(currentManifest);
                        }
                    });

                    button.setId(id);
                    break;
                case "weather":
                    // Weather text follows the same light-or-dark rule as the menu icon.
                    String textColor = (mAct.isLightColor(Color.parseColor(image.getBgHex())) ? "#000000" : "#FFFFFF");

                    WeatherWidget weatherWidget = buildWeatherWidget(image.getBgHex(), textColor, parent, button, align, p);

                    weatherWidget.setId(id);
                    break;
                default:
                    break;
            }

            return id;
        } else {
            // -1 for a missing key tells buildImageObject not to align against this side.
            return -1;
        }
    }

    private int getImageBGColor(ImageObject image) {
        // An unset alpha is opaque; otherwise a 0–1 fraction is scaled, e.g. "0.5" gives 127.
        int alpha = (mAct.isNullOrEmpty(image.getBgAlpha())) ? 255 : (int) (255 * Float.valueOf(image.getBgAlpha()));
        int result = Color.parseColor(image.getBgHex());
        return ColorUtils.setAlphaComponent(result, alpha);
    }

    private int calculateImageFitHeight(ImageObject image) {
        // Aspect ratio is height over width times the display width: a 600 px high, 1200 px wide
        // image on 1080 px gives 0.5 × 1080 = 540 px. The height is parsed as a double, so the
        // division is not integer division.
        double ratio = Double.parseDouble(image.getActualImageHeight()) / Integer.parseInt(image.getActualImageWidth());

        double width = mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth();

        return (int) (ratio * width);
    }

    private int getSliderBGColor(SliderObject slider) {
        // Fractional alpha, e.g. "0.75" gives 191; the caller checks only the hex, so the alpha
        // must be numeric.
        int alpha = (int) (255 * Float.valueOf(slider.getWithButtons().getBgAlpha()));
        return ColorUtils.setAlphaComponent(Color.parseColor(slider.getWithButtons().getBgHex()), alpha);
    }

    // methods for popups
    public boolean isLaunchPopupShown() {
        // Plain accessors for the launch-popup flags; they have no effect on building.
        return launchPopupShown;
    }

    public void setLaunchPopupShown(boolean launchPopupShown) {
        this.launchPopupShown = launchPopupShown;
    }

    public boolean isLaunchPopupCurrent() {
        return launchPopupCurrent;
    }

    public void setLaunchPopupCurrent(boolean launchPopupCurrent) {
        this.launchPopupCurrent = launchPopupCurrent;
    }


    /**
     * View holder for one search result row, holding the title and the row icon.
     */
    class SearchViewHolder extends BaseViewHolder {
        TextView title = null;
        ImageView iv = null;

        public SearchViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.search_result_title);
            iv = (ImageView) itemView.findViewById(R.id.onc_vid_list_icon);
        }

        /**
         * bindViews looks up only the title; the icon keeps the reference found in the
         * constructor.
         */
        @Override
        public void bindViews() {
            title = itemView.findViewById(R.id.search_result_title);
        }
    }
}
