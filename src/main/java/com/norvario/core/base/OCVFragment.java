/*
 * Base fragment for screens built from the manifest. It reads toolbar, popup, ads and analytics
 * settings from the arguments bundle, inflates the subclass layout, and keeps the host activity's
 * toolbar and analytics in step with the fragment lifecycle. setCoordinatorAct must run before
 * onCreateView, since it stores the activity and asks the subclass for its layout ID.
 * onViewInflated then lets the subclass bind its views. When ads are on, the subclass layout is
 * nested inside an ad frame whose flipper is filled once the feed downloads. A popup dialog may
 * open from onCreate, and show-once popups are remembered in the activity's transaction cache.
 */
package com.norvario.core.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.push_2.PushFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.Ad;
import com.norvario.core.models.AdsFeed;
import com.norvario.core.models.Feature;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.Popup;
import com.norvario.core.parsers.AdController;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.SocialMediaDelegate;
import com.norvario.core.utility.AnalyticsManager;
import com.norvario.core.utility.OCVArgs;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Vector;

public abstract class OCVFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set from the "ads" argument in onCreateView; setupAds does nothing while this is false.
     */
    protected boolean showAds = false;
    /**
     * Holds the state bundle given to onCreateView; it is stored just before onViewInflated runs,
     * so subclasses can read it there.
     */
    protected Bundle savedInstanceState;
    /**
     * Set from the downloaded ad feed's extend flag when the feed arrives.
     */
    public boolean extend = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A "toolbar" argument overrides the inherited usesToolbar value; the cast assumes the
        // value is a Boolean.
        if (arguments != null && arguments.containsKey("toolbar")) {
            usesToolbar = (boolean) arguments.get("toolbar");
        }
        if (arguments != null && arguments.containsKey("popup")) {
            popup = (Popup) arguments.get("popup");
        }
        // The show-once key is the popup title followed by the title and analyticsID arguments
        // when present. For example, popup "News" with title "Local" gives "NewsLocal", so one
        // popup used by two features is tracked separately.
        if (popup != null) {
            String popTitle = popup.getPopupTitle();
            if (!isArgumentNull("title")) {
                popTitle = popTitle.concat((String) arguments.get("title"));
            }
            if (!isArgumentNull("analyticsID")) {
                popTitle = popTitle.concat((String) arguments.get("analyticsID"));
            }
            // Keys of popups already shown live in the activity cache under popup/showOnce; a
            // missing list is treated as empty.
            Vector<String> pops = (Vector<String>) mAct.transactionCoordinator.load("popup", "showOnce");
            if (pops == null) {
                pops = new Vector<>();
            }
            if (popup != null) {
                // Shows the popup when it is not show-once or when its key is not yet recorded,
                // and saves the key back to the cache before building the dialog.
                if (!popup.getPopupShowOnce() || !pops.contains(popTitle)) {
                    pops.add(popTitle);
                    mAct.transactionCoordinator.cache("popup", "showOnce", pops);
                    handlePopup();
                }
            }
        }
        // Keeps the options menu off; onCreateOptionsMenu also clears any menu it receives.
        setHasOptionsMenu(false);
    }


    /**
     * Builds the popup dialog body and hands it to OCVDialog. Each contact field (call, email,
     * website) gets a button only when its text is non-empty, and then one button is added per
     * listed feature. popup must be set, since every getter is called on it.
     */
    void handlePopup() {
        LayoutInflater layoutInflater = LayoutInflater.from(mAct);
        ScrollView body = (ScrollView) layoutInflater.inflate(R.layout.feature_dialog, null, false);
        TextView description = body.findViewById(R.id.feature_dialog_description);
        // An empty description hides the text view instead of leaving a blank gap.
        if (!popup.getPopupDesc().equals("")) {
            description.setText(popup.getPopupDesc());
        } else {
            description.setVisibility(View.GONE);
        }
        Button call = body.findViewById(R.id.feature_dialog_call);
        if (!popup.getPopupCall().equals("")) {
            call.setText("Call: " + popup.getPopupCall());
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dialing is delegated to SocialMediaDelegate with the "phone" type, passing
                    // the label along with the number.
                    new SocialMediaDelegate(mAct, "phone", "Feature Dialog Call", popup.getPopupCall()).execute();
                }
            });
        } else {
            call.setVisibility(View.GONE);
        }
        Button email = body.findViewById(R.id.feature_dialog_email);
        if (!popup.getPopupEmail().equals("")) {
            email.setText("Email: " + popup.getPopupEmail());
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SocialMediaDelegate(mAct, "email", "Feature Dialog Email", popup.getPopupEmail()).execute();
                }
            });
        } else {
            email.setVisibility(View.GONE);
        }

        Button website = body.findViewById(R.id.feature_dialog_website);
        if (!popup.getPopupWebsite().equals("")) {
            website.setText("Website: " + popup.getPopupWebsite());
            website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SocialMediaDelegate(mAct, "website", "Feature Dialog Website", popup.getPopupWebsite()).execute();
                }
            });
        } else {
            website.setVisibility(View.GONE);
        }

        // The cast requires the host to be a ManifestActivity; features are resolved by key from
        // its manifest.
        final Manifest manifest = ((ManifestActivity) mAct).getManifest();
        LinearLayout root = body.findViewById(R.id.linearRoot);
        if (popup.getItems() != null && !popup.getItems().isEmpty()) {
            // Each item is a feature key looked up in the manifest; a key missing from the
            // manifest gets no button.
            for (final String feature : popup.getItems()) {
                if (manifest.getFeatures().get(feature) == null) {
                    continue;
                }
                // Inflated with no parent, so the layout params are set here: full width, content
                // height, and a 10-pixel margin on each side.
                Button button = (Button) LayoutInflater.from(mAct).inflate(R.layout.popup_item_button, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 10, 10, 10);
                button.setLayoutParams(params);

                button.setText(manifest.getFeatures().get(feature).getTitle());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Runs the feature with the dialog that is open now, then dismisses that
                        // dialog.
                        mAct.fragmentCoordinator.actionRunner.runFeature(manifest, manifest.getFeatures().get(feature), OCVDialog.currentDialog);
                        OCVDialog.dismiss();
                    }
                });
                root.addView(button);
            }
        }

        // The dialog title is the plain popup title, not the show-once key built in onCreate.
        OCVDialog.createDialog(mAct, popup.getPopupTitle(), body);
    }

    /**
     * Downloads the ad feed named by the "adFeed" argument and, when it arrives, fills the ad
     * flipper. Nothing happens unless showAds is true and the argument is a String. findViewById
     * needs the ad_root layout, so this must run after view has been inflated.
     */
    protected void setupAds() {
        if (arguments.get("adFeed") != null && arguments.get("adFeed") instanceof String && showAds) {
            AdController ads = new AdController(mAct);
            String adFeed = (String) arguments.get("adFeed");
            ReturnDelegate<AdsFeed> feed = new ReturnDelegate<AdsFeed>() {
                @Override
                public void receive(AdsFeed adsFeed) {
                    OCVFragment.this.extend = adsFeed.getExtend();
                    findViewById(R.id.ad_card).setVisibility(View.VISIBLE);
                    ViewFlipper flipper = (ViewFlipper) findViewById(R.id.ad_flipper);
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) findViewById(R.id.ad_card).getLayoutParams();
                    // The card height follows the display width times the feed ratio. For example,
                    // a 1080-pixel-wide screen with ratio 0.25 gives a card 270 pixels tall.
                    int width = mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth();
                    params.height = (int) (width * adsFeed.getRatio());
                    findViewById(R.id.ad_card).setLayoutParams(params);
                    // The feed delay is in seconds and the flipper takes milliseconds, so a delay
                    // of 5 gives 5000.
                    flipper.setFlipInterval(adsFeed.getDelay().intValue() * 1000);
                    flipper.setInAnimation(mAct.animationCoordinator.getAnimation(R.anim.enter_left));
                    flipper.setOutAnimation(mAct.animationCoordinator.getAnimation(R.anim.leave_right));
                    flipper.setAutoStart(true);
                    // Adds one full-size, center-cropped ImageView per ad; Glide loads each image
                    // asynchronously.
                    for (final Ad ad : adsFeed.getAds()) {
                        ImageView view = new ImageView(mAct);
                        view.setId(View.generateViewId());
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        Glide.with(mAct).load(ad.getAdImageURL()).into(view);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Copies the ad's Feature field by field into a FeatureObject, the
                                // type runFeature takes. rememberPin becomes true only for the
                                // exact string "true".
                                Feature featureItem = ad.getFeatureItem();
                                FeatureObject feature = new FeatureObject();
                                feature.setAnalyticsName(featureItem.getAnalyticsId());
                                feature.setAndroidURL(featureItem.getAndroidURL());
                                feature.setImage(featureItem.getImage());
                                feature.setImageURL(featureItem.getImageURL());
                                feature.setPinID(featureItem.getPin());
                                feature.setRememberPin(featureItem.getRememberPin() != null && featureItem.getRememberPin().equals("true"));
                                feature.setSubtypes(new ArrayList<String>(featureItem.getSubtypes()));
                                feature.setType(featureItem.getType());
                                feature.setTitle(featureItem.getTitle());
                                feature.setUrl(featureItem.getUrl());
                                feature.setFormAutofillFieldID(featureItem.getFormAutofillFieldID());
                                feature.setAdFeed(featureItem.getAdFeed());
                                // Runs with no manifest and no dialog, unlike the popup buttons.
                                mAct.fragmentCoordinator.actionRunner.runFeature(null, feature, null);
                            }
                        });

                        flipper.addView(view);
                    }
                    flipper.startFlipping();
                }

                @Override
                public void error(String error) {
                    // Download or parse failures are only logged; the ad card and flipper are then
                    // left untouched.
                    OCVLog.d("OCV - Parse Error", error);
                }
            };
            ads.download(adFeed, feed);
        }
    }

    /**
     * Inflates the layout only while view is null and returns the stored view afterwards, so
     * onViewInflated runs once per instance. Any exception during inflation or in onViewInflated
     * is logged and replaced by an empty View, so the fragment still returns a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // validate runs first so that mAct is set before updateToolbar and the coordinator calls
        // use it.
        validate();
        updateToolbar();
        if (arguments != null && arguments.get("ads") != null) {
            showAds = (boolean) arguments.get("ads");
        }
        // Hands this fragment's child manager to the coordinator so nested fragments are placed
        // through it.
        mAct.fragmentCoordinator.setChildFragmentManager(getChildFragmentManager());
        try {
            if (view == null) {
                if (showAds) {
                    // With ads, ad_root becomes the root, and the subclass layout goes inside its
                    // frag_container.
                    view = inflater.inflate(R.layout.ad_root, null);
                    setupAds();
                    ((FrameLayout) findViewById(R.id.frag_container)).addView(inflater.inflate(layoutID, null));
                } else {
                    view = inflater.inflate(layoutID, null);
                }
                this.savedInstanceState = savedInstanceState;
                onViewInflated();
                OCVLog.i("OCV - Information", "[" + this.getClass().getSimpleName() + " opened]");
            }
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("OCV - Critical Error", e.getMessage());
            e.printStackTrace();
            view = new View(mAct);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detach the retained view from its old container so it can be reused.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                // Clears the whole former container, not only this fragment's view.
                parent.removeAllViews();
            }
        }
    }

    /**
     * Lets subclasses stop the activity's loading indicator once their content is ready.
     */
    protected void finishLoading() {
        mAct.stopLoading();
    }

    //Override this
    public abstract void setLayoutID();

    /**
     * Called once after the layout is inflated and stored in view; subclasses bind their widgets
     * here.
     */
    public abstract void onViewInflated();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Empties whatever the menu already holds, so this fragment shows no menu items.
        if (menu != null) {
            menu.clear();
        }
    }


    /**
     * Falls back to the attached activity when mAct was never set; the cast requires a
     * ManifestActivity.
     */
    public void validate() {
        if (mAct == null) {
            mAct = (ManifestActivity) getActivity();
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        // Refreshes the toolbar as a side effect each time visibility is queried.
        updateToolbar();
        return super.getUserVisibleHint();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        updateToolbar();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the fragment becomes visible, it re-reads the toolbar argument and refreshes
        // the toolbar, so the toolbar matches the fragment now in view.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (arguments != null && arguments.containsKey("toolbar")) {
                usesToolbar = (boolean) arguments.get("toolbar");
            }
            updateToolbar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        validate();
        if (arguments != null && arguments.containsKey("toolbar")) {
            usesToolbar = (boolean) arguments.get("toolbar");
        }
        updateToolbar();
        // Analytics runs only for fragments with a non-empty analyticsId, and the ID is
        // URL-encoded before it is sent.
        if (StringUtil.isNullOrEmpty(analyticsId)) {
            return;
        }
        try {
            AnalyticsManager.onResume(mAct);
            AnalyticsManager.openFeature(mAct, URLEncoder.encode(analyticsId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows or hides the activity's toolbar_root. With a toolbar, the single-feature toolbar is
     * used when the manifest names a feature to open and the fragment stack holds fewer than two
     * entries; otherwise the header and subheader are shown.
     */
    private void updateToolbar() {
        if (usesToolbar) {
            // The local variable shadows the field with a ManifestActivity cast, which is needed
            // for getManifest and setSingleFeatureToolbar.
            ManifestActivity mAct = (ManifestActivity) this.mAct;
            if (!this.mAct.isNullOrEmpty(mAct.getManifest().getFeatureToOpen()) &&
                    this.mAct.fragmentCoordinator.getFragStack().size() < 2) {
                mAct.setSingleFeatureToolbar(header);
            } else {
                this.mAct.setToolbar(this.header, this.subheader, null);
            }
            this.mAct.findViewById(R.id.toolbar_root).setVisibility(View.VISIBLE);
        } else {
            this.mAct.findViewById(R.id.toolbar_root).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        validate();
        // Mirrors onResume: analytics is paused only when an analyticsId is set, and failures are
        // printed, not thrown.
        if (StringUtil.isNullOrEmpty(analyticsId)) {
            return;
        }
        try {
            AnalyticsManager.onPause(mAct);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        validate();
        // The close is logged for every fragment; the analytics feature is then paused and closed,
        // in that order, only when an ID is set.
        OCVLog.i("OCV - Information", "[" + this.getClass().getSimpleName() + " closed]");
        if (StringUtil.isNullOrEmpty(analyticsId)) {
            return;
        }
        try {
            AnalyticsManager.pauseFeature(mAct, URLEncoder.encode(analyticsId));
            AnalyticsManager.closeFeature(mAct, URLEncoder.encode(analyticsId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when the key is absent or maps to null; arguments itself must not be null.
     */
    protected boolean isArgumentNull(String argumentName) {
        return !arguments.containsKey(argumentName) || arguments.get(argumentName) == null;
    }

    @Override
    public void setCoordinatorAct(CoordinatorActivity mAct) {
        // Stores the activity, asks the subclass for its layout ID only while no view exists, and
        // registers this fragment for extra lifecycle callbacks. A false return from registration
        // is only logged.
        this.mAct = mAct;
        if (view == null) {
            setLayoutID();
        }
        if (!this.mAct.addExtraLifecycleDelegate(this)) {
            Log.d("OCV - Warning", "Extra Lifecycle Delegate already added!");
        }
    }

    //Factory
    public static BaseFragment newInstance(CoordinatorActivity coordinatorActivity, OCVArgs args) {
        // Always builds a PushFragment, wires it to the activity and stores args under the "args"
        // key before returning it.
        BaseFragment fragment = new PushFragment();
        fragment.setCoordinatorAct(coordinatorActivity);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }
}
