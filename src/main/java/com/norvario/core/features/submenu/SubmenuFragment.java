/*
 * Renders one submenu in one of two modes. If the submenu has a DropDown, the build branch shows a
 * picker button, a placeholder image, title and details, and fills selections with the dropdown
 * item titles. Picking an entry in the wheel picker calls onValueChange. It looks up that item's
 * submenu in the manifest by URL, puts it into arguments, clears the layout and runs
 * onViewInflated again. A submenu without a dropdown takes the other branch: it keeps the picker
 * button if a dropdown was shown earlier, adds an optional image slider at the top, and appends
 * the menu that SectionOneBuilder builds.
 */
package com.norvario.core.features.submenu;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.WheelPickerDialog;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.builders.SectionOneBuilder;
import com.norvario.core.manifest.models.SliderObject;
import com.norvario.core.models.DropDown;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.Submenu;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.widget.Slider;

import java.util.ArrayList;
import java.util.List;

public class SubmenuFragment extends OCVFragment implements NumberPicker.OnValueChangeListener {
    /**
     * Titles shown in the wheel picker, in the same order as dropdownItems, so the picker's index
     * picks the matching item in onValueChange.
     */
    final ArrayList<String> selections = new ArrayList<>();
    List<OCVItem> dropdownItems;
    /**
     * The dropdown's placeholder title, captured on the first build. After a swap it is reused as
     * the picker title, since the swapped-in submenu may have no dropdown.
     */
    String placeholderTitle;
    DropDown dropdown;
    Manifest manifest;
    /**
     * Set when a dropdown is built and never cleared. It tells later reruns to keep the picker
     * button and use the tighter margins.
     */
    boolean usingDropdown = false;

    @Override
    public void onViewInflated() {
        // onValueChange replaces this argument before rerunning, so on a rerun it holds the chosen
        // submenu, not the original one.
        final Submenu submenu = (Submenu) arguments.get("submenu");
        // The activity must be a ManifestActivity, or this cast throws.
        manifest = ((ManifestActivity) mAct).getManifest();
        if (mAct.getSupportActionBar() != null) {
            mAct.getSupportActionBar().setTitle((String) arguments.get("title"));
        }

        FrameLayout submenu_background = findViewById(R.id.submenu_background);
        // The colour is applied only for a non-empty hex value. Color.parseColor throws on text it
        // cannot read.
        if (!mAct.isNullOrEmpty(submenu.getBackgroundHex())) {
            submenu_background.setBackgroundColor(Color.parseColor(submenu.getBackgroundHex()));
        }

        ScrollView rootView = findViewById(R.id.root_view);
        LinearLayout linearLayout = findViewById(R.id.menu_layout);
        dropdown = submenu.getDropDown();
        if (dropdown != null) { /* Build Phase */
            usingDropdown = true;
            dropdownItems = dropdown.getItems();
            RelativeLayout buttonLayout = (RelativeLayout) findViewById(R.id.button_layout);
            buttonLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams.setMargins(mAct.getDP(10), mAct.getDP(20), mAct.getDP(10), mAct.getDP(10));
            setupDropdownButton(dropdown.getPlaceholderTitle(), true);
            // Cleared before refilling, so running the build branch again does not duplicate
            // titles.
            selections.clear();
            for (OCVItem item : dropdown.getItems()) {
                selections.add(item.getTitle());
            }
            buildPlaceholderViews(linearLayout);
        } else { /* Swapping Phase */
             // True only if an earlier pass on this fragment instance built the dropdown, as
             // happens after a picker change.
             if (usingDropdown) {
                RelativeLayout buttonLayout = (RelativeLayout) findViewById(R.id.button_layout);
                buttonLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams.setMargins(mAct.getDP(4), mAct.getDP(4), mAct.getDP(4), mAct.getDP(4));

                // The button now shows the chosen submenu's title. Passing false makes the picker
                // title come from the stored placeholderTitle.
                setupDropdownButton(submenu.getTitle(), false);
             }

            SliderObject sliderObject = submenu.getSliderObject();
            // A slider failure is logged and swallowed, so the menu below is still built, e.g.
            // when the separator height is not a number.
            try {
                setupSlider(linearLayout, sliderObject);
            } catch (Exception e) {
                Log.e("Unexpected Exception", "Slider setup failed: " + e.toString());
            }

            SectionOneBuilder sectionOneBuilder = new SectionOneBuilder();
            sectionOneBuilder.setSection1((FrameLayout) findViewById(R.id.submenu_background));
            // The menu is appended at the end. setupSlider inserts its card at index 0, so the
            // slider sits above it.
            linearLayout.addView(sectionOneBuilder.getMenu(mAct, manifest, submenu.getType(), submenu));
        }
    }

