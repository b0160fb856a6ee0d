/*
 * Turns manifest-defined features into on-screen actions: pushed fragments, dialogs, submenus,
 * popups, external apps and the share action, and builds the views that submenus show. One shared
 * runner is bound to the current CoordinatorActivity by getInstance, which also registers it as
 * that activity's fragment coordinator action runner, so getInstance must run before any other
 * method touches mAct. runFeature is the entry point: it debounces taps, applies a PIN check, lets
 * registered extensions claim a feature type, may show a feature popup first, and then either
 * handles the type itself or asks getFragmentFromFeature for a fragment to push. Submenu features
 * go through presentSubmenu and buildSubmenu, whose item views call runFeature again when tapped.
 * Dialog bookkeeping uses the static dialog stack and current dialog held by OCVDialog.
 */
package com.norvario.core.runners;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.coordinators.FragmentCoordinator;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.appriss_vine.ApprissVineSearchFragment;
import com.norvario.core.features.asset_tracker.AssetTrackerFragment;
import com.norvario.core.features.blog.NewsBlogFragment;
import com.norvario.core.features.blog.PaginatedBlogFragment;
import com.norvario.core.features.calendar.CalendarFragment;
import com.norvario.core.features.checklist.OCVChecklistFragment;
import com.norvario.core.features.conference_booth_tracker.ConferenceBoothFragment;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.features.contacts.ContactsSingleFragment;
import com.norvario.core.features.cpr.CPRFragment;
import com.norvario.core.features.emergency_info.EmergencyInfoFragment;
import com.norvario.core.features.faq.FAQFragment;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.features.gallery.GalleryFragment;
import com.norvario.core.features.gcalendar.GCalendarFragment;
import com.norvario.core.features.goals.GoalsFragment;
import com.norvario.core.features.map.MapFragment;
import com.norvario.core.features.map_2.MapFragment2;
import com.norvario.core.features.narcan.NarcanFragment;
import com.norvario.core.features.notes.NotesFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.page.PageSheriffFragment;
import com.norvario.core.features.pdfviewer.PDFViewerFragment;
import com.norvario.core.features.preparedness.PreparednessFragment;
import com.norvario.core.features.push_2.PushFragment;
import com.norvario.core.features.push_3.PushHistoryFragment;
import com.norvario.core.features.qr_reader.QRReaderFragment;
import com.norvario.core.features.reminders.ReminderDetailFragment;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.features.sex_offenders.SexOffendersFragment;
import com.norvario.core.features.social_media.SocialMediaComboFragment;
import com.norvario.core.features.submenu.SubmenuFragment;
import com.norvario.core.features.survey_quiz.SurveyQuizFragment;
import com.norvario.core.features.weather.WeatherFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.features.wellness_check.WellnessCheckFragment;
import com.norvario.core.features.whereami.WhereAmIFragment;
import com.norvario.core.features.youtube_playlist.YouTubePlaylistFragment;
import com.norvario.core.kmodels.SocialMediaComboFeed;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;
import com.norvario.core.manifest.ManifestPreviewItem;
import com.norvario.core.manifest.ManifestPreviewParser;
import com.norvario.core.manifest.ManifestTabFragment;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.core.manifest.models.FoobarObject;
import com.norvario.core.manifest.models.Extension;
import com.norvario.core.manifest.runners.ManifestResourceRunner;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.Popup;
import com.norvario.core.models.Submenu;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.SocialMediaDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CircleView;
import com.norvario.core.widget.DigestView;
import com.norvario.core.widget.ListBar;
import com.norvario.core.widget.Slider;
import com.norvario.core.widget.WeatherWidget;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Implements the coordinator's ActionRunner contract. Methods take the activity from mAct instead
 * of from a parameter, so they act on whichever activity was passed to getInstance most recently.
 */
public class ManifestActionRunner implements FragmentCoordinator.ActionRunner {

    /**
     * Created lazily and then kept, so it outlives single activities and its fields (extensions,
     * pushID, delay) carry over between screens.
     */
    private static ManifestActionRunner instance;
    /**
     * The activity used for every view, dialog and fragment transaction. It is replaced on each
     * getInstance call.
     */
    private CoordinatorActivity mAct;
    /**
     * Handlers keyed by feature type. A key found here takes over that type completely in
     * runFeature, ahead of the built-in switch.
     */
    private Map<String, Extension> extensions = new HashMap<>();
    /**
     * Set by runFeatureFromPush and read only when a push history fragment is built. Nothing shown
     * here clears it, so it keeps the last stored id.
     */
    private String pushID = null;
    /**
     * Time in milliseconds of the last built-in dispatch. runFeature drops calls that arrive
     * within 500 ms of it; starting at 0 lets the first call through.
     */
    private long delay = 0;

    /**
     * Private, so getInstance is the only way to obtain a runner.
     */
    private ManifestActionRunner() {}

    /**
     * Returns the shared runner, creating it on first use, and rebinds it to act. It also writes
     * itself into act.fragmentCoordinator.actionRunner, which is the field that popup item buttons
     * in handlePopup dispatch through.
     */
    public static ManifestActionRunner getInstance(CoordinatorActivity act) {
        if(instance == null)
            instance = new ManifestActionRunner();

        instance.mAct = act;
        act.fragmentCoordinator.actionRunner = instance;

        return instance;
    }

    /**
     * Opens the manifest's drawer. The drawer object is copied into a temporary FeatureObject so
     * it can reuse runFeature. Nothing happens when the manifest or its drawer object is null, or
     * when the drawer type is anything other than the three handled.
     */
    public void openDrawer(final Manifest manifest) {
        if(manifest != null && manifest.getDrawerObject() != null) {
            // Only title, type, an empty analytics name and url are set here; every other field
            // keeps FeatureObject's defaults.
            FeatureObject feature = new FeatureObject();
            feature.setTitle(manifest.getDrawerObject().getDrawerTitle());
            feature.setType(manifest.getDrawerObject().getType());
            feature.setAnalyticsName("");
            feature.setUrl(manifest.getDrawerObject().getUrl());
            switch (manifest.getDrawerObject().getType()) {
                case "15":
                    // Open default drawer
                    mAct.drawerCoordinator.toggleDrawer();
                    break;
                // runFeature routes "34" to the full-screen submenu and "25" to the bottom
                // submenu. Both look up the submenu under the drawer url.
                case "34":
                case "25":
                    runFeature(manifest, feature, OCVDialog.currentDialog);
                    break;
            }
        }
    }

    /**
     * Same as runFeature, but first records the push id. The id is read only when a push history
     * fragment is built for a push version other than "2.1".
     */
    public void runFeatureFromPush(Manifest manifest, FeatureObject feature, Dialog currentDialog, String id) {
        this.pushID = id;
        runFeature(manifest, feature, currentDialog);
    }

