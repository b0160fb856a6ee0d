/*
 * Downloads the feed named by the "feed" argument through NarcanController, keeps the result in
 * data, and builds the screen from it: the background colour, a header image sized by the feed's
 * ratio, and one button per feed button. bind is posted to the UI thread after the download, or
 * runs at once when data is already held from an earlier view. runAction turns each tap into a
 * manifest feature, a link, or a NarcanHelpFragment that receives the same arguments and the
 * loaded data.
 */
package com.norvario.core.features.narcan;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.NarcanButton;
import com.norvario.core.models.NarcanFeed;
import com.norvario.core.parsers.NarcanController;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.io.Serializable;

/**
 * The narcan guide's start screen: the feed's header image and its buttons. A button whose action
 * names a manifest feature runs it, a link opens, and any other button starts the guide
 * (NarcanHelpFragment) with the feed; the guide comes back here when it ends.
 */
public class NarcanFragment extends OCVFragment {

    /**
     * Null until a download returns; it is kept when the view is rebuilt and handed whole to the
     * guide.
     */
    private NarcanFeed data;

    @Override
    public void setLayoutID() {
        layoutID = R.layout.narcan_frag;
    }

    @Override
    public void onViewInflated() {
        // The feed is kept for a view that is built again (after the guide is popped).
        if (data != null) {
            bind();
            return;
        }
        // Loading stays on until bind or error turns it off.
        mAct.startLoading();
        new NarcanController(mAct).download((String) arguments.get("feed"), new ReturnDelegate<NarcanFeed>() {
            @Override
            public void receive(NarcanFeed value) {
                // bind is posted to the UI thread because it changes views.
                data = value;
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bind();
                    }
                });
            }

            @Override
            public void error(String message) {
                mAct.stopLoading();
                mAct.displayToast("Unable to load the guide. Check your internet connection and try again.");
            }
        });
    }

    private void bind() {
        if (view == null || data == null) return;
        mAct.stopLoading();

        // Color.parseColor throws IllegalArgumentException for a colour string it cannot read,
        // such as a hex without its leading #.
        findViewById(R.id.narcan_root).setBackgroundColor(Color.parseColor(data.getBackgroundHex()));

        final ImageView header = findViewById(R.id.narcan_header_image);
        if (mAct.isNullOrEmpty(data.getHeaderImageURL())) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
            // The image's height follows its width by the feed's ratio.
            header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs on every layout pass; a header 1080 px wide with a ratio of 0.5 gets a
                    // height of 540.
                    int height = (int) (header.getWidth() * data.getHeaderImageRatio());
                    // A width of 0 means the header is not measured yet; the height check stops
                    // requestLayout from starting a new pass once the size is right.
                    if (header.getWidth() > 0 && header.getLayoutParams().height != height) {
                        header.getLayoutParams().height = height;
                        header.requestLayout();
                    }
                }
            });
            Glide.with(mAct).load(data.getHeaderImageURL()).into(header);
        }

        LinearLayout holder = findViewById(R.id.narcan_buttons);
        // Removes any children already in the holder, so only the feed's buttons show.
        holder.removeAllViews();
        // A feed without buttons shows only the background and the header.
        if (data.getButtons() == null) return;
        for (final NarcanButton button : data.getButtons()) {
            Button b = new Button(mAct);
            b.setText(button.getTitle());
            b.setAllCaps(false);
            b.setTextSize(18);
            b.setTextColor(Color.parseColor(data.getButtonTextHex()));
            b.setBackgroundColor(Color.parseColor(data.getButtonBackgroundHex()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mAct.getDP(56));
            params.setMargins(0, mAct.getDP(8), 0, 0);
            b.setLayoutParams(params);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runAction(button.getAction());
                }
            });
            holder.addView(b);
        }
    }

    private void runAction(String action) {
        // The "manifest" argument comes first, then the hosting ManifestActivity's manifest; the
        // cast throws ClassCastException if the host is not one.
        Manifest manifest = (Manifest) arguments.get("manifest");
        if (manifest == null) manifest = ((ManifestActivity) mAct).getManifest();

        // Feature keys come first, so an action that is both a feature key and a URL runs the
        // feature.
        if (!mAct.isNullOrEmpty(action) && manifest != null && manifest.getFeatures() != null && manifest.getFeatures().containsKey(action)) {
            FeatureObject feature = manifest.getFeatures().get(action);
            ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, null);
        } else if (action != null && (action.startsWith("http://") || action.startsWith("https://"))) {
            mAct.transactionCoordinator.openLink(action);
        } else {
            // Empty, null and unknown actions land here; the guide gets the same title, analytics
            // ID and feed arguments, plus the loaded data.
            mAct.fragmentCoordinator.newFragment(NarcanHelpFragment.newInstance(new OCVArgs(
                    new SerialPair("title", (Serializable) arguments.get("title")),
                    new SerialPair("analyticsID", (Serializable) arguments.get("analyticsID")),
                    new SerialPair("feed", (Serializable) arguments.get("feed")),
                    new SerialPair("data", data),
                    // The guide has a toolbar of its own (home and disclaimer).
                    new SerialPair("toolbar", false)), mAct));
        }
    }

    /**
     * Each button has its own listener, so this handler is empty.
     */
    @Override
    public void onClick(View v) {
    }

    public static BaseFragment newInstance(OCVArgs args, CoordinatorActivity act) {
        BaseFragment fragment = new NarcanFragment();
        fragment.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }
}
