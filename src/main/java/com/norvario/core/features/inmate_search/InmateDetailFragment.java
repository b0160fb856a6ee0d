/*
 * Shows the detail screen for one record held in the fragment's arguments. The screen has an image
 * carousel, a title, an HTML description in a WebView, an admit date, an optional extra button and
 * detail button, and a "powered by" logo picked by subtype. The previous and next areas swap the
 * "inmate" argument for the neighbouring entry of the "inmates" vector, wrapping at both ends, and
 * rerun onViewInflated so the same views are refilled in place. currentInmate tracks the record on
 * screen, so the share menu built once in onCreateOptionsMenu follows navigation. The font slider
 * writes the "textSize" preference, which each render reads back.
 */
package com.norvario.core.features.inmate_search;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.ButtonObject;
import com.norvario.core.models.CarouselItem;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.OCVItem;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CarouselView;

import java.io.Serializable;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class InmateDetailFragment extends OCVFragment {
    /**
     * Set on every onViewInflated run and read by the share listener. That listener is created
     * once per menu, so it must read this field rather than a captured local to share the record
     * now on screen.
     */
    private OCVItem currentInmate;
    /**
     * Set together with extraButtonTextColors the first time the view is filled and never
     * overwritten. They let a record without buttons restore the extra button after an earlier
     * record recoloured and relabelled it.
     */
    private CharSequence extraButtonText;
    private ColorStateList extraButtonTextColors;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this, onCreateOptionsMenu is not called and the share item never appears.
        setHasOptionsMenu(true);
    }



    @Override
    public void onViewInflated() {
        // "inmate" and "subtypes" must be present, since both are dereferenced below; "showButton"
        // is optional and treated as false when absent.
        final OCVItem inmate = (OCVItem) arguments.get("inmate");
        final Vector<Serializable> inmates = (Vector<Serializable>) arguments.get("inmates");
        final ArrayList subtypes = (ArrayList) arguments.get("subtypes");
        Boolean showButton;
        if (arguments.containsKey("showButton")) {
            showButton = (Boolean) arguments.get("showButton");
        } else {
            showButton = false;
        }

        TextView inmateName = (TextView) findViewById(R.id.inmate_name);
        Button extraButton = (Button) findViewById(R.id.extra_button);
        // Reads the layout's original look only while it is still untouched, before any record's
        // button styling is applied.
        if (extraButtonText == null) {
            extraButtonText = extraButton.getText();
            extraButtonTextColors = extraButton.getTextColors();
        }
        final CarouselView inmateCarousel = (CarouselView) findViewById(R.id.inmate_carousel);
        mAct.setCarouselRatio(inmateCarousel, 0.3);
        List<CarouselItem> carouselItems = new ArrayList<>();
        // Image i is paired with thumbnail i, so the thumbnail list must be at least as long as
        // the image list or get throws IndexOutOfBoundsException.
        for (int i = 0; i < inmate.getImageUrls().size(); i++) {
            carouselItems.add(new CarouselItem(inmate.getImageUrls().get(i), inmate.getThumbUrls().get(i)));
        }

        // A record with no images still shows the placeholder drawable, so the carousel never
        // receives an empty list.
        if (carouselItems.size() == 0) {
            carouselItems.add(new CarouselItem(mAct.getResources().getDrawable(R.drawable.placeholder), "Title"));
        }

        inmateCarousel.setList(carouselItems);
        //Hide the carousel for the noImages and imagesCell subtypes
        if (subtypes.contains("noImages") || subtypes.contains("imagesCell")) {
            inmateCarousel.setVisibility(View.GONE);
        }

        // The share listener reads this field.
        currentInmate = inmate;

        inmateName.setText(inmate.getTitle());
        final WebView innerHtml = (WebView) findViewById(R.id.inmate_detail);
        // Uses the same "textSize" key and default 14 as the slider below, so a size chosen
        // earlier carries over to later records.
        innerHtml.getSettings().setDefaultFontSize(mAct.getPreferences().getInt("textSize", 14));
        innerHtml.setBackgroundColor(0x00000000); // fill page with transparent
        // The description is rendered as HTML with an empty base URL.
        innerHtml.loadDataWithBaseURL("", inmate.getDescription(), "text/html", "utf-8", null); // render
        // html
        innerHtml.scrollTo(0, 0); // scroll to top
        RelativeLayout lastContainer = (RelativeLayout) findViewById(R.id.last_container);
        RelativeLayout nextContainer = (RelativeLayout) findViewById(R.id.next_container);
        lastContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adding the size before subtracting 1 keeps the index non-negative: with
                        // 5 records and index 0, (5 + 0 - 1) % 5 = 4, so it wraps to the last one.
                        // A record missing from the vector (indexOf -1) gives (5 - 1 - 1) % 5 = 3.
                        arguments.put("inmate", inmates.get(((inmates.size() + inmates.indexOf(inmate)) - 1) % inmates.size()));
                        arguments.put("title", ((OCVItem) arguments.get("inmate")).getTitle());
                        // Both the "title" argument and the toolbar follow the new record.
                        mAct.setToolbar(((OCVItem) arguments.get("inmate")).getTitle(), null);
                        // Rerunning the whole fill reattaches every listener, so the captured
                        // inmate in the new listeners is the record just chosen.
                        onViewInflated();
                    }
                }
        );
        nextContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = ((inmates.size() + inmates.indexOf(inmate)) - 1) % inmates.size();
                        // With 5 records and index 4, (5 + 4 + 1) % 5 = 0, so it wraps to the
                        // first.
                        arguments.put("inmate", inmates.get(((inmates.size() + inmates.indexOf(inmate)) + 1) % inmates.size()));
                        arguments.put("title", ((OCVItem) arguments.get("inmate")).getTitle());
                        mAct.setToolbar(((OCVItem) arguments.get("inmate")).getTitle(), null);
                        onViewInflated();
                    }
                }
        );

        DiscreteSeekBar fontSeekBar = (DiscreteSeekBar) findViewById(R.id.font_slider);
        //Set it to be from 12 to 36
        fontSeekBar.setMin(12);
        fontSeekBar.setMax(36);
        //And default to the current text size
        fontSeekBar.setProgress(mAct.getPreferences().getInt("textSize", 14));
        // Each change resizes the text at once and is saved, so the next render and the slider's
        // own starting position use it.
        fontSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                innerHtml.getSettings().setDefaultFontSize(value);
                mAct.getPreferences().edit().putInt("textSize", value).apply();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        TextView inmateDate = (TextView) findViewById(R.id.inmate_date);
        if (inmate.getDate() != null) {
            // 12-hour clock with an am/pm marker and English month names, whatever the device
            // locale.
            SimpleDateFormat format = new SimpleDateFormat("MMMM d, y 'at' hh:mm aaa", Locale.ENGLISH);
            inmateDate.setText("Admit Date: " + format.format(inmate.getDate().getTime()));
        } else {
            // The same TextView is reused when navigating, so a record without a date must clear
            // the previous record's date.
            inmateDate.setText("");
        }
        RelativeLayout poweredByLayout = (RelativeLayout) findViewById(R.id.powered_by);

        // Applied before the branch. A button colour filter below may override it, and the
        // no-button branch reapplies it after clearing the filter.
        mAct.updateBGToAppColor(extraButton);
        if (showButton) {
            extraButton.setVisibility(View.VISIBLE);
            // Only the first button of the record is used, for its label, colours and action.
            if (inmate.hasButton() && !inmate.getButtons().isEmpty()) {
                extraButton.setText(inmate.getButtons().get(0).title);
                // Color.parseColor throws IllegalArgumentException if the hex string is malformed.
                extraButton.setTextColor(Color.parseColor(inmate.getButtons().get(0).textColor));
                // SRC mode replaces the background's pixels with the given colour.
                extraButton.getBackground().setColorFilter(Color.parseColor(inmate.getButtons().get(0).backgroundColor), PorterDuff.Mode.SRC);

                extraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ManifestActionRunner.getInstance(mAct).runFeature(((ManifestActivity)mAct).getManifest(), inmate.getButtons().get(0).action, OCVDialog.currentDialog);
                    }
                });
            } else {
                // Restores the saved defaults because the Button may still carry a previous
                // record's text, colours and click action.
                extraButton.setText(extraButtonText);
                extraButton.setTextColor(extraButtonTextColors);
                extraButton.getBackground().clearColorFilter();
                mAct.updateBGToAppColor(extraButton);
                extraButton.setOnClickListener(null);
            }
        } else {
            extraButton.setVisibility(View.GONE);
        }

        Button detailButton = (Button) findViewById(R.id.detail_button);
        mAct.updateBGToAppColor(detailButton);
        // A "detailButton" FeatureObject argument controls whether the detail button is shown at
        // all.
        if (arguments.get("detailButton") != null) {
            final FeatureObject buttonObject = (FeatureObject) arguments.get("detailButton");

            if (buttonObject != null) {
                detailButton.setText(buttonObject.getTitle());
                detailButton.setTextColor(Color.parseColor(buttonObject.getTextHex()));
                detailButton.getBackground().setColorFilter(Color.parseColor(buttonObject.getBackgroundHex()), PorterDuff.Mode.SRC);
            }

            //If the button leads to a form, then open a fragment for the form
            if (arguments.get("formDetailID") != null && !arguments.get("formDetailID").equals("")) {
                detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mAct.fragmentCoordinator.newFragment(
                                FormFragment.newInstance(
                                        mAct,
                                        new OCVArgs(
                                                new SerialPair<>("autofillFieldID", arguments.get("formAutofillFieldID")),
                                                new SerialPair<>("autofillFieldValue", inmate.getTitle()),
                                                new SerialPair<>("form", arguments.get("formDetailID")))
                                )
                        );
                    }
                });
            } else {
                //If there's no form, this is a link
                detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Run the feature with the name on the link string
                        String link = buttonObject.getUrl();
                        ManifestActionRunner.getInstance(mAct).runFeature(((ManifestActivity)mAct).getManifest(), ((ManifestActivity)mAct).getManifest().getFeatures().get(link), OCVDialog.currentDialog);
                    }
                });
            }
        } else {
            detailButton.setVisibility(View.GONE);
        }

        // Only the first matching subtype sets the logo, in this order; with none of them the
        // whole "powered by" area is hidden.
        if (subtypes.contains("spillmanSoftwareDetail")) {
            ((ImageView) findViewById(R.id.powered_by_logo)).setImageDrawable(mAct.getResources().getDrawable(R.drawable.motorola_solutions));
        } else if (subtypes.contains("offenderWatchDetail")) {
            ((ImageView) findViewById(R.id.powered_by_logo)).setImageDrawable(mAct.getResources().getDrawable(R.drawable.offender_watch));
        } else if (subtypes.contains("southernSoftwareDetail")) {
            ((ImageView) findViewById(R.id.powered_by_logo)).setImageDrawable(mAct.getResources().getDrawable(R.drawable.southern_software));
        } else {
            poweredByLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Any exception while inflating or wiring the menu is only logged, leaving the menu as far
        // as it got.
        try {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = mAct.getTheme();
            // Resolves the theme's foregroundColor attribute. typedValue.data then holds the
            // colour that tints the menu icons.
            theme.resolveAttribute(R.attr.foregroundColor, typedValue, true);
            int color = typedValue.data;

            MaterialMenuInflater
                    .with(getContext())
                    .setDefaultColor(color)
                    .inflate(R.menu.menu_inmates, menu);

            MenuItem menuItemShare = menu.findItem(R.id.menu_inmates_share);
            MenuItem.OnMenuItemClickListener menuItemShareClickListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.menu_inmates_share) {
                        // Shared text uses a 24-hour clock with seconds and a two-digit day,
                        // unlike the on-screen date.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy 'at' HH:mm:ss", Locale.ENGLISH);
                        // Sharing needs a non-empty title; otherwise only a toast is shown.
                        if (!mAct.isNullOrEmpty(currentInmate.getTitle())) {

                            String dataToShare = "";
                            if (currentInmate.getDate() != null) {
                                dataToShare = sdf.format(currentInmate.getDate().getTime()) + "\n\n";
                            }
                            // Html.fromHtml turns the HTML description into plain text for
                            // sharing.
                            dataToShare += Html.fromHtml(currentInmate.getDescription()).toString();
                            mAct.share(currentInmate.getTitle(), dataToShare);
                            // A one-element array lets both anonymous Delegates reach the same
                            // bitmap, since captured locals must be effectively final.
                            final Bitmap[] bitmap = new Bitmap[1];
                            //Save the image to local storage
                            mAct.networkCoordinator.runAsync(null,
                                    new Delegate() {

                                        @Override
                                        public void execute() {
                                            URL newurl = null;
                                            try {
                                                // get(0) throws if the record has no image URLs. The
                                                // catch logs this and leaves the bitmap null, so
                                                // nothing is saved.
                                                newurl = new URL(currentInmate.getImageUrls().get(0));
                                                // decodeStream returns null when the downloaded
                                                // bytes are not a decodable image, which also skips
                                                // saving.
                                                bitmap[0] = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());
                                                Log.d("Image Download Success", "Inmate Search image saved");
                                            } catch (Exception e) {
                                                Log.e("Image Download Failed", e.toString());
                                            }
                                        }
                                    },

                                    new Delegate() {

                                        @Override
                                        public void execute() {

                                            // The image is saved to the device gallery only when
                                            // the first delegate produced a bitmap, titled with
                                            // the trimmed image URL.
                                            if (bitmap[0] != null) {
                                                mAct.displayToast("Image saved successfully.");

                                                MediaStore.Images.Media.insertImage(mAct.getContentResolver(),
                                                        bitmap[0], (currentInmate.getImageUrls().get(0)).trim(), "Downloaded from inmateSearch");
                                            }

                                        }
                                    });
                        } else {
                            mAct.displayToast("Nothing to share");
                        }

                    }
                    // Returning false reports the click as not consumed.
                    return false;
                }
            };

            menuItemShare.setOnMenuItemClickListener(menuItemShareClickListener);
        } catch (Exception e) {
            Log.e("OCV - Layout Error", "Menu failed to inflate");
        }
    }

    @Override
    public void setLayoutID() {
        // Sets the layout that supplies every view looked up in onViewInflated.
        this.layoutID = R.layout.inmate_detail;
    }

    /**
     * Stores the OCVArgs whole under the "args" key of the fragment's Bundle and attaches the
     * coordinating activity before returning.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment fragment = new InmateDetailFragment();
        fragment.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Clicks are handled by the per-view listeners set in onViewInflated, so this does nothing.
     */
    @Override
    public void onClick(View v) {

    }
}
