/*
 * Shows the main manifest menu screen, optionally wrapped in an ad container, lays it out through
 * the shared ManifestBuilder, and may show a launch popup. onCreateView inflates the view once and
 * keeps it in view. onResume may switch the builder's current manifest by key, decides whether a
 * rebuild is needed, calls build and then launchPopup. Either build path reports completion
 * through a Delegate that runs afterBuild, which releases the activity's loading state. The
 * builder's currentManifest is shared with every caller of ManifestBuilder.getInstance(), and
 * onStop resets it to appManifest.
 */
package com.norvario.core.manifest;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.core.manifest.models.LaunchPopupObject;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;

public class ManifestFragment extends OCVFragment {
    @Override
    public void onClick(View v) {}

    @Override
    public void onViewInflated() {

    }

    /**
     * Obtained once per fragment from ManifestBuilder.getInstance(); build, onResume, onStop and
     * launchPopup all read or change its currentManifest, appManifest and popup flags, so changes
     * here are visible to any other fragment using the same instance.
     */
    protected ManifestBuilder builder = ManifestBuilder.getInstance();

    /**
     * With usesToolbar false, onCreateView skips setToolbar and the toolbar term in onResume's
     * rebuild check never triggers on its own.
     */
    public ManifestFragment(){
        super();
        usesToolbar = false;
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.main_menu;
    }


    /**
     * The args travel in the Bundle under the key "args"; the coordinator activity is set directly
     * on the fragment, not through the bundle.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment frag = new ManifestFragment();
        frag.setCoordinatorAct(act);

        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);

        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        validate();

        mAct.permissionCoordinator.requestPermissions(PermissionCoordinator.WRITE_STORAGE);
        mAct.permissionCoordinator.requestPermission(PermissionCoordinator.READ_STORAGE);

        // Ads are shown when "ads" is true or when any "adFeed" entry is present;
        // ManifestTabFragment passes an "adFeed" entry when it creates its Home tab.
        showAds = (arguments!=null&&arguments.get("ads")!=null&&(boolean)arguments.get("ads"))
                ||(arguments.get("adFeed")!=null);

        if(usesToolbar) mAct.setToolbar(header, subheader, null);

        mAct.fragmentCoordinator.setChildFragmentManager(getChildFragmentManager());

        try {
            // Inflation happens only while view is null, so a fragment that already has a view
            // returns it unchanged and onViewInflated runs once per inflation, not on every
            // onCreateView.
            if (view == null) {
                if (showAds) {
                    // In the ad branch ad_root becomes the fragment's view and the screen's own
                    // layout is inflated into its frag_container, so the content sits inside the
                    // ad wrapper.
                    view = inflater.inflate(R.layout.ad_root, null);
                    ManifestActionRunner.getInstance(mAct);
                    setupAds();
                    FrameLayout rootAdContainer = (FrameLayout) findViewById(R.id.frag_container);
                    rootAdContainer.addView(inflater.inflate(layoutID, null));
                } else {
                    view = inflater.inflate(layoutID, null);
                }

                // Stored before onViewInflated so overrides can read the saved state there.
                this.savedInstanceState = savedInstanceState;

                onViewInflated();
                OCVLog.i("OCV - Information", "[" + this.getClass().getSimpleName() + " opened]");
            }
        } catch (Exception e) {
            // Any failure during inflation or setup is logged and replaced by a blank View;
            // because that blank view is kept in view, later onCreateView calls return it and do
            // not retry inflation.
            Log.e("OCV - Critical Error", e.getMessage());
            e.printStackTrace();
            view = new View(mAct);
        }

        return view;
    }

    /**
     * Chooses between a full build and a re-layout. With a "feed" argument, or when no app
     * manifest is loaded yet, builder.build gets the "feed" value (or the manifestFeed string
     * resource when that key is absent) and a preview flag that is true when "preview" exists.
     * Otherwise buildAfterParse lays out the already loaded manifest into manifest_root. Example:
     * no "feed" argument and appManifest already set gives buildAfterParse. Both paths end in
     * afterBuild through their delegate.
     */
    public void build() {

        if(arguments.get("feed") != null || builder.appManifest == null) builder.build(this, mAct, (ConstraintLayout) findViewById(R.id.manifest_root), arguments.containsKey("feed") ? (String) arguments.get("feed") : mAct.getString(R.string.manifestFeed), new Delegate() {
            @Override
            public void execute() {
                afterBuild();
            }
        }, arguments.get("preview") != null);
        else builder.buildAfterParse(mAct, (ConstraintLayout) findViewById(R.id.manifest_root), new Delegate() {
            @Override
            public void execute() {
                afterBuild();
            }
        }, usesToolbar);

        // Marked built as soon as the call returns, which can be before the delegate fires; this
        // flag is what lets onResume skip later rebuilds.
        builder.currentManifest.setBuilt(true);

    }