    /**
     * first marks the build branch, which records the placeholder title. The text is black on a
     * light app colour and white otherwise.
     */
    private void setupDropdownButton(String title, Boolean first) {
        Button dropdown_button = findViewById(R.id.dropdown_button);
        mAct.updateBGToAppColor(dropdown_button);
        dropdown_button.setText(title);
        if(first) {
            placeholderTitle = dropdown.getPlaceholderTitle();
        }
        if (mAct.isLightColor(((CoordinatorActivity) mAct).appColor)) {
            dropdown_button.setTextColor(Color.BLACK);
        } else {
            dropdown_button.setTextColor(Color.WHITE);
        }

        dropdown_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first build the title is read from dropdown when the button is clicked;
                // after a swap the stored copy is used.
                String placeholder_title = (first) ? dropdown.getPlaceholderTitle() : placeholderTitle;
                // This fragment, which implements NumberPicker.OnValueChangeListener, is handed to
                // the dialog together with the titles in selections.
                WheelPickerDialog.newInstance(SubmenuFragment.this, placeholder_title, selections).show(getFragmentManager(), "wheel_picker");
            }
        });
    }

    /**
     * Adds the placeholder image, title and details that show until an entry is picked.
     */
    private void buildPlaceholderViews(LinearLayout linearLayout) {
        ImageView imageView = new ImageView(mAct);
        imageView.setPadding(mAct.getDP(20), mAct.getDP(60), mAct.getDP(20), mAct.getDP(20));
        Glide.with(mAct).load(dropdown.getPlaceholderImageUrl()).into(imageView);

        AppCompatTextView titleText = new AppCompatTextView(mAct);
        titleText.setTextSize(24);
        titleText.setPadding(0, 0, 0, mAct.getDP(8));
        titleText.setTextAppearance(mAct, R.style.OCVTitleText);
        titleText.setText(dropdown.getPlaceholderTitle());
        titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        AppCompatTextView detailsText = new AppCompatTextView(mAct);
        detailsText.setTextAppearance(mAct, R.style.OCVBodyText);
        detailsText.setTextSize(18);
        detailsText.setText(dropdown.getPlaceholderDetails());
        detailsText.setLineSpacing(1, 1.25f);
        detailsText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        linearLayout.addView(imageView);
        // The height is set after addView, because the image view has no layout params before it
        // is added to the layout.
        imageView.getLayoutParams().height = mAct.getDP(150);
        linearLayout.addView(titleText);
        linearLayout.addView(detailsText);
    }

    /**
     * Does nothing when sliderObject is null. Otherwise it wraps a Slider in a white card with 15
     * dp rounded corners and inserts it first in the layout.
     */
    public void setupSlider(final LinearLayout linearLayout, SliderObject sliderObject) {
        CardView cardView;
        Slider slider;
        if (sliderObject != null) {
            cardView = new CardView(mAct);
            cardView.setCardBackgroundColor(Color.WHITE);

            Float ratio;
            // The height is the display width times this ratio, defaulting to 0.4, e.g. 1080 px
            // wide × 0.4 gives 432 px.
            if (sliderObject.getRatio() != null) {
                ratio = Float.valueOf(sliderObject.getRatio());
            } else {
              ratio = 0.4f;
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * ratio)
            );

            // Under the dropdown button the card has no top margin; without a dropdown it gets 15
            // dp.
            if (usingDropdown) {
                layoutParams.setMargins(
                        mAct.getDP(12),
                        mAct.getDP(0),
                        mAct.getDP(12),
                        mAct.getDP(10)
                );
            } else {
                layoutParams.setMargins(mAct.getDP(12), mAct.getDP(15), mAct.getDP(12), mAct.getDP(10));
            }

            cardView.setLayoutParams(layoutParams);

            slider = new Slider(mAct, sliderObject.getLink(), sliderObject.getDelay());
            slider.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * ratio)
            ));
            slider.setId(View.generateViewId());

            // The separator is added after the slider, so it is drawn over it. Its height is
            // separatorLineHeight parsed as whole dp.
            if (!mAct.isNullOrEmpty(sliderObject.getSeparatorLineHex())) {
                cardView.addView(slider);

                View view = new View(mAct);
                RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        mAct.getDP(Integer.parseInt(sliderObject.getSeparatorLineHeight()))
                );

                lineParams.addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                view.setBackgroundColor(Color.parseColor(sliderObject.getSeparatorLineHex()));
                view.setLayoutParams(lineParams);
                cardView.addView(view);
            } else {
                cardView.addView(slider);
            }

            cardView.setRadius(mAct.getDP(15));
            // Index 0 places the card before any views already in the layout.
            linearLayout.addView(cardView, 0);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setLayoutID() {
            layoutID = R.layout.submenu_root;
    }

    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        BaseFragment fragment = new SubmenuFragment();
        fragment.setCoordinatorAct(mAct);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * i1 is the picker's new index. It selects the item in dropdownItems whose URL is the key into
     * the manifest's submenus, and whose title replaces the submenu's title.
     */
    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int i1) {
        Submenu submenu =
                manifest.getSubmenus().get(dropdownItems.get(i1).getUrl());
        submenu.setTitle(dropdownItems.get(i1).getTitle());
        arguments.put("submenu", submenu);
        LinearLayout linearLayout = findViewById(R.id.menu_layout);
        // onViewInflated only appends views, so the old ones are removed first to avoid stacking a
        // second copy.
        linearLayout.removeAllViews();
        onViewInflated();
    }
}