    /**
     * Main dispatcher. The work is wrapped in a Delegate so it can run either at once or after
     * OCVDialog.pinProtect has handled the feature's PIN.
     */
    public void runFeature(Manifest manifest, FeatureObject feature, Dialog currentDialog) {
        Delegate delegate =  new Delegate() {
            @Override
            public void execute() {
                // A registered extension replaces all built-in handling for its type. It runs only
                // when its delegate is a ValueDelegate, which receives the feature itself.
                // Otherwise the call does nothing, and the debounce time is not updated either.
                if(extensions.containsKey(feature.getType())) {
                    if(extensions.get(feature.getType()).getDelegate() instanceof ValueDelegate)
                        ((ValueDelegate) extensions.get(feature.getType()).getDelegate()).execute(feature);
                } else {
                    // The popup is looked up once here. Only the types that chain through
                    // handlePopup below use it; fragment types get it again inside
                    // getFragmentFromFeature.
                    Popup popup = null;

                    if (hasValidPopup(manifest, feature))
                        popup = manifest.getPopups().get(feature.getPopupID());

                    switch (feature.getType()) {
                        // When a popup is configured, it is shown first and the social media
                        // dialog opens only after the popup is dismissed. The listener goes on
                        // OCVDialog.currentDialog right after handlePopup, so it relies on
                        // handlePopup's createDialog call having made the popup the current
                        // dialog.
                        case "3":
                            if (popup != null) {
                                handlePopup(popup);
                                OCVDialog.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dLog) {
                                        OCVDialog.createSocialMediaDialog(mAct, new OCVArgs(
                                                new SerialPair("title", feature.getTitle()),
                                                new SerialPair("subtypes", feature.getSubtypes()),
                                                new SerialPair("feed", feature.getUrl())));
                                    }
                                });
                            } else {
                                // Without a popup, the social media dialog opens at once with the
                                // same title, subtypes and feed arguments.
                                OCVDialog.createSocialMediaDialog(mAct, new OCVArgs(
                                        new SerialPair("title", feature.getTitle()),
                                        new SerialPair("subtypes", feature.getSubtypes()),
                                        new SerialPair("feed", feature.getUrl())));
                            }
                            break;
                        // A numeric code and its word name are two spellings of the same feature
                        // type and share one case.
                        case "12":
                        case "blogSlider":
                            // The slider is not a fragment. It is built straight from the feature
                            // url and shown in a dialog titled with the feature title.
                            OCVDialog.createDialog(mAct, feature.getTitle(), new Slider(mAct, feature.getUrl(), true));
                            break;
                        case "15":
                        case "submenu":
                            // Same popup-first order as type "3": the submenu dialog is presented
                            // when the popup is dismissed, or at once when there is no popup.
                            if (popup != null) {
                                handlePopup(popup);
                                OCVDialog.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dLog) {
                                        presentSubmenu(manifest, feature);
                                    }
                                });
                            } else {
                                presentSubmenu(manifest, feature);
                            }
                            break;
                        case "17":
                        case "digestPopup":
                            // Shows a DigestView for the feature url inside a dialog instead of
                            // pushing a fragment.
                            OCVDialog.createDialog(mAct, feature.getTitle(), new DigestView(mAct, feature.getUrl()));
                            break;
                        case "18":
                        case "shareOurApp":
                            // Sharing is handed to the activity's transaction coordinator. No
                            // feature fields are used.
                            mAct.transactionCoordinator.shareApp();
                            break;
                        case "19":
                        case "openExternalApp":
                            // androidURL is treated as a package name here.
                            // getLaunchIntentForPackage returns null when no launchable app with
                            // that package is installed, and that null selects the store branch
                            // below.
                            Intent intent = mAct.getPackageManager().getLaunchIntentForPackage(feature.getAndroidURL());
                            if(intent != null) {
                                // NEW_TASK starts the other app in its own task instead of on this
                                // activity's back stack.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mAct.startActivity(intent);
                            } else {
                                // Fallback when the app is missing: a VIEW intent with the same
                                // NEW_TASK flag.
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("market://details?id=" + feature.getAndroidURL()));
                                mAct.startActivity(intent);
                            }
                            break;
                        case "41":
                        case "pushSettings":
                            // The pushVersion string resource decides the flow. Any value other
                            // than "2.1" shows the activity's wizard and stops here.
                            if(!mAct.getResources().getString(R.string.pushVersion).equals("2.1")) {
                                mAct.displayWizard();
                                break;
                            }
                            // With push version 2.1 this continues into the bottom submenu
                        case "25":
                        // Bottom submenu, reached either directly or from type "41". Popup
                        // handling follows the same dismiss-then-present order.
                        case "bottomSubmenu":
                            if (popup != null) {
                                handlePopup(popup);
                                OCVDialog.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dLog) {
                                        presentBottomSubmenu(manifest, feature);
                                    }
                                });
                            } else {
                                presentBottomSubmenu(manifest, feature);
                            }
                            break;
                        case "34":
                        case "fullScreenSubmenu":
                            // presentSubmenu with type "fullScreen" builds a bottom dialog whose
                            // scroll area fills its parent and centres list text.
                            if(popup != null) {
                                handlePopup(popup);
                                OCVDialog.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dLog) {
                                        presentSubmenu(manifest, feature, "fullScreen");
                                    }
                                });
                            } else {
                                presentSubmenu(manifest, feature, "fullScreen");
                            }
                            break;
                        case "300":
                        case "manifestPreview":
                            // The toast appears before the download, so the user sees feedback
                            // while ManifestPreviewParser fetches the option list from the feature
                            // url.
                            mAct.displayToast("Downloading available options...");
                            // The form is built only inside receive, after the list has arrived,
                            // so it never opens without options.
                            ManifestPreviewParser.parse(new ReturnDelegate<Vector<ManifestPreviewItem>>() {
                                @Override
                                public void receive(Vector<ManifestPreviewItem> value) {
                                    // Options are indexed by name for the lookup on submit. If two
                                    // items share a name, the later one wins.
                                    Map<String, ManifestPreviewItem> options = new HashMap<>();
                                    for(ManifestPreviewItem item: value) {
                                        options.put(item.getName(), item);
                                    }

                                    // The form is inflated without a parent and handed to
                                    // OCVDialog, which hosts it in a dialog.
                                    View v = LayoutInflater.from(mAct).inflate(R.layout.manifest_preview_popup, null);
                                    OCVDialog.createDialog(mAct, "Enter information", v);

                                    // Ids are resolved in the inflated view v, not in the
                                    // activity.
                                    EditText name = v.findViewById(R.id.preview_id);
                                    EditText password = v.findViewById(R.id.preview_pass);
                                    Button cancel = v.findViewById(R.id.cancel_preview);
                                    Button submit = v.findViewById(R.id.submit_preview);

                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Cancel only closes the form; nothing else is kept or
                                            // changed.
                                            OCVDialog.dismiss();
                                        }
                                    });

                                    submit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The typed ID selects an item, and the typed password
                                            // must equal that item's pin exactly. An unknown ID
                                            // and a wrong pin produce the same message. For
                                            // example, with an item named "demo" whose pin is
                                            // "1234", only that exact pair passes.
                                            ManifestPreviewItem item = options.get(name.getText().toString());
                                            if(item == null || !item.getPin().equals(password.getText().toString())) {
                                                mAct.displayToast("Invalid ID or password.");
                                            } else {
                                                // An open preview shows its open message and pushes
                                                // a ManifestFragment that loads the item's link with
                                                // the preview flag set. A closed preview keeps the
                                                // form open and shows the item's close message in an
                                                // alert.
                                                if(item.isOpen()) {
                                                    mAct.displayToast(item.getOpenMessage());
                                                    mAct.fragmentCoordinator.newFragment(ManifestFragment.newInstance(mAct, new OCVArgs(
                                                            new SerialPair("title", "Preview"),
                                                            new SerialPair("preview", Boolean.valueOf(true)),
                                                            new SerialPair("feed", item.getLink()))));
                                                    // The form is closed only after the preview fragment
                                                    // has been pushed.
                                                    OCVDialog.dismiss();
                                                } else {
                                                    OCVDialog.createAlertDialog(mAct, item.getCloseMessage());
                                                }
                                            }
                                        }
                                    });
                                }

                                // Download errors are ignored, so after a failed fetch only the
                                // toast appears and no form opens.
                                @Override
                                public void error(String text) {}
                            }, feature.getUrl());
                            break;
                        // Type "1000" assumes the top of the fragment stack is a
                        // ManifestTabFragment; otherwise the cast throws ClassCastException. It
                        // moves that tab bar's pager to its second page, index 1.
                        case "1000":
                            // peek reads the top fragment without removing it from the stack.
                            ManifestTabFragment tab = (ManifestTabFragment) mAct.fragmentCoordinator.getFragStack().peek();
                            tab.getTabBarLayout().pager.setCurrentItem(1);
                            break;
                        default:
                            // Every other type becomes a fragment with a toolbar. A null result
                            // pushes nothing: an unknown type, or an external webview that has
                            // already opened its link.
                            BaseFragment frag = getFragmentFromFeature(feature, manifest, true);
                            if (frag != null) {
                                mAct.fragmentCoordinator.newFragment(frag);
                            }
                            break;
                    }

                    // The debounce time is stamped after any built-in handling, including the
                    // fragment path.
                    delay = System.currentTimeMillis();
                }
            }
        };

        // Debounce example: with delay at 10,000 ms, a call at 10,300 (difference 300) is dropped
        // and a call at 10,600 (difference 600) proceeds. The check runs before any PIN prompt,
        // against the time of the tap.
        long currentTime = System.currentTimeMillis();
        if (currentTime - delay > 500) {
            // Features with a PIN id go through OCVDialog.pinProtect, which receives the delegate.
            // Otherwise the delegate runs at once on the calling thread.
            if (!mAct.isNullOrEmpty(feature.getPinID())) {
                OCVDialog.pinProtect(mAct, feature.getPinID(), delegate);
            } else {
                delegate.execute();
            }
        }
    }

    /**
     * Returns true only when all three hold: the manifest exists, the feature has a non-empty
     * popup id, and the manifest's popup map contains that id. A popup id with no matching entry
     * is treated as no popup rather than failing.
     */
    public Boolean hasValidPopup(Manifest manifest, FeatureObject feature) {
        if (manifest != null
                && !mAct.isNullOrEmpty(feature.getPopupID())
                && manifest.getPopups().containsKey(feature.getPopupID())) {
            return true; } else {
            return false; }
    }

    /**
     * Maps a feature type to a new fragment configured through OCVArgs key/value pairs. It returns
     * null for unknown types and for cases that act directly instead. hasToolbar is passed as the
     * "toolbar" argument. The contact, weather, calendar and submenu branches call manifest
     * getters without a null check, so they need a manifest.
     */
    public BaseFragment getFragmentFromFeature(FeatureObject feature, Manifest manifest, boolean hasToolbar) {

        // The manifest-wide ad feed, or null without a manifest. The "ads" flag in each branch
        // comes instead from whether the feature has an ad feed of its own.
        String adFeed = manifest != null ? manifest.getAdFeed() : null;

        Popup popup = null;

        // Same popup rule as runFeature; each fragment receives the popup, or null, under "popup".
        if (hasValidPopup(manifest, feature)) {
            popup = manifest.getPopups().get(feature.getPopupID());
        }

        BaseFragment returnFrag = null;
        switch (feature.getType()) {
            case "0":
            case "blog":
                // The news fragment is chosen when the subtypes contain any of newsLayout1,
                // newsLayout2 or newsLayout3. All other blogs, including those with empty
                // subtypes, use the paginated fragment.
                if(Boolean.valueOf(feature.getSubtypes().contains("newsLayout1") || feature.getSubtypes().contains("newsLayout2") || feature.getSubtypes().contains("newsLayout3"))) {
                    returnFrag = NewsBlogFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair("title", feature.getTitle()),
                            new SerialPair("analyticsID", feature.getAnalyticsName()),
                            new SerialPair("feed", feature.getUrl()),
                            new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                            new SerialPair("appIDOverride", feature.getAppIDOverride()),
                            new SerialPair("subtypes", feature.getSubtypes()),
                            new SerialPair("blogDisclaimer", manifest == null ? null : manifest.getBlogDisclaimer()),
                            new SerialPair("formAutofillFieldID", feature.getFormAutofillFieldID()),
                            new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                            new SerialPair("adFeed", adFeed),
                            new SerialPair("detailButton", feature.getDetailButton()),
                            new SerialPair("popup", popup)));
                } else {
                    // The paginated blog gets more arguments than the news one, including the
                    // manifest's API key and the form detail and form analytics ids.
                    returnFrag = PaginatedBlogFragment.newInstance(new OCVArgs(
                            new SerialPair("title", feature.getTitle()),
                            new SerialPair("analyticsID", feature.getAnalyticsName()),
                            new SerialPair("feed", feature.getUrl()),
                            new SerialPair("subtypes", feature.getSubtypes()),
                            new SerialPair("detailButton", feature.getDetailButton()),
                            new SerialPair("appIDOverride", feature.getAppIDOverride()),
                            new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                            new SerialPair("apiKey", manifest == null ? null : manifest.getxAPIKey()),
                            new SerialPair("blogDisclaimer", manifest == null ? null : manifest.getBlogDisclaimer()),
                            new SerialPair("formDetailID", feature.getFormDetailID()),
                            new SerialPair("formAutofillFieldID", feature.getFormAutofillFieldID()),
                            new SerialPair("formAnalyticsID", feature.getFormAnalyticsID()),
                            new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                            new SerialPair("adFeed", adFeed),
                            new SerialPair("popup", popup)), mAct);
                }
                break;
            case "1":
            case "contact":
                // The layout flags are mutually exclusive. Only the first matching layout subtype
                // sets a flag, in the order singleLocation, singlePerson, directory, iconCard. For
                // example, subtypes ["directoryLayout", "singlePersonLayout"] set only
                // singlePerson.
                boolean singleLocation = false;
                boolean singlePerson = false;
                boolean directory = false;
                boolean iconCard = false;

                // Search defaults to on and the 911 popup to off. Both are independent of the
                // layout and change only for the "notSearchable" and "911" subtypes.
                boolean search = true;
                boolean is911 = false;
                // An empty subtype list skips every check and keeps the defaults: searchable, no
                // 911 popup, plain list layout.
                if (!feature.getSubtypes().isEmpty()) {
                    if (feature.getSubtypes().contains("singleLocationLayout")) {
                        singleLocation = true;
                    } else if (feature.getSubtypes().contains("singlePersonLayout")) {
                        singlePerson = true;
                    } else if (feature.getSubtypes().contains("directoryLayout")) {
                        directory = true;
                    } else if (feature.getSubtypes().contains("iconCardLayout")) {
                        iconCard = true;
                    }

                    if (feature.getSubtypes().contains("notSearchable")) {
                        search = false;
                    }
                    if (feature.getSubtypes().contains("911")) {
                        is911 = true;
                    }
                }

                // The single-location and single-person layouts use the single-contact fragment.
                // Directory, icon-card and plain lists all use ContactsFragment, told apart by the
                // directory and iconCard flags.
                if (singleLocation || singlePerson) {
                    // Here, and in ContactsFragment below, the ad feed falls back to the feature's
                    // own feed when the manifest has none.
                    returnFrag = ContactsSingleFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair("title", feature.getTitle()),
                            new SerialPair("analyticsID", feature.getAnalyticsName()),
                            new SerialPair("feed", feature.getUrl()),
                            new SerialPair("hasSearch", Boolean.valueOf(search)),
                            new SerialPair("911popup", Boolean.valueOf(is911)),
                            new SerialPair("singleLocation", Boolean.valueOf(singleLocation)),
                            new SerialPair("singlePerson", Boolean.valueOf(singlePerson)),
                            new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                            new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                            new SerialPair("adFeed", adFeed == null ? feature.getAdFeed() : adFeed),
                            new SerialPair("primaryColor", manifest.getPrimaryHex()),
                            new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                            new SerialPair("directory", Boolean.valueOf(directory)),
                            new SerialPair("popup", popup)));
                } else {
                    // The list fragment also gets the subtypes and the iconCard flag. hasSearch
                    // and 911popup carry the flags worked out above.
                    returnFrag = ContactsFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair("title", feature.getTitle()),
                            new SerialPair("analyticsID", feature.getAnalyticsName()),
                            new SerialPair("feed", feature.getUrl()),
                            new SerialPair("hasSearch", Boolean.valueOf(search)),
                            new SerialPair("911popup", Boolean.valueOf(is911)),
                            new SerialPair("subtypes", feature.getSubtypes()),
                            new SerialPair("primaryColor", manifest.getPrimaryHex()),
                            new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                            new SerialPair("directory", Boolean.valueOf(directory)),
                            new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                            new SerialPair("adFeed", adFeed == null ? feature.getAdFeed() : adFeed),
                            new SerialPair("popup", popup),
                            new SerialPair("iconCard", Boolean.valueOf(iconCard))));
                }
                break;
            case "2":
            case "page":
                // The "sheriffsWelcomeLayout" subtype selects a different page fragment; the
                // arguments are otherwise the same.
                if(feature.getSubtypes().contains("sheriffsWelcomeLayout")) {
                    returnFrag = PageSheriffFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair("title", feature.getTitle()),
                            new SerialPair("analyticsID", feature.getAnalyticsName()),
                            new SerialPair("feed", feature.getUrl()),
                            new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                            new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                            new SerialPair("adFeed", adFeed == null ? feature.getAdFeed() : adFeed),
                            new SerialPair("popup", popup)));
                } else {
                    returnFrag = PageFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair("title", feature.getTitle()),
                            new SerialPair("analyticsID", feature.getAnalyticsName()),
                            new SerialPair("feed", feature.getUrl()),
                            new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                            new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                            new SerialPair("adFeed", adFeed == null ? feature.getAdFeed() : adFeed),
                            new SerialPair("popup", popup)));
                }
                break;
            case "3":
            case "socialMedia":
                // Builds the combo fragment with the feature url as its feed.
                returnFrag = SocialMediaComboFragment.newInstance(new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)), mAct);
                break;
            case "4":
            case "map":
                // Subtype "v3" selects MapFragment. Maps without it use MapFragment2, whose
                // factory takes the activity as its last argument.
                if(feature.getSubtypes().contains("v3")) {
                    returnFrag = MapFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair("title", feature.getTitle()),
                            new SerialPair("subtypes", feature.getSubtypes()),
                            new SerialPair("analyticsID", feature.getAnalyticsName()),
                            new SerialPair("feed", feature.getUrl()),
                            new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                            new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                            new SerialPair("adFeed", adFeed),
                            new SerialPair("popup", popup)));
                } else {
                    returnFrag = MapFragment2.newInstance(new OCVArgs(
                            new SerialPair("title", feature.getTitle()),
                            new SerialPair("subtypes", feature.getSubtypes()),
                            new SerialPair("analyticsID", feature.getAnalyticsName()),
                            new SerialPair("feed", feature.getUrl()),
                            new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                            new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                            new SerialPair("adFeed", adFeed),
                            new SerialPair("popup", popup)), mAct);
                }
                break;
            case "5":
            case "form":
                // The feature url goes under "form" rather than "feed", and no title argument is
                // passed.
                returnFrag = FormFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("subtypes", feature.getSubtypes()),
                        new SerialPair("form", feature.getUrl()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)));
                break;
            case "6":
            case "webview":
                // An "external" webview opens the url through the transaction coordinator and
                // leaves returnFrag null, so the caller pushes no fragment.
                if(feature.getSubtypes().contains("external"))
                    mAct.transactionCoordinator.openLink(feature.getUrl());
                else
                    returnFrag = WebviewFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair("title", feature.getTitle()),
                            new SerialPair("analyticsID", feature.getAnalyticsName()),
                            new SerialPair("link", feature.getUrl()),
                            new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                            new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                            new SerialPair("adFeed", adFeed),
                            new SerialPair("popup", popup)));
                break;
            case "7":
            case "whereAmI":
                returnFrag = WhereAmIFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)));
                break;
            case "8":
            case "pushHistory":
                // The pushVersion resource decides the fragment. "2.1" shows a paginated blog over
                // the "push" feed; any other value shows the push history fragment with the stored
                // pushID. Both use the fixed title "Alert History" instead of the feature title.
                if(mAct.getResources().getString(R.string.pushVersion).equals("2.1")) {
                    // This PaginatedBlogFragment factory takes the activity first, unlike the call
                    // in the blog branch.
                    returnFrag = PaginatedBlogFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair("title", "Alert History"),
                            new SerialPair("feed", "push"),
                            new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                            new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                            new SerialPair("adFeed", adFeed),
                            new SerialPair("popup", popup)));
                } else {
                    returnFrag = PushHistoryFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair("title", "Alert History"),
                            new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                            new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                            new SerialPair("adFeed", adFeed),
                            new SerialPair("popup", popup),
                            new SerialPair("pushID", pushID)));
                }
                break;
            case "9":
            case "weather":
                // Location and county defaults come from the manifest when there is one, and the
                // title is sent as the analytics id. bgHex is read without a null check, so this
                // branch needs a manifest.
                returnFrag = WeatherFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getTitle()),
                        new SerialPair("vertical", manifest == null ? null : manifest.getVertical()),
                        new SerialPair("lat", manifest == null ? null : manifest.getDefaultLat()),
                        new SerialPair("lon", manifest == null ? null : manifest.getDefaultLong()),
                        new SerialPair("city", manifest == null ? null : manifest.getWeatherCountyName()),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("bgHex", manifest.getWeatherBGHex()),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)));
                break;
            case "10":
            case "googleCalendar":
                returnFrag = GCalendarFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)));
                break;
            case "14":
            case "sexOffenders":
                returnFrag = SexOffendersFragment.newInstance(new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("subtypes", feature.getSubtypes()),
                        new SerialPair("formDetailID", feature.getFormDetailID()),
                        new SerialPair("formAutofillFieldId", feature.getFormAutofillFieldID()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)), mAct);
                break;
            // Submenu codes that reach getFragmentFromFeature open as a SubmenuFragment.
            // runFeature handles "15", "25" and "34" as dialogs, so from there only "46", "48" and
            // "fullSubmenu" reach this branch; the others arrive when a caller asks for the
            // fragment directly. The submenu is looked up under the feature url and is null when
            // the key is missing.
            case "15":
            case "46":
            case "fullSubmenu":
            case "48":
            case "25":
            case "34":
                returnFrag = SubmenuFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("submenu", (Serializable) manifest.getSubmenus().get(feature.getUrl())),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("popup", popup)));
                break;
            case "16":
            case "settings":
                // County name and vertical come from the manifest, and are null without one.
                returnFrag = SettingsFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("city", manifest == null ? null : manifest.getWeatherCountyName()),
                        new SerialPair("vertical", manifest == null ? null : manifest.getVertical()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)));
                break;
            case "22":
            case "ocvCalendar":
                // The primary colour is read from the manifest without a null check.
                returnFrag = CalendarFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("primaryColor", manifest.getPrimaryHex()),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)));
                break;
            case "23":
            case "notes":
                // Notes need no feed; only title, analytics name and toolbar are passed.
                returnFrag = NotesFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar))));
                break;
            case "24":
            case "digestFeature":
                if(!feature.getUrl().startsWith("https://")) {
                    SocialMediaComboFeed transformedFeed = new SocialMediaComboFeed(null, feature.getUrl());
                    // A new Moshi instance is built each time this branch runs.
                    // KotlinJsonAdapterFactory lets Moshi serialize the Kotlin model through
                    // reflection.
                    Moshi moshi = new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build();
                    JsonAdapter<SocialMediaComboFeed> jsonAdapter = moshi.adapter(SocialMediaComboFeed.class);
                    String feedJson = jsonAdapter.toJson(transformedFeed);

                    returnFrag = SocialMediaComboFragment.newInstance(new OCVArgs(
                            new SerialPair("title", feature.getTitle()),
                            new SerialPair("analyticsID", feature.getAnalyticsName()),
                            new SerialPair("feed", feedJson),
                            new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                            new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                            new SerialPair("adFeed", adFeed),
                            new SerialPair("popup", popup)), mAct);
                } else {
                    returnFrag = SocialMediaComboFragment.newInstance(new OCVArgs(
                            new SerialPair("title", feature.getTitle()),
                            new SerialPair("analyticsID", feature.getAnalyticsName()),
                            new SerialPair("feed", feature.getUrl()),
                            new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                            new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                            new SerialPair("adFeed", adFeed),
                            new SerialPair("popup", popup)), mAct);
                }
                break;
            case "26":
            case "photoGallery":
                returnFrag = GalleryFragment.newInstance(new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsId", feature.getAnalyticsName()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)), mAct);
                break;
            case "31":
            case "assetTracker":
                returnFrag = AssetTrackerFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)));
                break;
            case "32":
            case "cprAndChoking":
                returnFrag = CPRFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsId", feature.getAnalyticsName()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)));
                break;
            case "33":
            case "pdfViewer":
                // The document address goes under "link", as for the webview, not under "feed".
                returnFrag = PDFViewerFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsId", feature.getAnalyticsName()),
                        new SerialPair("link", feature.getUrl()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)));
                break;
            case "35":
            case "faqFeature":
                returnFrag = FAQFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("subtypes", feature.getSubtypes()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)));
                break;
            case "37":
            case "youtubePlaylist":
                // The feature url is passed as the "playlistId" argument.
                returnFrag = YouTubePlaylistFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("playlistId", feature.getUrl()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)));
                break;
            case "38":
            case "qrReader":
                returnFrag = QRReaderFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("subtypes", feature.getSubtypes()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)));
                break;
            case "39":
            case "ocvGoals":
                returnFrag = GoalsFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)));
                break;
            case "40":
            case "checklist":
                returnFrag = OCVChecklistFragment.newInstance(new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)), mAct);
                break;
            case "41":
            case "pushChannelSettings":
                // runFeature handles "41" itself, so from there only "pushChannelSettings" falls
                // through to build this fragment.
                returnFrag = PushFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)));
                break;
            case "43":
            case "conferenceBooths":
                returnFrag = ConferenceBoothFragment.newInstance(mAct, (new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("subtypes", feature.getSubtypes()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup))));
                break;
            case "44":
            case "surveyQuiz":
                returnFrag = SurveyQuizFragment.newInstance(new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("subtypes", feature.getSubtypes()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)), mAct);
                break;
            case "45":
            case "reminders":
                // No toolbar or popup arguments are passed for reminders.
                returnFrag = ReminderDetailFragment.newInstance(new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed)), mAct);
                break;
            case "47":
                // Type "47" has no word alias and builds the same combo fragment as type "3".
                returnFrag = SocialMediaComboFragment.newInstance(new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)), mAct);
                break;
            case "50":
            case "wellnessCheck":
                returnFrag = WellnessCheckFragment.newInstance(new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)), mAct);
                break;
            case "49":
            case "apprissVine":
                // Subtypes go under "subtype", together with the manifest's API key and stage and
                // the feature's app id override.
                returnFrag = ApprissVineSearchFragment.newInstance(new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("subtype", feature.getSubtypes()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("apiKey", manifest == null ? null : manifest.getxAPIKey()),
                        new SerialPair("appIDOverride", feature.getAppIDOverride()),
                        new SerialPair("apprissStage", manifest == null ? null : manifest.getApprissStage()),
                        new SerialPair("popup", popup)), mAct);
                break;
            case "51":
            case "preparedness":
                returnFrag = PreparednessFragment.newInstance(new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("apiKey", manifest == null ? null : manifest.getxAPIKey()),
                        new SerialPair("appIDOverride", feature.getAppIDOverride()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)), mAct);
                break;
            case "52":
            case "emergencyInfo":
                returnFrag = EmergencyInfoFragment.newInstance(new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)), mAct);
                break;
            case "53":
            case "manifestMenu":
                // The title comes from the manifest that ManifestBuilder holds under the feature
                // url key, not from the feature, so that key must exist. The key is also passed so
                // the fragment can load that manifest.
                returnFrag = ManifestFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", ManifestBuilder.getInstance().getManifestForKey(feature.getUrl()).getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("manifestKey", feature.getUrl()),
                        new SerialPair("popup", popup)));
                break;
            case "54":
            case "narcanGuide":
                // This fragment receives the whole manifest object as an argument.
                returnFrag = NarcanFragment.newInstance(new OCVArgs(
                        new SerialPair("title", feature.getTitle()),
                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                        new SerialPair("feed", feature.getUrl()),
                        new SerialPair("manifest", manifest),
                        new SerialPair("toolbar", Boolean.valueOf(hasToolbar)),
                        new SerialPair("ads", Boolean.valueOf(feature.getAdFeed() != null)),
                        new SerialPair("adFeed", adFeed),
                        new SerialPair("popup", popup)), mAct);
                break;
            // Unknown types end here and the method returns null.
            default:
                break;
        }
        return returnFrag;
    }

    /**
     * Pops the top dialog from OCVDialog's static stack and makes the next one current, or sets
     * currentDialog to null when the stack is now empty. An empty stack is left untouched. List
     * items call it after dismissing their dialog, so runFeature sees the dialog underneath.
     */
    public void updateDialogStack() {
        if (OCVDialog.dialogs.size() > 0) {
            OCVDialog.dialogs.pop();
            if (OCVDialog.dialogs.size() > 0) {
                OCVDialog.currentDialog = OCVDialog.dialogs.peek();
            } else {
                OCVDialog.currentDialog = null;
            }
        }
    }

    /**
     * Regular submenu: not full screen, with separators.
     */
    public void buildSubmenu(final ViewGroup layout, Manifest manifest, Submenu submenu, boolean fromDrawer) {
        buildSubmenu(layout, manifest, submenu, fromDrawer, false);
    }

    /**
     * Takes the full-screen flag and keeps separators on.
     */
    public void buildSubmenu(final ViewGroup layout, Manifest manifest, Submenu submenu, boolean fromDrawer, boolean fullScreen) {
        buildSubmenu(layout, manifest, submenu, fromDrawer, fullScreen, true);
    }

    /**
     * Appends a submenu's views to layout in a fixed order: background colour, header image,
     * header text, foobar, header segment, item body, footer. layout is not cleared first, so a
     * second call on the same group duplicates the content. fromDrawer decides what a tap closes
     * before the feature runs. fullScreen and hasSeparator affect only list-type submenus.
     */
    public void buildSubmenu(final ViewGroup layout, Manifest manifest, Submenu submenu, boolean fromDrawer, boolean fullScreen, boolean hasSeparator) {
        if (!mAct.isNullOrEmpty(submenu.getBackgroundHex()))
            layout.setBackgroundColor(Color.parseColor(submenu.getBackgroundHex()));

        if (!mAct.isNullOrEmpty(submenu.getHeader())) {
            ImageView header = new ImageView(mAct);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            header.setLayoutParams(lp);
            // The header spans the full width and scales its height up to 100 dp, keeping its
            // aspect ratio through adjustViewBounds.
            header.setMaxHeight(mAct.getDP(100));
            header.setAdjustViewBounds(true);
            header.setId(View.generateViewId());

            Glide.with(mAct).load(submenu.getHeader()).into(header);
            layout.addView(header);
        }

        if (!mAct.isNullOrEmpty(submenu.getHeaderText())) {
            TextView headerText = new TextView(mAct);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerText.setLayoutParams(lp);
            headerText.setText(submenu.getHeaderText());
            headerText.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
            // textHex is parsed without a guard, so a header text needs a valid colour string such
            // as "#FFFFFF".
            headerText.setTextColor(Color.parseColor(submenu.getTextHex()));
            layout.addView(headerText);
        }

        // Check for Foobar
        if(submenu.getFoobar() != null) {
            // The foobar is a bar inflated from R.layout.foobar, with a title, a subtitle and up
            // to three icons, all styled from the submenu's FoobarObject. It is added to layout
            // only after every part is configured.
            RelativeLayout foobar = (RelativeLayout) LayoutInflater.from(mAct).inflate(R.layout.foobar, null, false);
            FoobarObject foobarJSON = submenu.getFoobar();
            // Background colour with alpha taken from the foobar's alpha string. For example,
            // "0.5" gives 255 × 0.5 = 127.5, cast to 127, so the colour is about half transparent.
            // An alpha string that is not a number throws NumberFormatException here.
            foobar.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(foobarJSON.getBackgroundColor()), ((int)(255 * Float.valueOf(foobarJSON.getAlpha())))));

            TextView topLine = foobar.findViewById(R.id.foobar_title);
            TextView bottomLine = foobar.findViewById(R.id.foobar_subtitle);
            // The line count decides which text views show. "zero"/"0" hides the text block and
            // the top line, then falls into the one-line case, which also hides the bottom line.
            // "one"/"1" hides only the bottom line and lets the top line fill the block with
            // auto-sized text. Any other value keeps both lines.
            switch(foobarJSON.getNumLines()) {
                case "zero":
                case "0":
                    foobar.findViewById(R.id.foobar_text).setVisibility(View.GONE);
                    topLine.setVisibility(View.GONE);
                case "one":
                case "1":
                    bottomLine.setVisibility(View.GONE);
                    topLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    // Auto-size from 16 to 20 sp in 2 sp steps, so the top line picks 16, 18 or 20
                    // sp to fit.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(topLine, 16, 20, 2, TypedValue.COMPLEX_UNIT_SP);
                    break;
                default:
                    break;
            }
            topLine.setText(foobarJSON.getTopLineText());
            // An invalid top line colour is logged, and the default text colour stays.
            try {
                topLine.setTextColor(Color.parseColor(foobarJSON.getTopLineTextColor()));
            } catch (Exception e) {
                Log.e("ManifestActionRunner", "Error setting Submenu TopLine's text color: " + e.toString());
            }

            if (foobarJSON.getTopLineTextAlignment() != null) {
                // The font style is applied only when an alignment is given, and then the style
                // string must be non-null. Only "bold" gives bold text. An alignment other than
                // left, center or right leaves the gravity unchanged.
                topLine.setTypeface(null, foobarJSON.getTopLineFontStyle().equals("bold")? Typeface.BOLD : Typeface.NORMAL);
                switch (foobarJSON.getTopLineTextAlignment()) {
                    case "left":
                        topLine.setGravity(Gravity.LEFT);
                        break;
                    case "center":
                        topLine.setGravity(Gravity.CENTER);
                        break;
                    case "right":
                        topLine.setGravity(Gravity.RIGHT);
                        break;
                }
            }

            bottomLine.setText(foobarJSON.getBottomLineText());
            // An invalid bottom line colour is ignored without logging.
            try {
                bottomLine.setTextColor(Color.parseColor(foobarJSON.getBottomLineTextColor()));
            } catch(Exception e) {
            }

            if (foobarJSON.getBottomLineTextAlignment() != null) {
                // The bottom line uses the light sans-serif family, bold or normal by the same
                // rule as the top line.
                bottomLine.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), foobarJSON.getBottomLineFontStyle().equals("bold")? Typeface.BOLD : Typeface.NORMAL);
                switch (foobarJSON.getBottomLineTextAlignment()) {
                    case "left":
                        bottomLine.setGravity(Gravity.LEFT);
                        break;
                    case "center":
                        bottomLine.setGravity(Gravity.CENTER);
                        break;
                    case "right":
                        bottomLine.setGravity(Gravity.RIGHT);
                        break;
                }
            }

            ImageView leftIcon = foobar.findViewById(R.id.foobar_left_icon);
            // An empty left icon is hidden with INVISIBLE, so its space stays reserved. "menu"
            // toggles the drawer, "settings" opens settings, and "weather" adds a weather widget
            // at the start and hides the icon. Any other value is loaded as an image address by
            // Glide.
            if (mAct.isNullOrEmpty(foobarJSON.getLeftIcon())) {
                leftIcon.setVisibility(View.INVISIBLE);
            } else {
                switch(foobarJSON.getLeftIcon()) {
                    case "menu":
                        leftIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                        leftIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.drawerCoordinator.toggleDrawer();
                            }
                        });
                        break;
                    case "settings":
                        leftIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                        leftIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSettings(manifest);
                            }
                        });
                        break;
                    case "weather":
                        // The widget uses the foobar's background and top line colours and the
                        // manifest's nav bar flag, so the manifest must be non-null here. It is 50
                        // dp tall, with 4 dp side margins, at the parent's start.
                        WeatherWidget iconWeather = new WeatherWidget(mAct, foobarJSON.getBackgroundColor(), foobarJSON.getTopLineTextColor(), true, manifest.isShowNavBar());
                        RelativeLayout.LayoutParams widgetParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mAct.getDP(50));
                        widgetParams.setMargins(mAct.getDP(4), 0, mAct.getDP(4), 0);
                        widgetParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                        iconWeather.setLayoutParams(widgetParams);
                        foobar.addView(iconWeather);
                        leftIcon.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        Glide.with(mAct).load(foobarJSON.getLeftIcon()).into(leftIcon);
                        break;
                }
            }

            // The right icon takes the same keywords as the left. Its menu and settings icons are
            // tinted with the top line colour, which is parsed here without a guard.
            if (mAct.isNullOrEmpty(foobarJSON.getRightIcon())) {
                foobar.findViewById(R.id.foobar_right_icon).setVisibility(View.INVISIBLE);
            } else {
                ImageView rightIcon = foobar.findViewById(R.id.foobar_right_icon);
                switch(foobarJSON.getRightIcon()) {
                    case "menu":
                        rightIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                        rightIcon.setColorFilter(Color.parseColor(foobarJSON.getTopLineTextColor()));
                        rightIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.drawerCoordinator.toggleDrawer();
                            }
                        });
                        break;
                    case "settings":
                        rightIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                        rightIcon.setColorFilter(Color.parseColor(foobarJSON.getTopLineTextColor()));
                        rightIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSettings(manifest);
                            }
                        });
                        break;
                    case "weather":
                        WeatherWidget iconWeather = new WeatherWidget(mAct, foobarJSON.getBackgroundColor(), foobarJSON.getTopLineTextColor(), true, manifest.isShowNavBar());
                        // The right weather widget is 40 dp tall, aligned right and centred
                        // vertically, with 4 dp margins on all sides.
                        RelativeLayout.LayoutParams widgetParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mAct.getDP(40));
                        widgetParams.setMargins(mAct.getDP(4), mAct.getDP(4), mAct.getDP(4), mAct.getDP(4));
                        widgetParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        widgetParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        iconWeather.setLayoutParams(widgetParams);
                        rightIcon.setVisibility(View.INVISIBLE);
                        foobar.addView(iconWeather);
                        break;
                    default:
                        Glide.with(mAct).load(foobarJSON.getRightIcon()).into(rightIcon);
                        break;
                }
            }

            // An empty centre icon uses GONE rather than INVISIBLE, so it takes no space. There is
            // no weather option here, and any unknown value is loaded as an image address.
            if (mAct.isNullOrEmpty(foobarJSON.getCenterIcon())) {
                foobar.findViewById(R.id.foobar_center_icon).setVisibility(View.GONE);
            } else {
                foobar.findViewById(R.id.foobar_center_icon).setVisibility(View.VISIBLE);
                ImageView centerIcon = foobar.findViewById(R.id.foobar_center_icon);
                switch(foobarJSON.getCenterIcon()) {
                    case "menu":
                        centerIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                        centerIcon.setColorFilter(Color.parseColor(foobarJSON.getTopLineTextColor()));
                        centerIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.drawerCoordinator.toggleDrawer();
                            }
                        });
                        break;
                    case "settings":
                        centerIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                        centerIcon.setColorFilter(Color.parseColor(foobarJSON.getTopLineTextColor()));
                        centerIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSettings(manifest);
                            }
                        });
                        break;
                    default:
                        Glide.with(mAct).load(foobarJSON.getCenterIcon()).into(centerIcon);
                }
            }

            layout.addView(foobar);
        }

        // The header segment is a separate rounded box holding an optional image, title and
        // subtitle. It is added only when at least one of them is present. These checks test only
        // for null, so an empty string still creates its view.
        boolean addToLayout = false;
        LinearLayout headerSegment = new LinearLayout(mAct);
        if (submenu.getHeaderImageURL() != null) {
            addToLayout = true;
            ImageView segmentHeader = new ImageView(mAct);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            segmentHeader.setLayoutParams(lp);
            segmentHeader.setMaxHeight(mAct.getDP(100));
            segmentHeader.setId(View.generateViewId());

            Glide.with(mAct).load(submenu.getHeaderImageURL()).into(segmentHeader);
            headerSegment.addView(segmentHeader);
        }

        if (submenu.getHeaderTitle() != null) {
            addToLayout = true;
            TextView segmentTitle = new TextView(mAct);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            segmentTitle.setLayoutParams(lp);
            segmentTitle.setText(submenu.getHeaderTitle());
            segmentTitle.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
            // textHex is parsed without a guard here as well.
            segmentTitle.setTextColor(Color.parseColor(submenu.getTextHex()));
            headerSegment.addView(segmentTitle);
        }

        if (submenu.getHeaderSubtitle() != null) {
            addToLayout = true;
            TextView segmentSubtitle = new TextView(mAct);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            segmentSubtitle.setLayoutParams(lp);
            segmentSubtitle.setText(submenu.getHeaderSubtitle());
            segmentSubtitle.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
            segmentSubtitle.setTextColor(Color.parseColor(submenu.getTextHex()));
            headerSegment.addView(segmentSubtitle);
        }

        if (addToLayout) {
            headerSegment.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams sParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            sParams.setMargins(mAct.getDP(10), 0, mAct.getDP(10), mAct.getDP(10));
            headerSegment.setLayoutParams(sParams);
            headerSegment.setPadding(0, 0, 0, mAct.getDP(10));
            // Rounded background with the bottom corners rounded, per the drawable's name.
            headerSegment.setBackground(mAct.getResources().getDrawable(R.drawable.rounded_almostwhite_bottom));

            // buttonHex tints the segment; the empty string uses the app colour instead. A null
            // buttonHex would throw on equals.
            if (!submenu.getButtonHex().equals(""))
                headerSegment.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(submenu.getButtonHex())));
            else
                mAct.updateBGToAppColor(headerSegment);

            layout.addView(headerSegment);
        }

        // Submenu type "0" renders a vertical list of bars. Every other type falls to default and
        // renders a grid of circles, three per row.
        switch (submenu.getType()) {
            default: {
                // The body is attached to layout before rows are filled, so rows added later
                // appear under the header parts.
                LinearLayout segmentBody = new LinearLayout(mAct);
                LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                segmentBody.setLayoutParams(bParams);
                segmentBody.setOrientation(LinearLayout.VERTICAL);
                layout.addView(segmentBody);

                // itemCount counts the circles in the current row. Rows have weightSum 3, so each
                // circle of weight 1 takes a third of the width.
                int itemCount = 0;
                LinearLayout currentRow = new LinearLayout(mAct);
                LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                currentRow.setLayoutParams(rParams);
                currentRow.setGravity(Gravity.CENTER);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                final LinearLayout firstRow = currentRow;
                // After the first layout pass the row height is fixed: a third of the container's
                // measured height if that is at least 100 dp, otherwise 100 dp. With 100 dp = 300
                // px, a 900 px container gives 900 / 3 = 300 ≥ 300, so rows are 300 px. A 600 px
                // container gives 200 < 300, so rows fall back to 300 px.
                currentRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first, so the height change below, which causes another layout
                        // pass, does not run this listener again.
                        firstRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        if((layout.getMeasuredHeight() / 3) >= mAct.getDP(100)) {
                            LinearLayout.LayoutParams rParams = (LinearLayout.LayoutParams) firstRow.getLayoutParams();
                            rParams.height = (layout.getMeasuredHeight()) / 3;
                            firstRow.setLayoutParams(rParams);
                            for (int i = 0; i < firstRow.getChildCount(); i++) {
                                View item = (View) firstRow.getChildAt(i);

                                if (item instanceof CircleView) {
                                    // Each circle leaves room for its label. Its side is the row
                                    // height minus 1.2 × the label's measured height, capped at a
                                    // third of the container width. For row 300 px, label 50 px,
                                    // width 1080 px: min(300 − 60, 360) = 240 px.
                                    int textHeight = (int) (item.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);

                                    ViewGroup.LayoutParams cParams = item.findViewById(R.id.circle_constraint).getLayoutParams();
                                    int childDimen = Math.min(rParams.height - textHeight, (layout.getMeasuredWidth() / 3));
                                    cParams.width = childDimen;
                                    cParams.height = childDimen;
                                }
                            }
                        } else {
                            // Short containers get a fixed 100 dp row with the same circle sizing.
                            LinearLayout.LayoutParams rParams = (LinearLayout.LayoutParams) firstRow.getLayoutParams();
                            rParams.height = mAct.getDP(100);
                            firstRow.setLayoutParams(rParams);
                            for (int i = 0; i < firstRow.getChildCount(); i++) {
                                View item = (View) firstRow.getChildAt(i);

                                if (item instanceof CircleView) {
                                    int textHeight = (int) (item.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);

                                    ViewGroup.LayoutParams cParams = item.findViewById(R.id.circle_constraint).getLayoutParams();
                                    int childDimen = Math.min(rParams.height - textHeight, (layout.getMeasuredWidth() / 3));
                                    cParams.width = childDimen;
                                    cParams.height = childDimen;
                                }
                            }
                        }
                    }
                });
                // Three equal slots per row, even when the last row holds fewer circles.
                currentRow.setWeightSum(3);

                // Each item id is looked up in the manifest's features. The id must exist, because
                // the feature is read right away without a null check.
                for (String item : submenu.getItems()) {
                    FeatureObject feature = manifest.getFeatures().get(item);

                    itemCount++;
                    // The fourth item closes the current row: the row is added to the body, a new
                    // row starts and the counter restarts at 1. For example, 7 items give rows of
                    // 3, 3 and 1.
                    if (itemCount > 3) {
                        segmentBody.addView(currentRow);

                        itemCount = 1;
                        currentRow = new LinearLayout(mAct);
                        rParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        currentRow.setLayoutParams(rParams);
                        currentRow.setOrientation(LinearLayout.HORIZONTAL);
                        currentRow.setWeightSum(3);
                        currentRow.setGravity(Gravity.CENTER);
                        final LinearLayout newRow = currentRow;
                        // New rows get the same sizing listener. Unlike the first row's listener,
                        // this one is removed only in the tall-container branch, so with a short
                        // container it runs again on later layout passes.
                        currentRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if((layout.getMeasuredHeight() / 3) >= mAct.getDP(100)) {
                                    newRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    LinearLayout.LayoutParams rParams = (LinearLayout.LayoutParams) newRow.getLayoutParams();
                                    rParams.height = (layout.getMeasuredHeight()) / 3;
                                    newRow.setLayoutParams(rParams);
                                    for (int i = 0; i < newRow.getChildCount(); i++) {
                                        View item = (View) newRow.getChildAt(i);

                                        if (item instanceof CircleView) {
                                            int textHeight = (int) (item.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);

                                            ViewGroup.LayoutParams cParams = item.findViewById(R.id.circle_constraint).getLayoutParams();
                                            int childDimen = Math.min(rParams.height - textHeight, (layout.getMeasuredWidth() / 3));
                                            cParams.width = childDimen;
                                            cParams.height = childDimen;
                                        }
                                    }
                                } else {
                                    LinearLayout.LayoutParams rParams = (LinearLayout.LayoutParams) newRow.getLayoutParams();
                                    rParams.height = mAct.getDP(100);
                                    newRow.setLayoutParams(rParams);
                                    for (int i = 0; i < newRow.getChildCount(); i++) {
                                        View item = (View) newRow.getChildAt(i);

                                        if (item instanceof CircleView) {
                                            int textHeight = (int) (item.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);

                                            ViewGroup.LayoutParams cParams = item.findViewById(R.id.circle_constraint).getLayoutParams();
                                            int childDimen = Math.min(rParams.height - textHeight, (layout.getMeasuredWidth() / 3));
                                            cParams.width = childDimen;
                                            cParams.height = childDimen;
                                        }
                                    }
                                }
                            }
                        });
                    }

                    if (itemCount <= 3) {
                        CircleView c;
                        // An empty image name makes the circle load feature.getImageURL();
                        // otherwise it uses the bundled icon from ManifestResourceRunner. The
                        // label colour is the feature's textHex, or the submenu's when that is
                        // empty. The final flag is true only for submenu type "1".
                        if (mAct.isNullOrEmpty(feature.getImage())) {
                            c = new CircleView(mAct, feature.getTitle(), submenu.getTextHex(), mAct.isNullOrEmpty(feature.getTextHex()) ? submenu.getTextHex() : feature.getTextHex(), feature.getImageURL(), new Delegate() {
                                @Override
                                public void execute() {
                                    // Unless opened from the drawer, the dialog holding the
                                    // submenu is dismissed before the feature runs, and whatever
                                    // dialog OCVDialog then reports as current is passed along.
                                    if (!fromDrawer)
                                        OCVDialog.dismiss();

                                    // getInstance re-registers the runner on mAct before
                                    // dispatching.
                                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                }
                            }, submenu.getType().equals("1"));
                        } else {
                            c = new CircleView(mAct, feature.getTitle(), submenu.getTextHex(), mAct.isNullOrEmpty(feature.getTextHex()) ? submenu.getTextHex() : feature.getTextHex(), ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()), new Delegate() {
                                @Override
                                public void execute() {
                                    if (!fromDrawer)
                                        OCVDialog.dismiss();

                                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                }
                            }, submenu.getType().equals("1"));
                        }

                        // Width 0 with weight 1 gives each circle an equal third of the row.
                        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                        c.setLayoutParams(cParams);
                        currentRow.addView(c);
                    }
                }
                // The last row, possibly only partly filled, is added after the loop. With no
                // items, one empty row is added.
                segmentBody.addView(currentRow);
                break;
            }
            case "0": {
                // List body: one bar per item, stacked vertically, optionally followed by
                // dividers.
                LinearLayout segmentBody = new LinearLayout(mAct);
                LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                segmentBody.setLayoutParams(bParams);
                segmentBody.setOrientation(LinearLayout.VERTICAL);
                layout.addView(segmentBody);

                for (String item : submenu.getItems()) {
                    FeatureObject feature = manifest.getFeatures().get(item);

                    ListBar r;
                    // A bar uses an image address if present, then a bundled icon name, then text
                    // only. Its second-to-last flag is !fullScreen.
                    if (!mAct.isNullOrEmpty(feature.getImageURL())) {
                        r = new ListBar(mAct, feature.getTitle(), feature.getImageURL(), submenu.getTextHex(), submenu.getTextHex(), new Delegate() {
                            @Override
                            public void execute() {
                                // From a dialog, the dialog is dismissed and the stack popped, so
                                // OCVDialog.currentDialog points to the dialog below before
                                // runFeature reads it. From the drawer, the drawer is toggled
                                // instead.
                                if (!fromDrawer){
                                    OCVDialog.dismiss();
                                    updateDialogStack();
                                } else
                                    mAct.drawerCoordinator.toggleDrawer();

                                ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                            }
                        }, !fullScreen, hasSeparator, submenu.getButtonHex());
                    } else if (!mAct.isNullOrEmpty(feature.getImage())) {
                        if (fullScreen) {
                            r = new ListBar(mAct, feature.getTitle(), ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()), submenu.getTextHex(), submenu.getTextHex(), new Delegate() {
                                @Override
                                public void execute() {
                                    if (!fromDrawer) {
                                        OCVDialog.dismiss();
                                        updateDialogStack();
                                    } else
                                        mAct.drawerCoordinator.toggleDrawer();

                                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                }
                            }, !fullScreen, hasSeparator, submenu.getButtonHex());
                        } else {
                            r = new ListBar(mAct, feature.getTitle(), ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()), submenu.getTextHex(), submenu.getTextHex(), new Delegate() {
                                @Override
                                public void execute() {
                                    if (!fromDrawer){
                                        OCVDialog.dismiss();
                                        updateDialogStack();
                                    } else
                                        mAct.drawerCoordinator.toggleDrawer();

                                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                }
                            }, !fullScreen, hasSeparator, submenu.getButtonHex());
                        }
                    } else {
                        r = new ListBar(mAct, feature.getTitle(), submenu.getTextHex(), submenu.getTextHex(), new Delegate() {
                            @Override
                            public void execute() {
                                if (!fromDrawer){
                                    OCVDialog.dismiss();
                                    updateDialogStack();
                                } else
                                    mAct.drawerCoordinator.toggleDrawer();

                                ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                            }
                        }, !fullScreen, hasSeparator, submenu.getButtonHex());
                    }

                    // buttonHex tints each bar; the empty string uses the app colour instead.
                    if (!submenu.getButtonHex().equals(""))
                        r.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(submenu.getButtonHex())));
                    else
                        mAct.updateBGToAppColor(r);

                    segmentBody.addView(r);

                    // When hasSeparator is false, a 2 dp divider follows each bar. Its colour is
                    // the submenu's separator colour, else the manifest's type-0 separator colour,
                    // else the manifest's primary colour.
                    if (!hasSeparator) {
                        View newView = new View(mAct);
                        ViewGroup.LayoutParams vParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(2));
                        newView.setLayoutParams(vParams);
                        if (!mAct.isNullOrEmpty(submenu.getSeparatorHex())) {
                            newView.setBackgroundColor(Color.parseColor(submenu.getSeparatorHex()));
                        } else if (!mAct.isNullOrEmpty(manifest != null ? manifest.getType0SeparatorHex() : null)) {
                            newView.setBackgroundColor(Color.parseColor(manifest != null ? manifest.getType0SeparatorHex() : null));
                        } else {
                            newView.setBackgroundColor(Color.parseColor(manifest != null ? manifest.getPrimaryHex() : null));
                        }
                        segmentBody.addView(newView);
                    }
                }

                // In full-screen mode, each child that contains a list_item_text view gets centred
                // text. Dividers have no such view and are skipped.
                if (fullScreen) {
                    for (int i = 0; i < segmentBody.getChildCount(); i++) {
                        View item = segmentBody.getChildAt(i);

                        if (item.findViewById(R.id.list_item_text) != null) {
                            item.findViewById(R.id.list_item_text).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    }
                }
                break;
            }
        }

        // The footer gets RelativeLayout params aligned to the parent bottom. When layout is a
        // different ViewGroup, such as the LinearLayout from presentSubmenu, Android converts
        // these params on addView and the rule has no effect. The image is centred without
        // scaling.
        if (!mAct.isNullOrEmpty(submenu.getFooter())) {
            ImageView footer = new ImageView(mAct);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footer.setLayoutParams(lp);

            ((RelativeLayout.LayoutParams) footer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            footer.setScaleType(ImageView.ScaleType.CENTER);

            footer.setId(View.generateViewId());

            Glide.with(mAct).load(submenu.getFooter()).into(footer);
            layout.addView(footer);
        }
    }

    /**
     * Bottom-sheet variant of presentSubmenu.
     */
    void presentBottomSubmenu(Manifest manifest, FeatureObject feature) {
        presentSubmenu(manifest, feature, "bottom");
    }

    /**
     * Plain dialog variant of presentSubmenu.
     */
    void presentSubmenu(Manifest manifest, FeatureObject feature) {
        presentSubmenu(manifest, feature, "normal");
    }

    /**
     * Builds the dialog for the submenu stored under the feature url. The content is a
     * RelativeLayout holding a background ImageView and a ScrollView, whose vertical LinearLayout
     * buildSubmenu fills. The manifest and its submenu entry must be present, because the
     * submenu's fields are read without a null check.
     */
    void presentSubmenu(Manifest manifest, FeatureObject feature, String type) {
        Submenu submenu = null;
        if (manifest != null) {
            submenu = manifest.getSubmenus().get(feature.getUrl());
        }

        // Wraps its content height, so the dialog is only as tall as the menu.
        RelativeLayout currentView = new RelativeLayout(mAct);
        currentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView bg = new ImageView(mAct);
        bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The background view is added before the scroll view, so it is drawn beneath it.
        currentView.addView(bg);

        if (!mAct.isNullOrEmpty(submenu.getBackgroundHex()))
            currentView.setBackgroundColor(Color.parseColor(submenu.getBackgroundHex()));

        if (!mAct.isNullOrEmpty(submenu.getBackgroundImageLink()))
            Glide.with(mAct).load(submenu.getBackgroundImageLink()).into(bg);

        // Image alpha is a decimal fraction; for example, "0.4" gives (int)(0.4 × 255) = 102. A
        // value that does not parse is logged, and the image stays fully opaque.
        if (!mAct.isNullOrEmpty(submenu.getBackgroundImageAlpha())) {
            try {
                Double alpha = Double.parseDouble(submenu.getBackgroundImageAlpha());
                bg.setImageAlpha((int) (alpha * 255));
            } catch (Exception e) {
                OCVLog.e("OCV - Error", "Submenu background alpha is not a valid float");
            }
        }

        ScrollView currentSV = new ScrollView(mAct);
        // In full screen the scroll view fills its parent and fades 20 dp at its edges; otherwise
        // it wraps its content.
        if (type.equals("fullScreen")) {
            currentSV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            currentSV.setVerticalFadingEdgeEnabled(true);
            currentSV.setFadingEdgeLength(mAct.getDP(20));
        } else {
            currentSV.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        // The generated id lets the background align its bottom to the scroll view.
        currentSV.setId(View.generateViewId());
        // The background fills its parent and is then pinned to the top and to the scroll view's
        // bottom, so the image covers exactly the menu area.
        bg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        currentView.addView(currentSV);

        ((RelativeLayout.LayoutParams) bg.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((RelativeLayout.LayoutParams) bg.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, currentSV.getId());
        LinearLayout newLayout = new LinearLayout(mAct);
        newLayout.setOrientation(LinearLayout.VERTICAL);
        newLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        currentSV.addView(newLayout);

        // "fullScreen" and "bottom" both open a bottom dialog, and only "fullScreen" sets the
        // full-screen flag for buildSubmenu. The header icon is passed only when the feature has
        // subtypes. Any other type opens a regular dialog. Submenus built here always count as not
        // from the drawer, so an item tap closes the dialog.
        Boolean isFullScreen = type.equals("fullScreen");
        if (type.equals("fullScreen") || type.equals("bottom")) {
            buildSubmenu(newLayout, manifest, submenu, false, isFullScreen);
            if (!feature.getSubtypes().isEmpty())
                OCVDialog.createBottomDialog(mAct, feature.getTitle(), currentView, ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()));
            else
                OCVDialog.createBottomDialog(mAct, feature.getTitle(), currentView);
        } else {
            buildSubmenu(newLayout, manifest, submenu, false);
            OCVDialog.createDialog(mAct, feature.getTitle(), currentView);
        }
    }

    /**
     * Opens a SettingsFragment with empty arguments, so unlike the settings case in
     * getFragmentFromFeature it gets no title, county or vertical.
     */
    private void openSettings(Manifest manifest) {
        mAct.fragmentCoordinator.newFragment(SettingsFragment.newInstance(mAct, new OCVArgs()));
    }

    /**
     * Shows a feature popup with an optional description, call, email and website actions, and
     * buttons for related features. Each contact field is hidden when it is the empty string, and
     * the fields must be non-null for equals. The dialog is created last, so runFeature can attach
     * its dismiss listener to OCVDialog.currentDialog afterwards.
     */
    void handlePopup(Popup popup) {
        ScrollView layout = (ScrollView)LayoutInflater.from(mAct).inflate(R.layout.feature_dialog, null, false);

        TextView desc = layout.findViewById(R.id.feature_dialog_description);
        if (!popup.getPopupDesc().equals(""))
            desc.setText(popup.getPopupDesc());
        else
            desc.setVisibility(View.GONE);

        // The call, email and website buttons follow one pattern: the label shows the value, and a
        // tap runs a SocialMediaDelegate with the kind string, an event label and that value.
        Button call = layout.findViewById(R.id.feature_dialog_call);
        if (!popup.getPopupCall().equals("")) {
            call.setText("Call: " + popup.getPopupCall());
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SocialMediaDelegate(mAct, "phone", "Feature Dialog Call", popup.getPopupCall()).execute();
                }
            });
        } else
            call.setVisibility(View.GONE);

        Button email = layout.findViewById(R.id.feature_dialog_email);
        if (!popup.getPopupEmail().equals("")) {
            email.setText("Email: " + popup.getPopupEmail());
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SocialMediaDelegate(mAct, "email", "Feature Dialog Email", popup.getPopupEmail()).execute();
                }
            });
        } else
            email.setVisibility(View.GONE);

        Button website = layout.findViewById(R.id.feature_dialog_website);
        if (!popup.getPopupWebsite().equals("")) {
            website.setText("Website: " + popup.getPopupWebsite());
            website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SocialMediaDelegate(mAct, "website", "Feature Dialog Website", popup.getPopupWebsite()).execute();
                }
            });
        } else
            website.setVisibility(View.GONE);

        // Related features are resolved against the activity's own manifest, which needs mAct to
        // be a ManifestActivity; otherwise the cast fails.
        Manifest manifest = ((ManifestActivity) mAct).getManifest();
        LinearLayout layout2 = layout.findViewById(R.id.linearRoot);
        // The whole item list is skipped when it is null or empty, or when its first entry is the
        // empty string. Ids missing from the manifest's features are skipped one by one.
        if (popup.getItems() != null && !popup.getItems().isEmpty() && !popup.getItems().get(0).equals("")) {
            for (String s : popup.getItems()) {
                if (manifest.getFeatures().get(s) == null) {
                    continue;
                }
                Button b = (Button) LayoutInflater.from(mAct).inflate(R.layout.popup_item_button, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margins are 10 raw pixels, not dp.
                params.setMargins(10, 10, 10, 10);
                b.setLayoutParams(params);
                b.setText(manifest.getFeatures().get(s).getTitle());
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed before the related feature runs. Dispatch goes
                        // through the coordinator's actionRunner, which getInstance sets to this
                        // runner.
                        OCVDialog.dismiss();
                        mAct.fragmentCoordinator.actionRunner.runFeature(manifest, manifest.getFeatures().get(s), OCVDialog.currentDialog);
                    }
                });
                layout2.addView(b);
            }
        }

        // Opens the popup titled with its popup title. This makes the popup the dialog that
        // callers in runFeature attach their dismiss listener to.
        OCVDialog.createDialog(mAct, popup.getPopupTitle(), layout);
    }

    /**
     * Registers an extension under its key; a later extension with the same key replaces the
     * earlier one. runFeature compares these keys with feature types.
     */
    public void addExtension(Extension extension) { extensions.put(extension.getKey(), extension); }

    /**
     * Interface entry that takes the manifest as a Serializable. A non-null value must be a
     * Manifest, or the cast throws ClassCastException. A null value is forwarded as a null
     * manifest, which hasValidPopup treats as no popup.
     */
    @Override
    public void runFeature(Serializable o, FeatureObject feature, Dialog dialog) {
        if (o != null) {
            runFeature((Manifest) o , feature, dialog);
        } else {
            runFeature(null, feature, dialog);
        }
    }
}