    /**
     * Ends the loading phase: the layout-completed callback first, then unblockLoadingChanges
     * before stopLoading, mirroring the startLoading and blockLoadingChanges pair in
     * ManifestTabFragment.onViewInflated.
     */
    public void afterBuild(){
        mAct.onLayoutCompleted();
        mAct.unblockLoadingChanges();
        mAct.stopLoading();
    }

    @Override
    public void onResume() {
        Log.d("OCV - Information", this.getClass().getSimpleName() + "onResume");

        // A "manifestKey" argument switches builder.currentManifest to that keyed manifest before
        // the rebuild check, so isMinZero and isBuilt below are read from the keyed manifest, not
        // the app manifest.
        boolean rebuild = arguments.get("manifestKey") != null;

        if(rebuild){
            builder.setManifestByKey((String) arguments.get("manifestKey"));
        }

        // Rebuilds when the toolbar is used, when the manifest reports isMinZero, when it has
        // never been built, or when this fragment shows a manifest of its own feed (a preview).
        boolean needsBuild = usesToolbar||builder.currentManifest.isMinZero()||!builder.currentManifest.isBuilt()||arguments.get("feed") != null;

        if(needsBuild){
            build();
        }

        // Runs on every resume; the builder's current and shown flags, plus the cached value, keep
        // it from opening a second dialog.
        launchPopup();

        super.onResume();


    }

    @Override
    public void onStop() {
        // Reverts any manifestKey switch made in onResume so screens shown afterwards read the app
        // manifest again.
        builder.currentManifest = builder.appManifest;
        super.onStop();
    }

    /**
     * Shows the app manifest's launch popup at most once at a time. A popup that is not showOnce
     * is suppressed by the builder's shown flag. A showOnce popup is suppressed by the cached
     * "launchPopupShown" value, which outlives the builder's flag. Example: showOnce true and
     * cached false shows the dialog; after Accept the cache holds true, so it is not shown again.
     */
    public void launchPopup(){

        // Seeds the cached flag with false when it is missing so the Boolean unboxing in the
        // condition below never sees null.
        if(mAct.transactionCoordinator.load("manifest", "launchPopupShown")==null){
            mAct.transactionCoordinator.cache("manifest", "launchPopupShown", false);
        }

        if(builder.appManifest.getLaunchPopupObject()!=null){
            if(!builder.isLaunchPopupCurrent()){
                if((!builder.appManifest.getLaunchPopupObject().isShowOnce()&&!builder.isLaunchPopupShown())||(builder.appManifest.getLaunchPopupObject().isShowOnce()&&!(Boolean)mAct.transactionCoordinator.load("manifest", "launchPopupShown"))){

                    final LaunchPopupObject launchPopupObject = builder.appManifest.getLaunchPopupObject();

                    // Marked current before the dialog is built so another resume while it is open
                    // skips it; the item delegates, the button listeners and Accept each set it
                    // back to false.
                    builder.setLaunchPopupCurrent(true);
                    Dialog dialog = new Dialog(mAct);

                    LayoutInflater inflater = LayoutInflater.from(mAct);

                    View dialogView = inflater.inflate(R.layout.dialog_launch, null, false);

                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    // The title is made visible only when it has text; otherwise the layout's own
                    // visibility for it stays.
                    if(launchPopupObject.getTitle()!=null&&!launchPopupObject.getTitle().equals("")){
                        TextView title = dialog.findViewById(R.id.launch_popup_title);
                        title.setText(launchPopupObject.getTitle());
                        title.setVisibility(View.VISIBLE);
                    }

                    TextView description = dialog.findViewById(R.id.launch_popup_description);

                    if(launchPopupObject.getDescription()!=null&&!launchPopupObject.getDescription().equals("")){
                        description.setText(launchPopupObject.getDescription());
                    }else{
                        description.setVisibility(View.GONE);
                    }

                    TextView accept = dialog.findViewById(R.id.launch_popup_accept);
                    if(launchPopupObject.getAcceptText()!=null&&!launchPopupObject.getAcceptText().equals("")){
                        accept.setText(launchPopupObject.getAcceptText());
                    }else{
                        // Hidden when there is no accept text, though its click listener is still
                        // attached below.
                        accept.setVisibility(View.GONE);
                    }

                    // Fixed array of slots; unused slots stay null and the button loop skips them.
                    DialogItem[] items = new DialogItem[20];

                    // One divider above the list; each button adds its own divider below, so n
                    // buttons give n+1 dividers.
                    View dividerTop = new View(mAct);

                    dividerTop.setBackgroundColor(Color.GRAY);
                dividerTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) mAct.getDP(1)));

                    LinearLayout launchItemLayout = dialog.findViewById(R.id.launch_popup_container);

                    launchItemLayout.addView(dividerTop);

                    // index is the next free slot: built-in entries come first in the fixed order
                    // privacy policy, EULA, accessibility statement, PII, then the popup's actions
                    // in getActions order.
                    int index = 0;

                    if(launchPopupObject.isOcvPrivacyPolicy()){
                        items[index] = new DialogItem("View Privacy Policy", new Delegate() {
                            @Override
                            public void execute() {
                                mAct.fragmentCoordinator.newFragment(WebviewFragment.newInstance(mAct, new OCVArgs(new Pair<>("title", "Privacy Policy"), new Pair<>("link", "https://cdn.myocv.com/legal/ocvapps-privacy-english.html"))));
                                dialog.dismiss();
                                builder.setLaunchPopupCurrent(false);
                            }
                        });
                        index++;
                    }

                    if(launchPopupObject.isOcvEULA()){
                        items[index] = new DialogItem("View EULA", new Delegate() {
                            @Override
                            public void execute() {
                                mAct.transactionCoordinator.openLink("https://cdn.myocv.com/legal/ocvapps-eula-english.html");
                                dialog.dismiss();
                                builder.setLaunchPopupCurrent(false);
                            }
                        });
                        index++;
                    }

                    if(launchPopupObject.isOcvAccessibilityStatement()){
                        items[index] = new DialogItem("View Accessibility Statement", new Delegate() {
                            @Override
                            public void execute() {
                                mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(new Pair<>("title", "Accessibility Statement"), new Pair<>("feed", "https://cdn.myocv.com/legal/accessibilityStatement.json"), new Pair<>("manifest", builder.appManifest))));
                                dialog.dismiss();
                                builder.setLaunchPopupCurrent(false);
                            }
                        });
                        index++;
                    }

                    if(launchPopupObject.isOcvPII()){
                        items[index] = new DialogItem("View PII", new Delegate() {
                            @Override
                            public void execute() {
                                mAct.transactionCoordinator.openLink("https://myocv.com/pii");
                                dialog.dismiss();
                                builder.setLaunchPopupCurrent(false);
                            }
                        });
                        index++;
                    }

                    // Each action key is looked up in the app manifest's features, and the
                    // feature's title becomes the button text.
                    for(final String key : launchPopupObject.getActions()){
                        final FeatureObject featureObject = (FeatureObject) builder.appManifest.getFeatures().get(key);
                        items[index] = new DialogItem(featureObject.getTitle(), new Delegate() {
                            @Override
                            public void execute() {
                                // The feature runs with OCVDialog.currentDialog, not with the
                                // launch dialog built here.
                                ManifestActionRunner.getInstance(mAct).runFeature(builder.appManifest, featureObject, OCVDialog.currentDialog);
                                dialog.dismiss();
                                builder.setLaunchPopupCurrent(false);
                            }
                        });
                        index++;
                    }

                    // Each filled slot becomes a styled button; a click runs the item's delegate,
                    // then dismisses the dialog and clears the current flag.
                    for(final DialogItem dialogItem : items){
                        if(dialogItem!=null){
                            Button launchButton = new Button(mAct, null, R.style.OCVOption);
                            launchButton.setText(dialogItem.getText());
                            launchButton.setForeground(mAct.getResources().getDrawable(R.drawable.ripple_bg_rounded));
                            launchButton.setTextSize(20f);
                            launchButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                            launchButton.setPadding((int) mAct.getDP(10), (int) mAct.getDP(10), (int) mAct.getDP(10), (int) mAct.getDP(10));

                            launchButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogItem.getDelegate().execute();
                                    dialog.dismiss();
                                    builder.setLaunchPopupCurrent(false);
                                }
                            });

                            launchItemLayout.addView(launchButton);

                            View dividerBottom = new View(mAct);

                            dividerBottom.setBackgroundColor(Color.GRAY);
                            dividerBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) mAct.getDP(1)));

                            launchItemLayout.addView(dividerBottom);
                        }
                    }

                    // Accept is the only path that marks the popup as shown: the cache covers
                    // showOnce popups and the builder flag covers the rest. Closing through an
                    // item button marks nothing, so the popup can appear again on a later resume.
                    dialog.findViewById(R.id.launch_popup_accept).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAct.transactionCoordinator.cache("manifest", "launchPopupShown", true);
                            builder.setLaunchPopupShown(true);
                            dialog.dismiss();
                            builder.setLaunchPopupCurrent(false);

                        }
                    });

                    dialog.show();
                }
            }
        }
    }
}
