/*
 * Builds the view for the first section of a screen from a Manifest. build() paints the section
 * background, asks getMenu for the view matching the menu type code, and lays a white progress bar
 * over it that fades after two seconds. getMenu switches on the style string to build one of
 * several layouts: list bars, cards, circle grids, a digest, a tabbed multi-menu, rounded rows,
 * paged grids or a contact list, and each item tap runs its feature through ManifestActionRunner.
 * Grid rows get their heights only after layout: a one-shot global-layout listener on each row
 * calls buildRow, which measures section1 once, caches the result and asks calculateRowHeight for
 * a pixel height. Tabs recurse through buildMultiMenu and buildMenuForPosition back into getMenu,
 * and the instance fields columns, items, hasMultiMenu and the cached sizes are shared by every
 * call, so section1 must be set before any row lays out.
 */
package com.norvario.core.manifest.builders;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.contacts.ContactsViewHolder;
import com.norvario.core.manifest.models.Menu;
import com.norvario.core.manifest.models.MultiMenuObject;
import com.norvario.core.manifest.models.TileMenuOptions;
import com.norvario.core.manifest.runners.ManifestResourceRunner;
import com.norvario.core.models.DigestObject;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.ContactParser;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CircleView;
import com.norvario.core.widget.DigestView;
import com.norvario.core.widget.ListBar;
import com.norvario.core.widget.RoundedView;
import com.norvario.core.widget.Slider;
import com.norvario.core.widget.WormDotsIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

/**
 * Keeps state across one build. The cached measuredWidth and measuredHeight are filled once and
 * nothing in this class resets them, so every row and every tab built later by the same instance
 * uses the first measurement taken.
 */
public class SectionOneBuilder {

    /**
     * rows stays 3 in this class and serves both as the divisor in calculateRowHeight and as the
     * page height of the paged styles. columns is overwritten at the start of every getMenu call,
     * so a tab's column count stays in force until the next call.
     */
    int rows = 3, columns = 3;
    /**
     * Starts as the manifest's build-one feature ids. The grid and paged styles replace it with a
     * tab's ids when a Menu is given, so after a tab is built this field holds that tab's list.
     */
    Vector<String> items;
    /**
     * Container whose measured height and width drive every grid row height through buildRow.
     */
    FrameLayout section1;
    /**
     * Set only when the top-level style "4" is built. buildRow then subtracts the tab strip height
     * from the section height, and because the flag is never cleared, tab grids built afterwards
     * subtract it too.
     */
    boolean hasMultiMenu = false;
    /**
     * Height of the multi-menu tab strip. build sets it to 40dp before calling getMenu, and
     * buildMultiMenu sizes the TabLayout with it, so that order matters.
     */
    int multiMenuHeight = 0;
    /**
     * Zero means not yet measured. buildRow fills each value only while it is 0, so a section that
     * still measures 0 is retried on the next row layout.
     */
    int measuredWidth = 0, measuredHeight = 0;
    /**
     * Running total of time spent in buildRow, written to the log after each row.
     */
    long totalTime = 0;

    /**
     * Upper limit, in raw pixels, on the height that row heights are computed from. Taller
     * sections are treated as this tall.
     */
    static int MAX_HEIGHT = 1500;
    /**
     * Threshold on the item count. Above it, calculateRowHeight divides by 3.25 instead of 3, so
     * more rows fit in the visible height.
     */
    static int MAX_ITEMS = 9;

    /**
     * Returns the menu view, not the progress bar. The section ends up holding, bottom to top, an
     * optional background image, the menu and the progress bar, because a FrameLayout draws its
     * children in the order they were added.
     */
    public View build(final CoordinatorActivity mAct, FrameLayout s1, final Manifest manifest){
        View v = null;
        // Set before getMenu, because buildMultiMenu reads this value while style "4" is being
        // built.
        multiMenuHeight = mAct.getDP(40);

        String style = manifest.getMenuType();
        // Assigned before any menu is built, because the row layout listeners read section1 when
        // layout happens.
        section1 = s1;
        items = manifest.getBuildObject().getOne();

        if (!mAct.isNullOrEmpty(manifest.getBackgroundHex())){
            // Color.parseColor throws IllegalArgumentException on a malformed hex string. Nothing
            // catches it here, so a bad value stops the build.
            section1.setBackgroundColor(Color.parseColor(manifest.getBackgroundHex()));
        }
        if (!mAct.isNullOrEmpty(manifest.getBackgroundImageLink())) {
            ImageView imageView = new ImageView(mAct);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Added before the menu view so that it draws underneath it.
            section1.addView(imageView);
            // Target.SIZE_ORIGINAL makes Glide decode the image at its source resolution instead
            // of fitting it to the view's measured size.
            RequestOptions requestOptions = new RequestOptions().override(Target.SIZE_ORIGINAL);
            Glide.with(mAct).load(manifest.getBackgroundImageLink())
                    .apply(requestOptions)
                    .into(imageView);
            if (!mAct.isNullOrEmpty(manifest.getBackgroundImageAlpha())) {
                // The string is parsed as a float. For example "0.5" draws the image at half
                // opacity, and a string that is not a number throws NumberFormatException here.
                imageView.setAlpha(Float.valueOf(manifest.getBackgroundImageAlpha()));
            }
            if (!mAct.isNullOrEmpty(manifest.getBackgroundScaleType())) {
                // Only the three listed values are recognised. Any other non-empty value leaves
                // the ImageView's current scale type unchanged.
                switch (manifest.getBackgroundScaleType().toLowerCase(Locale.ENGLISH)) {
                    case "center_crop":
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                    case "fit_center":
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                    case "fit_xy":
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                }

            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

        }

        // The menu goes into the same FrameLayout as the background, so it covers the colour and
        // the image.
        v = getMenu(mAct, manifest, style, null);
        section1.addView(v);

        // Added last, so it covers the menu. The white fill and the 100dp padding on each side
        // show a spinner on a blank section until the fade.
        final ProgressBar progressBar = new ProgressBar(mAct);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        progressBar.setPadding(mAct.getDP(100),mAct.getDP(100),mAct.getDP(100),mAct.getDP(100));
        progressBar.setBackgroundColor(Color.WHITE);
        // new Handler() binds to the looper of the calling thread, so build has to run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the alpha is animated down to 0. The bar stays in the view tree afterwards.
                progressBar.animate().alpha(0).start();
            }
        },2000);

        section1.addView(progressBar);

        return v;
    }

    /**
     * Builds one menu view for a style code. A null menu means the top-level menu, which uses the
     * manifest's colors and items; a non-null menu is a tab and supplies its own items, colors and
     * column count. Style codes not listed in the switch leave v as null, and that null is
     * returned.
     */
    public View getMenu(final CoordinatorActivity mAct, final Manifest manifest, String style, final Menu menu){
        View v = null;

        // The manifest column count is the default. A tab replaces it with its own count, and
        // style "5" may replace it again further down.
        columns = manifest.getMenuColumns();
        if(menu != null) {
            columns = menu.getColumns();
        }
        switch (style){
            case "0":
                // Style "0" is a vertical list of ListBar rows inside a ScrollView whose scrollbar
                // stays visible.
                ScrollView scrollView = new ScrollView(mAct);
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                LinearLayout linearLayout = new LinearLayout(mAct);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                scrollView.addView(linearLayout);
                scrollView.setScrollbarFadingEnabled(false);
                scrollView.setScrollBarFadeDuration(0);

                v = scrollView;

                // A tab lists its own ids. The top level lists the build-one ids held in the items
                // field.
                Vector<String> itemsToIter = (menu  != null? menu.getItems() : items);
                for (final String ids : itemsToIter){
                    final FeatureObject feature = manifest.getFeatures().get(ids);
                    // Picks the icon source in priority order: a remote image URL first, then a
                    // bundled icon named by getImage, and otherwise a text-only bar.
                    if (!mAct.isNullOrEmpty(feature.getImageURL())){
                        String t = feature.getTitle();
                        String i = feature.getImageURL();
                        String tc;

                        // Text color: the top level always uses the manifest's button text color.
                        // A tab prefers the feature's own text hex and falls back to the tab's
                        // text hex.
                        if (menu == null) {
                            tc = manifest.getButtonTextHex();
                        } else {
                            if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                tc = feature.getTextHex();
                            } else {
                                tc = menu.getTextHex();
                            }
                        }// if (menu == null)

                        String ic;

                        // Icon color: the top level uses the manifest button color. In a tab the
                        // icon follows the same feature-then-tab text color chain as the title.
                        if (menu == null) {
                            ic = manifest.getButtonHex();
                        } else {
                            if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                ic = feature.getTextHex();
                            } else {
                                ic = menu.getTextHex();
                            }
                        }

                        // A tap runs the feature through ManifestActionRunner and passes the
                        // dialog class's currentDialog, so a feature opened from inside a dialog
                        // knows which dialog it came from.
                        Delegate d = new Delegate() {
                            @Override
                            public void execute() {
                                ManifestActionRunner.getInstance(mAct).runFeature(manifest,feature, OCVDialog.currentDialog);
                            }
                        };

                        // The disclosure indicator setting always comes from the manifest, even
                        // inside a tab.
                        boolean hasIndicator = manifest.isListMenuShowIndicator();

                        ListBar listBar = new ListBar(mAct, t, i, tc, ic,  d, hasIndicator);
                        linearLayout.addView(listBar);

                    } else if (!mAct.isNullOrEmpty(feature.getImage())){
                        String t = feature.getTitle();
                        // ManifestResourceRunner resolves the feature's image name to a bundled
                        // menu icon drawable.
                        Drawable drawable = ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage());
                        String tc;

                        if (menu == null) {
                            tc = manifest.getButtonTextHex();
                        } else {
                            if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                tc = feature.getTextHex();
                            } else {
                                tc = menu.getTextHex();
                            }
                        }// if (menu == null)

                        String ic;

                        if (menu == null) {
                            ic = manifest.getButtonHex();
                        } else {
                            if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                ic = feature.getTextHex();
                            } else {
                                ic = menu.getTextHex();
                            }
                        }

                        Delegate d = new Delegate() {
                            @Override
                            public void execute() {
                                ManifestActionRunner.getInstance(mAct).runFeature(manifest,feature, OCVDialog.currentDialog);
                            }
                        };
                        boolean hasIndicator = manifest.isListMenuShowIndicator();

                        ListBar listBar = new ListBar(mAct, t, drawable, tc, ic, d, hasIndicator);
                        linearLayout.addView(listBar);

                    } else {
                        // Neither a URL nor an icon name is set, so the bar shows only the title.
                        String t = feature.getTitle();
                        String tc;

                        if (menu == null) {
                            tc = manifest.getButtonTextHex();
                        } else {
                            if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                tc = feature.getTextHex();
                            } else {
                                tc = menu.getTextHex();
                            }
                        }// if (menu == null)

                        String ic;

                        if (menu == null) {
                            ic = manifest.getButtonHex();
                        } else {
                            if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                ic = feature.getTextHex();
                            } else {
                                ic = menu.getTextHex();
                            }
                        }

                        Delegate d = new Delegate() {
                            @Override
                            public void execute() {
                                ManifestActionRunner.getInstance(mAct).runFeature(manifest,feature, OCVDialog.currentDialog);
                            }
                        };
                        boolean hasIndicator = manifest.isListMenuShowIndicator();

                        ListBar listBar = new ListBar(mAct, t, tc, ic, d, hasIndicator);
                        linearLayout.addView(listBar);

                    }

                    // A 2dp divider follows every item, the last one included. It uses the
                    // manifest's type-0 separator color when set and the primary color otherwise.
                    View view = new View(mAct);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(2)));
                    if (!mAct.isNullOrEmpty(manifest.getType0SeparatorHex())){
                        view.setBackgroundColor(Color.parseColor(manifest.getType0SeparatorHex()));
                    } else {
                        view.setBackgroundColor(Color.parseColor(manifest.getPrimaryHex()));
                    }

                    linearLayout.addView(view);
                }
                break;

            case "15":
            case "14":
            case "shadowList":
            case "transparentList":
                // Card list. Styles "14" and "shadowList" raise the cards and, inside a tab, fill
                // them with the tab's button color. Styles "15" and "transparentList", and every
                // top-level card list, use the fixed "#22ffffff" fill.
                ScrollView cardScrollView = new ScrollView(mAct);
                cardScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                LinearLayout cardLinear = new LinearLayout(mAct);
                cardLinear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                cardLinear.setOrientation(LinearLayout.VERTICAL);
                // The 20dp bottom padding, together with setClipToPadding(false), leaves room
                // below the last card, so its shadow is not cut off and it can scroll clear of the
                // edge.
                cardLinear.setPadding(0,0,0,mAct.getDP(20));
                cardLinear.setClipToPadding(false);
                cardScrollView.addView(cardLinear);

                v = cardScrollView;

                Vector<String> cardItemsToIter = (menu  != null? menu.getItems() : items);
                for (final String ids : cardItemsToIter){
                    final FeatureObject feature = manifest.getFeatures().get(ids);

                    CardView cardView = new CardView(mAct);
                    cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    cardView.setRadius(mAct.getDP(14));
                    cardView.setCardElevation(mAct.getDP(style.equals("14") || style.equals("shadowList") ? mAct.getDP(3) : 0));
                    cardView.setCardBackgroundColor(Color.parseColor((style.equals("14") || style.equals("shadowList")) && menu != null ? menu.getButtonHex() : "#22ffffff"));
                    // The ripple drawable is set as the foreground, so the touch feedback draws
                    // over the card's content.
                    cardView.setForeground(mAct.getDrawable(R.drawable.ripple_bg));

                    cardLinear.addView(cardView);

                    cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Card taps pass null instead of the current dialog, unlike the other
                            // styles in this method.
                            ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, null);
                        }
                    });

                    // Each card holds a ConstraintLayout with a bold centred title spanning the
                    // width and a 40dp icon pinned to its start edge.
                    ConstraintLayout cardLinear2 = new ConstraintLayout(mAct);
                    cardLinear2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

                    TextView tvTitle = new TextView(mAct);
                    // ConstraintSet refers to views only by id, so both children get generated ids
                    // before the constraints are built.
                    tvTitle.setId(View.generateViewId());
                    int padding = mAct.getDP(14);
                    tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                    tvTitle.setGravity(Gravity.CENTER);
                    tvTitle.setPadding(padding, padding,padding, padding);
                    tvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    tvTitle.setText(feature.getTitle());
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    String textColorToUse;
                    // The title uses the tab's text hex when it is set and otherwise the manifest
                    // button text color. The feature's own text hex is not consulted for the
                    // title.
                    if (menu != null && !mAct.isNullOrEmpty(menu.getTextHex())) {
                        textColorToUse = menu.getTextHex();
                    } else {
                        textColorToUse = manifest.getButtonTextHex();
                    }
                    tvTitle.setTextColor(Color.parseColor(textColorToUse));
                    // Compat padding adds inset space inside the card so that its elevation shadow
                    // has room to draw.
                    cardView.setUseCompatPadding(true);

                    cardLinear2.addView(tvTitle);

                    ImageView iv = new ImageView(mAct);
                    iv.setId(View.generateViewId());

                    int padding2 = mAct.getDP(40);
                    int padding3 = mAct.getDP(40);

                    // The icon is a fixed 40dp square with a 5dp start margin, and FIT_CENTER
                    // scales any image into that box.
                    iv.setLayoutParams(new ConstraintLayout.LayoutParams(padding2,padding3));
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    ConstraintLayout.LayoutParams ivLayoutParams = (ConstraintLayout.LayoutParams) iv.getLayoutParams();
                    ivLayoutParams.leftMargin = mAct.getDP(5);

                    // A URL image is loaded as it is. A bundled icon is tinted with SRC_ATOP in
                    // the feature text hex, else the tab text hex, or at the top level the
                    // manifest button color. With neither set, the icon stays empty.
                    if (!mAct.isNullOrEmpty(feature.getImageURL())){
                        Glide.with(mAct).load(feature.getImageURL()).into(iv);

                    } else if (!mAct.isNullOrEmpty(feature.getImage())) {
                        Drawable drawable = ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage());
                        int colorToUse;
                        if (menu != null) {
                            if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                colorToUse = Color.parseColor(feature.getTextHex());
                            } else {
                                colorToUse = Color.parseColor(menu.getTextHex());
                            }
                        } else {
                            colorToUse = Color.parseColor(manifest.getButtonHex());
                        }

                        iv.setImageDrawable(drawable);
                        iv.setColorFilter(colorToUse, PorterDuff.Mode.SRC_ATOP);
                    }

                    cardLinear2.addView(iv);

                    ConstraintSet constraintSet = new ConstraintSet();
                    // clone copies the constraints of the current children. Only the icon is then
                    // pinned to the parent's start, top and bottom, which centres it vertically on
                    // the start edge; the title gets no constraints.
                    constraintSet.clone(cardLinear2);
                    constraintSet.connect(iv.getId(),ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                    constraintSet.connect(iv.getId(),ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                    constraintSet.connect(iv.getId(),ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                    constraintSet.applyTo(cardLinear2);

                    cardView.addView(cardLinear2);
                }
                break;

            // Grid styles place one CircleView per feature in rows of "columns" cells. "1" and "9"
            // show labels, "5" is a checkerboard tile menu, and "16" and "17" draw rounded cell
            // backgrounds.
            case "1":
            case "9":
            case "5":
            case "8":
            case "16":
            case "17":
            case "2":
                if(menu != null) {
                    // A tab's ids replace the items field, so the loop below and any later read of
                    // the field see the tab's list.
                    items = menu.getItems();
                }
                try {
                    if (style.equals("5")) {
                        // Style "5" reads columns from the tab's menu, or at the top level from the
                        // manifest's tileMenuDependencies. A count that is not a number throws
                        // here, which is caught and logged, and the columns value set earlier is kept.
                        columns = menu != null ? menu.getColumns() : Integer.parseInt(manifest.getTileMenuOptions().getNumberOfColumns());
                    }
                } catch (Exception e) {
                    OCVLog.d("OCV - Error", "Tile # of columns is not a valid number");
                }

                // Reuses the variables declared in case "0", since a switch body shares one scope,
                // but creates new views.
                scrollView = new ScrollView(mAct);

                linearLayout = new LinearLayout(mAct);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                scrollView.addView(linearLayout);
                scrollView.setScrollbarFadingEnabled(false);
                scrollView.setScrollBarFadeDuration(0);

                // The first row. Its height is not known yet, so a listener sets it on the first
                // layout pass, once section1 has been measured.
                final LinearLayout finalCurrentRow = new LinearLayout(mAct);
                finalCurrentRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                finalCurrentRow.setGravity(Gravity.CENTER);
                finalCurrentRow.setOrientation(LinearLayout.HORIZONTAL);
                ViewTreeObserver vto = finalCurrentRow.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself before sizing the row, so each row is sized
                        // once. Setting the layout params triggers another layout pass, which
                        // would otherwise call it again.
                        finalCurrentRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        buildRow(finalCurrentRow, mAct, manifest, menu);
                    }
                });
                // With a weight sum equal to columns, each weight-1 cell takes 1/columns of the
                // width even on a short row. For example, with 3 columns and 2 items left, each
                // cell is a third wide and the centre gravity splits the empty third across both
                // sides.
                finalCurrentRow.setWeightSum(columns);
                LinearLayout currentRowLayout = finalCurrentRow;

                // currentColumn is the 1-based position in the row and drives wrapping. currentRow
                // is the 0-based row index and currentCount the cell's 1-based place in its row;
                // the last two feed the checkerboard and the edge margins.
                int currentColumn = 0;
                int currentRow = 0;
                int currentCount = 0;

                Vector<String> columnItemsToIter = (menu  != null? menu.getItems() : items);
                for (final String ids : columnItemsToIter){
                    final FeatureObject feature = manifest.getFeatures().get(ids);

                    currentColumn++;

                    // Once a row is full it is committed and a new row is started. With 3 columns,
                    // items 1 to 3 go into row 0, and item 4 commits that row and becomes column 1
                    // of row 1.
                    if (currentColumn > columns) {
                        linearLayout.addView(currentRowLayout);
                        currentColumn = 1;
                        currentCount = 0;
                        currentRow++;
                        LinearLayout currentRow1 = new LinearLayout(mAct);
                        currentRow1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                        currentRow1.setOrientation(LinearLayout.HORIZONTAL);
                        currentRow1.setWeightSum(columns);
                        currentRow1.setGravity(Gravity.CENTER);
                        currentRow1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                currentRow1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                buildRow(currentRow1, mAct, manifest, menu);
                            }
                        });
                        currentRowLayout = currentRow1;
                    }

                    // Always true after the wrap above has reset the column to 1, so every item
                    // gets a cell.
                    if (currentColumn <= columns) {
                        currentCount++;
                        CircleView circleView;

                        String t = feature.getTitle();
                        String tc;
                        String bc;
                        // Text and button colors come from the manifest at the top level and from
                        // the tab otherwise. The feature's text hex can still override the text
                        // color below.
                        if (menu == null) {
                            tc = manifest.getButtonTextHex();
                        } else {
                            tc = menu.getTextHex();
                        }
                        if (menu == null) {
                            bc = manifest.getButtonHex();
                        } else {
                            bc = menu.getButtonHex();
                        }

                        String sc;
                        // The cell fill uses the feature's background hex at the top level, even
                        // when it is empty. In a tab it uses the feature's hex if set and
                        // otherwise the tab's fill hex.
                        if (menu == null || !mAct.isNullOrEmpty(feature.getBackgroundHex())) {
                            sc = feature.getBackgroundHex();
                        } else {
                            sc = menu.getFillHex();
                        }

                        // Both branches build the same cell and differ only in the image source:
                        // the URL branch passes the image URL string, and the other branch passes
                        // a bundled icon resolved from getImage.
                        if (!mAct.isNullOrEmpty(feature.getImageURL())) {
                            if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                tc = feature.getTextHex();
                            }

                            String i = feature.getImageURL();

                            Delegate d = new Delegate() {
                                @Override
                                public void execute() {
                                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                }
                            };

                            // Only "1" and "9" show a label under the icon, and "9" also sets
                            // CircleView's plus-view flag.
                            boolean hasLabel = (style.equals("1")) || (style.equals("9"));
                            boolean isPlusView = style.equals("9");

                            circleView = new CircleView(mAct, t, bc, tc, i, d, hasLabel, isPlusView ,sc);

                        } else {
                            if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                tc = feature.getTextHex();
                            }

                            Drawable drawable = ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage());

                            Delegate d = new Delegate() {
                                @Override
                                public void execute() {
                                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                }
                            };

                            boolean hasLabel = (style.equals("1")) || (style.equals("9"));
                            boolean isPlusView = style.equals("9");

                            circleView = new CircleView(mAct, t, bc, tc, drawable, d, hasLabel, isPlusView, sc);
                        }

                        if (style.equals("5")) {
                            int colorEven;
                            int colorOdd;

                            // Separate even and odd colors are used only when both are set.
                            // Otherwise one cell color is used, and checkerboarding gives it alpha
                            // 0x59 (89 of 255) on even cells and 0xDA (218 of 255) on odd cells,
                            // keeping the RGB. A tab's tile menu takes its own colours, the top-level
                            // tile menu those of the manifest's tileMenuDependencies.
                            TileMenuOptions tiles = manifest.getTileMenuOptions();
                            String cellHex = menu != null ? menu.getCellHex() : tiles.getCellHex();
                            String cellOddHex = menu != null ? menu.getCellOddHex() : tiles.getCellOddHex();
                            String cellEvenHex = menu != null ? menu.getCellEvenHex() : tiles.getCellEvenHex();
                            if(!mAct.isNullOrEmpty(cellEvenHex) && !mAct.isNullOrEmpty(cellOddHex)) {
                                colorEven = Color.parseColor(cellEvenHex);
                                colorOdd = Color.parseColor(cellOddHex);
                            } else {
                                colorEven = Color.parseColor(cellHex);
                                colorOdd = Color.parseColor(cellHex);
                                if(menu != null ? menu.isShouldCheckerboard() : tiles.isShouldCheckerboard()) {
                                    colorEven = ((colorEven & 0x00FFFFFF) | 0x59000000);
                                    colorOdd = ((colorOdd & 0x00FFFFFF) | 0xDA000000);
                                }
                            }

                            // Cells whose row and in-row position have the same parity get
                            // colorOdd. For example, row 0 position 2 and row 1 position 1 get
                            // colorOdd, while row 0 position 1 gets colorEven. Each row therefore
                            // starts on the opposite color from the row above it.
                            if ((currentRow % 2 == 0) && (currentCount % 2 == 0) || (currentRow % 2 != 0) && (currentCount % 2 != 0)) {
                                circleView.setBackgroundColor(colorOdd);
                            } else {
                                circleView.setBackgroundColor(colorEven);
                            }

                            // A full-image tile loads the feature URL at source resolution into
                            // the cell's circle_background ImageView and hides the cell's
                            // foreground content.
                            if(feature.isFullImage()) {
                                Glide.with(mAct).load(feature.getImageURL())
                                        .apply(new RequestOptions().override(Target.SIZE_ORIGINAL))
                                        .into((ImageView) circleView.findViewById(R.id.circle_background));
                                circleView.hideForeground();
                            }
                        }

                        // Styles "16" and "17" replace the cell background with the rounded_white
                        // drawable. "16" tints it with the feature's background hex, or white when
                        // that is null, and sets alpha to buttonAlpha × 255, so "0.6" gives 153.
                        // "17" keeps it white at a fixed alpha of 38.
                        if(style.equals("17") || style.equals("16")) {
                            Drawable drawable = mAct.getResources().getDrawable(R.drawable.rounded_white);
                            if(style.equals("16")) {
                                drawable.setTint(Color.parseColor(feature.getBackgroundHex() == null? "#FFFFFF" : feature.getBackgroundHex()));
                                drawable.setAlpha((int)(Float.valueOf(feature.getButtonAlpha() == null? "1" : feature.getButtonAlpha()) * 255));
                            } else {
                                drawable.setAlpha(38);
                            }
                            circleView.setBackground(drawable);
                        }

                        // Zero width with weight 1 shares the row width evenly between cells.
                        // MATCH_PARENT height lets each cell follow the row height that buildRow
                        // sets later.
                        circleView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

                        // Gaps apply to style "5" only in a tab that asks for them, and always to
                        // "16" and "17". Inner edges get 4dp and the outer edges of a row 8dp.
                        // With 3 columns, cell 1 has start 8 and end 4, and cell 3 has start 4 and
                        // end 8; every cell gets 2dp on top and 4dp at the bottom.
                        if((style.equals("5") || style.equals("16") || style.equals("17")) && ((menu != null && menu.useTileGap()) || style.equals("16") || style.equals("17"))) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) circleView.getLayoutParams();

                            int margin = 4;
                            int startPadding = margin;
                            if (currentCount == 1) {
                                startPadding = 8;
                            }
                            int endPadding = margin;
                            if (currentCount == columns) {
                                endPadding = 8;
                            }
                            int topPadding = margin / 2;
                            params.setMargins(mAct.getDP(startPadding), mAct.getDP(topPadding), mAct.getDP(endPadding), mAct.getDP(margin));

                        }

                        currentRowLayout.addView(circleView);
                    }

                }

                // Commits the last row, which may be partly filled. With no items, a single empty
                // row is added.
                linearLayout.addView(currentRowLayout);

                v = scrollView;

                break;
            case "3":
                // Style "3" shows a DigestView. The top level passes fixed colors and the
                // manifest's secondary EID; a tab also passes its separator color, form ids and
                // search flag. The tag is "digest" followed by the EID, or just "digest" when the
                // EID is null.
                DigestObject digestObject = manifest.getDigestObject();
                if (menu == null) {
                    DigestView digestView = new DigestView(mAct, "expanded", digestObject == null ? "normal" : digestObject.getCellType(), "#FFFFFF", "1.0", "#000000", "#000000", manifest.getSecondaryEID());
                    digestView.setTag("digest" + (manifest.getSecondaryEID() != null ? manifest.getSecondaryEID() : ""));
                    v = digestView;
                } else {
                    DigestView digestView = new DigestView(mAct, "expanded", digestObject == null ? "normal" : digestObject.getCellType(), "#FFFFFF", "1.0", "#000000", menu.getSeparatorHex(), menu.getDigestSecondaryEID());
                    digestView.setFormDetailID(menu.getFormDetailID());
                    digestView.setFormAnalyticsID(menu.getFormAnalyticsID());
                    digestView.setFormAutofillFieldID(menu.getFormAutofillFieldID());
                    digestView.setSearchEnabled(menu.isHasSearch());
                    digestView.setTag("digest" + (menu.getDigestSecondaryEID() != null ? menu.getDigestSecondaryEID() : ""));
                    v = digestView;
                }
                break;
            case "4":
                // Only a top-level "4" becomes a tab strip, and it sets hasMultiMenu so that
                // buildRow reserves the strip's height.
                if (menu == null) {
                    MultiMenuObject multiMenu = manifest.getMultiMenu();
                    hasMultiMenu = true;
                    v = buildMultiMenu(mAct, multiMenu, manifest);
                    break;
                }
                // a multi-menu nested inside a multi-menu falls back to the rounded list
            case "6":
            case "13":
                // Rounded list. Each feature becomes a full-width RoundedView built by
                // buildRoundedView, using the tab's or the manifest's button color as the scheme
                // and the tab's or the manifest's text color as the default text color.
                ScrollView roundedScrollView = new ScrollView(mAct);
                roundedScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                LinearLayout roundedLinear = new LinearLayout(mAct);
                roundedLinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                roundedLinear.setOrientation(LinearLayout.VERTICAL);
                roundedScrollView.addView(roundedLinear);
                roundedScrollView.setScrollbarFadingEnabled(false);
                roundedScrollView.setScrollBarFadeDuration(0);

                Vector<String> roundedItemsToIter = (menu != null ? menu.getItems() : items);
                for (String ids : roundedItemsToIter) {
                    FeatureObject feature = manifest.getFeatures().get(ids);
                    String scheme = menu != null ? menu.getButtonHex() : manifest.getButtonHex();
                    RoundedView roundedView = buildRoundedView(mAct, feature, manifest, style, menu != null ? menu.getTextHex() : manifest.getButtonTextHex(), scheme);
                    roundedView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    roundedLinear.addView(roundedView);
                }

                v = roundedScrollView;
                break;
            case "18":
            case "10":
            case "7":
                // Paged grid styles. "7" shows labels, "18" sets the CircleView flag passed as
                // isStyleEighteen, and "10" sets neither. Each page holds up to rows × columns
                // cells.
                ViewPager viewPager = new ViewPager(mAct);
                final ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
                viewPager.setLayoutParams(layoutParams);

                final ArrayList<LinearLayout> pages = new ArrayList<>();

                // A tab pages its own items, as the grid styles do; the top level pages the
                // build.one items. The step is min(page size, remaining), so the loop ends exactly
                // at the list size. For example 20 items at 3 × 3 give pages of 9, 9 and 2.
                if(menu != null) {
                    items = menu.getItems();
                }
                for (int i= 0; i < items.size(); i+=Math.min(columns*rows, items.size()-i)) {
                    // Each page is a vertical stack of rows, built ahead of time and stored in
                    // pages for the adapter below.
                    final LinearLayout pageLinear = new LinearLayout(mAct);
                    pageLinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    pageLinear.setOrientation(LinearLayout.VERTICAL);

                    // The first row of a page. Its height is set by the same one-shot layout
                    // listener that the grid style uses.
                    final LinearLayout pageCurrentRow = new LinearLayout(mAct);
                    pageCurrentRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    pageCurrentRow.setGravity(Gravity.CENTER);
                    pageCurrentRow.setOrientation(LinearLayout.HORIZONTAL);
                    ViewTreeObserver vto2 = pageCurrentRow.getViewTreeObserver();
                    vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            pageCurrentRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            buildRow(pageCurrentRow, mAct, manifest, menu);
                        }
                    });
                    pageCurrentRow.setWeightSum(columns);
                    LinearLayout pageRow = pageCurrentRow;

                    int currentColumn2 = 0;

                    int sizeOfPage = Math.min(columns*rows, items.size()-i);

                    // j indexes the whole items list, so page p covers the positions from i up to
                    // i + sizeOfPage.
                    for (int j = i; j < i + sizeOfPage; j++) {
                        final String ids = items.get(j);
                        final FeatureObject feature = manifest.getFeatures().get(ids);

                        currentColumn2++;

                        // Wraps within a page exactly as the grid does. With 3 columns, cell 4 of
                        // a page commits the first row and opens the second.
                        if (currentColumn2 > columns) {
                            pageLinear.addView(pageRow);

                            final LinearLayout currentRow1 = new LinearLayout(mAct);
                            currentRow1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                            currentRow1.setOrientation(LinearLayout.HORIZONTAL);
                            currentRow1.setWeightSum(columns);

                            currentRow1.setGravity(Gravity.CENTER);

                            currentRow1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    currentRow1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    buildRow(currentRow1, mAct, manifest, menu);
                                }
                            });
                            pageRow = currentRow1;
                            currentColumn2 = 1;

                        }

                        if (currentColumn2 <= columns) {
                            CircleView circleView;

                            // A feature with no bundled icon name takes the URL path, even when
                            // its image URL is empty too.
                            if (mAct.isNullOrEmpty(feature.getImage())) { // Determine if we're using an image or an android icon.

                                String t = feature.getTitle();
                                // Paged styles always take the button color from the manifest,
                                // inside a tab as well. Text uses the feature's text hex when it
                                // is set and the manifest button text color otherwise.
                                String bc = manifest.getButtonHex();

                                String tc;
                                if (mAct.isNullOrEmpty(feature.getTextHex())) {
                                    tc = manifest.getButtonTextHex();
                                } else {
                                    tc = feature.getTextHex();
                                }
                                String imageUrl = feature.getImageURL();
                                Delegate d = new Delegate() {
                                    @Override
                                    public void execute() {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                    }
                                };
                                boolean hasLabel = style.equals("7");
                                boolean isStyleEighteen = style.equals("18");
                                String sc = feature.getBackgroundHex();
                                circleView = new CircleView(mAct, t, bc, tc, imageUrl, d, hasLabel, isStyleEighteen, sc);

                            } else {

                                String t = feature.getTitle();
                                String bc = manifest.getButtonHex();
                                String tc;
                                if (mAct.isNullOrEmpty(feature.getTextHex())) {
                                    tc = manifest.getButtonTextHex();
                                } else {
                                    tc = feature.getTextHex();
                                }
                                Drawable drawable = ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage());
                                Delegate d = new Delegate() {
                                    @Override
                                    public void execute() {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                    }
                                };
                                boolean hasLabel = style.equals("7");
                                boolean isStyleEighteen = style.equals("18");
                                String sc = feature.getBackgroundHex();
                                circleView = new CircleView(mAct, t, bc, tc, drawable, d, hasLabel, isStyleEighteen, sc);

                            }

                            // Same equal-width weighting as the grid cells. The height follows the
                            // row once its listener has run.
                            circleView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                            pageRow.addView(circleView);

                        }

                    }

                    pageLinear.addView(pageRow);
                    pages.add(pageLinear);

                }

                // Serves the prebuilt page views. instantiateItem attaches the stored view and
                // destroyItem detaches it, so a page that comes back keeps the same view and is
                // never rebuilt. The view itself is the page key, which is why isViewFromObject
                // compares identity.
                PagerAdapter pagerAdapter = new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return pages.size();
                    }

                    @Override
                    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                        return view == o;
                    }

                    @NonNull
                    @Override
                    public Object instantiateItem(@NonNull ViewGroup container, int position) {
                        LinearLayout linearLayout = pages.get(position);
                        container.addView(linearLayout);

                        return linearLayout;
                    }

                    @Override
                    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                        View v = (View) object;
                        container.removeView(v);
                    }
                };
                viewPager.setAdapter(pagerAdapter);

                // The RelativeLayout lays the dot indicator over the bottom centre of the pager,
                // colored with the manifest button color and lifted by 20 raw pixels of padding.
                RelativeLayout relativeLayout = new RelativeLayout(mAct);
                relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                relativeLayout.addView(viewPager);
                WormDotsIndicator dotsIndicator = new WormDotsIndicator(mAct);
                dotsIndicator.setPointsColor(Color.parseColor(manifest.getButtonHex()));
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                dotsIndicator.setPadding(0, 0, 0, 20);
                dotsIndicator.setLayoutParams(relativeLayoutParams);
                // Binding the indicator to the pager makes its dots follow the pager's page count
                // and scroll position.
                dotsIndicator.setViewPager(viewPager);
                relativeLayout.addView(dotsIndicator);

                v = relativeLayout;

                break;
            case "12": // Contact List
                // Contact list: an inflated search bar above a SwipeRefreshLayout that wraps a
                // RecyclerView fed by a filtering adapter.
                v = new LinearLayout(mAct);
                LinearLayout contactLinear = (LinearLayout) v;
                contactLinear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                contactLinear.setOrientation(LinearLayout.VERTICAL);

                LayoutInflater sb = LayoutInflater.from(mAct);
                // With attachToRoot true, inflate returns the root, so sbView is contactLinear
                // itself, and the findViewById calls search the inflated layout inside it.
                View sbView = sb.inflate(R.layout.search, contactLinear, true);

                sbView.findViewById(R.id.searchBar).setBackgroundColor(mAct.getNavBarColor());
                // The search bar is colored to the nav bar and then hidden. The text listener
                // below is still attached to its EditText.
                sbView.findViewById(R.id.searchBar).setVisibility(View.GONE);

                final EditText search = sbView.findViewById(R.id.search);

                SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(mAct);
                swipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                final SwipeRefreshLayout finalSwipeRefreshLayout = swipeRefreshLayout;
                contactLinear.addView(finalSwipeRefreshLayout);

                final RecyclerView recyclerView = new RecyclerView(mAct);
                recyclerView.setVerticalFadingEdgeEnabled(true);
                recyclerView.setVerticalScrollBarEnabled(true);
                recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                finalSwipeRefreshLayout.addView(recyclerView);
                // The adapter starts with an empty list and gets real data only from ContactParser
                // callbacks.
                final Vector<OCVItem> temp = new Vector<>();
                recyclerView.setLayoutManager(new LinearLayoutManager(mAct));
                final BaseAdapter baseAdapter = new BaseAdapter<ContactsViewHolder, OCVItem>(mAct, recyclerView, temp, R.layout.contacts_item) {

                    @Override
                    protected boolean inFilter(OCVItem object, String searchString) {
                        return object.getTitle().toLowerCase(Locale.ENGLISH).contains(searchString) || object.getJobTitle().toLowerCase(Locale.ENGLISH).contains(searchString) || object.getDescription().toLowerCase(Locale.ENGLISH).contains(searchString) ||
                            object.getAddress().toLowerCase(Locale.ENGLISH).contains(searchString) || object.getEmail().toLowerCase(Locale.ENGLISH).contains(searchString) || object.getPhone().toLowerCase(Locale.ENGLISH).contains(searchString) ||
                                object.getSecondaryPhone().toLowerCase(Locale.ENGLISH).contains(searchString) || object.getFaxNumber().toLowerCase(Locale.ENGLISH).contains(searchString) || object.getUrl().toLowerCase(Locale.ENGLISH).contains(searchString);
                    }

                    @Override
                    protected ContactsViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                        // View type 0 inflates a contact row and type 1 a section header. Any
                        // other type returns null.
                        switch (viewType) {
                            case 0:
                                return new ContactsViewHolder(inflate(R.layout.contacts_item, parent), viewType);
                            case 1:
                                return new ContactsViewHolder(inflate(R.layout.contacts_header, parent), viewType);
                        }

                        return null;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        // The view type is the contact type stored on the item, which separates
                        // headers from contacts.
                        return items.get(position).getContactType();
                    }

                    @Override
                    public void onBind(ContactsViewHolder holder, final OCVItem item, int position) {
                        if (getItemViewType(position) == 1) {
                            // Header rows get the app color as their background.
                            mAct.updateBGToAppColor(holder.itemView.findViewById(R.id.contacts_header));
                        }
                        holder.title.setText(item.getTitle());
                        boolean getDirections;
                        boolean sendEmail;
                        boolean makeCall;
                        boolean goToWebPage;
                        // The dialog array is sized up front. Address, email, phone, the forced
                        // text option and a URL each add one slot to the base of two. For example,
                        // address and phone with forced text give 2 + 1 + 1 + 1 = 5 slots:
                        // Directions, Call, Text, Add and Share. A fax is shown but adds no
                        // option.
                        int numberOfOptions = 2; // add contact & share contact are always an option.
                        try {

                            if (!mAct.isNullOrEmpty(item.getJobTitle())) {
                                holder.jobTitle.setText(item.getJobTitle());
                                holder.jobTitle.setVisibility(View.VISIBLE);
                            } else {
                                holder.jobTitle.setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(item.getDescription())) {
                                holder.description.setText(item.getDescription());
                                holder.description.setVisibility(View.VISIBLE);
                            } else {
                                holder.description.setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(item.getAddress())) {
                                numberOfOptions++;
                                getDirections = true;
                                holder.address.setText(item.getAddress());
                                holder.address.setVisibility(View.VISIBLE);
                            } else {
                                getDirections = false;
                                holder.address.setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(item.getEmail())) {
                                numberOfOptions++;
                                sendEmail = true;
                                holder.email.setText(item.getEmail());
                                holder.email.setVisibility(View.VISIBLE);
                            } else {
                                sendEmail = false;
                                holder.email.setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(item.getPhone())) {
                                numberOfOptions++;
                                // The resource flag adds a Text action for every contact with a
                                // phone, so its slot has to be counted here as well as filled
                                // below.
                                if (mAct.getResources().getBoolean(R.bool.forceContactTextOption)) {
                                    numberOfOptions++;
                                }
                                makeCall = true;
                                holder.phone.setText(item.getPhone());
                                holder.phone.setVisibility(View.VISIBLE);
                            } else {
                                makeCall = false;
                                holder.phone.setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(item.getFaxNumber())) {
                                holder.fax.setText("Fax: " + item.getFaxNumber());
                                holder.fax.setVisibility(View.VISIBLE);
                            } else {
                                holder.fax.setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(item.getUrl())) {
                                numberOfOptions++;
                                goToWebPage = true;

                                // When the resource flag is set, the row shows the generic word
                                // "Website" instead of the URL itself.
                                holder.website.setText((mAct.getResources().getBoolean(R.bool.obfuscateContactWebsiteName) ? "Website" : item.getUrl()));
                                holder.website.setVisibility(View.VISIBLE);
                            } else {
                                goToWebPage = false;
                                holder.website.setVisibility(View.GONE);
                            }

                            // Only the first image URL is shown. Tapping the image opens it in an
                            // image dialog.
                            if (!(item.getImageUrls() == null) && item.getImageUrls().size() > 0) {
                                Glide.with(mAct).load(item.getImageUrls().get(0)).into(holder.image);

                                holder.image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        OCVDialog.createImageDialog(mAct, item.getImageUrls().get(0));
                                    }
                                });
                                (holder.itemView.findViewById(R.id.circle_contact_bg)).setVisibility(View.VISIBLE);
                            } else {
                                (holder.itemView.findViewById(R.id.circle_contact_bg)).setVisibility(View.GONE);
                            }

                            // contacts without any way to reach them get no option dialog
                            if (mAct.isNullOrEmpty(item.getAddress()) && mAct.isNullOrEmpty(item.getEmail()) && mAct.isNullOrEmpty(item.getPhone()) && mAct.isNullOrEmpty(item.getSecondaryPhone()) && mAct.isNullOrEmpty(item.getUrl())) {
                                return;
                            }

                            // Slots are filled in a fixed order (directions, email, call, text,
                            // website, add, share), and count is the next free index. Each flag
                            // that added a slot above fills exactly one here, which keeps the
                            // array full.
                            DialogItem[] di = new DialogItem[numberOfOptions];

                            int count = 0;

                            if (getDirections) {
                                di[count] = new DialogItem("Get Directions", new Delegate() {
                                    @Override
                                    public void execute() {
                                        mAct.transactionCoordinator.getDirections(item.getAddress());
                                    }
                                }, MaterialDrawableBuilder.with(mAct)
                                        .setIcon(MaterialDrawableBuilder.IconValue.GOOGLE_MAPS)
                                        .setColor(Color.BLACK)
                                        .build());
                                count++;
                            }

                            if (sendEmail) {
                                di[count] = new DialogItem("Email", new Delegate() {
                                    @Override
                                    public void execute() {
                                        mAct.transactionCoordinator.email(item.getEmail());
                                    }
                                }, MaterialDrawableBuilder.with(mAct)
                                        .setIcon(MaterialDrawableBuilder.IconValue.EMAIL)
                                        .setColor(Color.BLACK)
                                        .build());
                                count++;
                            }

                            if (makeCall) {
                                di[count] = new DialogItem("Call", new Delegate() {
                                    @Override
                                    public void execute() {
                                        mAct.transactionCoordinator.call(item.getPhone());
                                    }
                                }, MaterialDrawableBuilder.with(mAct)
                                        .setIcon(MaterialDrawableBuilder.IconValue.PHONE_CLASSIC)
                                        .setColor(Color.BLACK)
                                        .build());
                                count++;

                                if (mAct.getResources().getBoolean(R.bool.forceContactTextOption)) {
                                    di[count] = new DialogItem("Text", new Delegate() {
                                        @Override
                                        public void execute() {
                                            mAct.transactionCoordinator.sendTextMessage("", new ArrayList<String>(Arrays.asList(item.getPhone())));
                                        }
                                    }, MaterialDrawableBuilder.with(mAct)
                                            .setIcon(MaterialDrawableBuilder.IconValue.MESSAGE)
                                            .setColor(Color.BLACK)
                                            .build());
                                    count++;
                                }

                            }

                            if (goToWebPage) {
                                di[count] = new DialogItem("Visit Website", new Delegate() {
                                    @Override
                                    public void execute() {
                                        mAct.transactionCoordinator.openLink(item.getUrl());
                                    }
                                }, MaterialDrawableBuilder.with(mAct)
                                        .setIcon(MaterialDrawableBuilder.IconValue.WEB)
                                        .setColor(Color.BLACK)
                                        .build());
                                count++;
                            }

                            // Add and Share always take the last two slots, which are the base
                            // count of two reserved at the start.
                            di[count] = new DialogItem("Add Contact", new Delegate() {
                                @Override
                                public void execute() {
                                    mAct.transactionCoordinator.addContact(item);
                                }
                            }, MaterialDrawableBuilder.with(mAct)
                                    .setIcon(MaterialDrawableBuilder.IconValue.CONTENT_SAVE)
                                    .setColor(Color.BLACK)
                                    .build());
                            count++;
                            di[count] = new DialogItem("Share Contact", new Delegate() {
                                @Override
                                public void execute() {
                                    mAct.transactionCoordinator.shareContact(item);
                                }
                            }, MaterialDrawableBuilder.with(mAct)
                                    .setIcon(MaterialDrawableBuilder.IconValue.SHARE_VARIANT)
                                    .setColor(Color.BLACK)
                                    .build());

                            final DialogItem[] dialogItem = di;
                            // Tapping the row opens a dialog titled with the contact's name and
                            // listing the collected actions.
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OCVDialog.createDialog(mAct, new OCVArgs(new SerialPair("title", item.getTitle())), dialogItem);
                                }
                            });

                        } catch (Exception e) {
                            // Any exception during binding ends binding for that row. The row
                            // keeps whatever was set before the failure, and the error is logged.
                            OCVLog.d("OCV - Generic Bind Error", "Error binding data");
                        }


                    }
                };

                search.addTextChangedListener(new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String text) {
                        // The text is lowercased here because inFilter compares it against
                        // lowercased fields.
                        baseAdapter.filter(text.toLowerCase(Locale.ENGLISH));
                    }
                });

                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh reparses the menu's feed. A null menu, meaning a
                        // top-level contact list, has no feed here, so nothing is parsed.
                        if (menu == null) {
                            finalSwipeRefreshLayout.setRefreshing(false);
                            return;
                        }
                        ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
                            @Override
                            public void receive(Vector<OCVItem> object) {
                                // New parse results replace the adapter's whole list before the
                                // spinner stops.
                                baseAdapter.setItems(object);
                                finalSwipeRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void error(String error) {

                            }
                        }, menu.getFeed());
                    }
                });

                // The spinner shows at start only when a feed load follows below. The top-level
                // list starts idle and empty.
                swipeRefreshLayout.setRefreshing(menu != null);

                // The initial load of the tab's feed uses the same callback as pull-to-refresh.
                if (menu != null)
                ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
                    @Override
                    public void receive(Vector<OCVItem> object) {
                        baseAdapter.setItems(object);
                        finalSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void error(String error) {

                    }
                }, menu.getFeed());

                v = contactLinear;
                break;
        }

        return v;
    }

    public void setSection1(FrameLayout section1) {
        // Lets a caller point row measurement at a container other than the one build received.
        this.section1 = section1;
    }

    private boolean hasRowHeight(Menu menu) {
        // Only a tab can force a row height, and only with a positive value. The top-level menu
        // always uses the computed height.
        return (menu != null && menu.getRowHeight() > 0);
    }

    /**
     * Sizes one grid row once layout has happened. The available height is the section height,
     * minus the tab strip when a multi-menu exists, capped at MAX_HEIGHT. It is cached on the
     * first non-zero measurement and reused for every later row. For example, a 1800px section
     * under a tab strip is capped and cached as 1500.
     */
    private void buildRow(LinearLayout row, CoordinatorActivity mAct, Manifest manifest, Menu menu) {
        long start = System.currentTimeMillis();
        int menuHeight = (hasMultiMenu? (section1.getMeasuredHeight() - multiMenuHeight) : (section1.getMeasuredHeight()));
        if (measuredHeight == 0)
            measuredHeight = Math.min(menuHeight, MAX_HEIGHT);
        if (measuredWidth == 0)
            measuredWidth = section1.getMeasuredWidth();

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
        // The row's existing LinearLayout params are edited in place and set again so that the new
        // height takes effect.
        params.height = calculateRowHeight(mAct, manifest, menu);
        row.setLayoutParams(params);
        totalTime += (start - System.currentTimeMillis());
        OCVLog.d("OCV - Information", String.valueOf(totalTime));
    }

    /**
     * Returns a row height in pixels. Example with getDP(90) = 180: measuredHeight 1500 gives 500
     * per row, which is at least 180, so the result is 1500/3 = 500, or 1500/3.25 = 461 with more
     * than MAX_ITEMS items. A tab row height of 100 returns getDP(150) instead.
     */
    private int calculateRowHeight(CoordinatorActivity mAct, Manifest manifest, Menu menu) {
        // The threshold counts the tab's items, or the build-one items at the top level, and not
        // the items field.
        boolean shouldDecreaseSize = ((menu != null ? menu.getItems() : manifest.getBuildObject().getOne()).size()) > MAX_ITEMS;

        int rowHeightMinimum = mAct.getDP(90); // 90 = minimum amount of space we enforce.
        int heightToUse = (int) (measuredHeight / rows);
        if (heightToUse >= rowHeightMinimum) {
            int menuHeight = !shouldDecreaseSize? (int)(measuredHeight / 3) : (int) (measuredHeight / 3.25);
            if (hasRowHeight(menu)) {
                menuHeight = mAct.getDP(menu.getRowHeight() + 50);
            }
            return menuHeight;
        } else {
            // Short sections use fewer, taller rows. With measuredHeight 450, the result is
            // 450/2.25 = 200. With 300, 300/2.25 = 133 is too small, so 300/1.25 = 240 is used.
            // With 0, both steps give 0, and the minimum of 180 is returned.
            double tempValue = measuredHeight / 2.25;
            if (tempValue <= rowHeightMinimum) {
                tempValue = measuredHeight / 1.25;
            }

            if (tempValue > rowHeightMinimum) {
                return (int) tempValue;
            } else {
                return rowHeightMinimum;
            }
        }

    }

    /**
     * Builds a vertical layout with a tab strip of height multiMenuHeight above a ViewPager, with
     * one page per tab Menu. A null multi-menu object gives the strip and a pager with no adapter.
     */
    private View buildMultiMenu(final CoordinatorActivity mAct, final MultiMenuObject multiMenuObject, final Manifest manifest) {
        View v;

        LinearLayout linear = new LinearLayout(mAct);
        linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linear.setOrientation(LinearLayout.VERTICAL);

        final ViewPager viewPager = new ViewPager(mAct);
        LayoutInflater lf2 = LayoutInflater.from(mAct);
        TabLayout tabLayout = (TabLayout) lf2.inflate(R.layout.tab_layout, null, false);
        tabLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, multiMenuHeight));

        linear.addView(tabLayout);
        linear.addView(viewPager);

        v = linear;

        if (multiMenuObject != null) {
            // Unselected tab titles use the text hex and the selected title uses the selector hex,
            // which also colors the indicator line.
            tabLayout.setTabTextColors(Color.parseColor(multiMenuObject.getTextHex()), Color.parseColor(multiMenuObject.getSelectorHex()));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(multiMenuObject.getSelectorHex()));
            tabLayout.setBackground(new ColorDrawable(Color.parseColor(multiMenuObject.getBackgroundHex())));

            // With more than four tabs the strip scrolls sideways instead of squeezing the tabs to
            // fit.
            if (multiMenuObject.getMenus().size() > 4) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }

            // The "multiMenu" tag lets the pager be found with findViewWithTag.
            viewPager.setTag("multiMenu");
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return multiMenuObject.getMenus().size();
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                    return view == o;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView((View) object);
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    // Each page is built on demand by buildMenuForPosition and becomes its own key
                    // object.
                    FrameLayout view = buildMenuForPosition(mAct, multiMenuObject, manifest, position);
                    container.addView(view);
                    return view;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    // Tab titles come from each Menu, and setupWithViewPager reads them through
                    // this method.
                    return multiMenuObject.getMenus().get(position).getTitle();
                }
            });

            // Keeps every other tab alive so that each page is built only once. With a single tab
            // the limit is 0, which ViewPager raises to its minimum of 1.
            viewPager.setOffscreenPageLimit(multiMenuObject.getMenus().size() - 1);
            tabLayout.setupWithViewPager(viewPager);

        }

        return v;
    }

    /**
     * Builds one tab page as layers, from the bottom up: background color, background image, an
     * optional slider, and the tab's menu from getMenu. The scale type comes from the manifest,
     * while the color, the image and its alpha come from the tab.
     */
    private FrameLayout buildMenuForPosition(CoordinatorActivity mAct, MultiMenuObject multiMenuObject, Manifest manifest, int position) {
        FrameLayout frameLayout = new FrameLayout(mAct);
        ImageView imageView = new ImageView(mAct);

        try {
            // A missing or malformed color is swallowed, so the page keeps no background color
            // instead of failing.
            frameLayout.setBackgroundColor(Color.parseColor(multiMenuObject.getMenus().get(position).getBackgroundHex()));
        } catch (Exception e) {

        }

        // Glide loads the tab's background image link into the layer below the menu.
        Glide.with(mAct).load(multiMenuObject.getMenus().get(position).getBackgroundImageLink()).into(imageView);

        if (!mAct.isNullOrEmpty(manifest.getBackgroundScaleType())) {
            switch (manifest.getBackgroundScaleType().toLowerCase(Locale.ENGLISH)) {
                case "center_crop":
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case "fit_center":
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case "fit_xy":
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
            }
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        try {
            // An alpha string that does not parse is ignored, and the image keeps full opacity.
            imageView.setAlpha(Float.valueOf(multiMenuObject.getMenus().get(position).getBackgroundImageAlpha()));
        } catch (Exception e){

        }
        frameLayout.addView(imageView);

        // The slider is added only when the tab defines at least one image. Its delay string is
        // taken as seconds, so "5" becomes 5000 ms, and its alpha string is parsed as a float.
        if (multiMenuObject.getMenus().get(position).getBackgroundSlider() != null &&
                multiMenuObject.getMenus().get(position).getBackgroundSlider().getImages() != null &&
                multiMenuObject.getMenus().get(position).getBackgroundSlider().getImages().size() > 0) {
            Slider slider = new Slider(mAct, multiMenuObject.getMenus().get(position).getBackgroundSlider().getImages(), ImageView.ScaleType.FIT_CENTER, Integer.parseInt(multiMenuObject.getMenus().get(position).getBackgroundSlider().getDelay()) * 1000);
            slider.setAlpha(Float.parseFloat(multiMenuObject.getMenus().get(position).getBackgroundSlider().getAlpha()));
            frameLayout.addView(slider);
        }

        // Recurses into getMenu with the tab's own type and Menu, which overwrites the shared
        // columns field and possibly items.
        View v = getMenu(mAct, manifest, multiMenuObject.getMenus().get(position).getType(), multiMenuObject.getMenus().get(position));
        frameLayout.addView(v);

        return frameLayout;
    }

    /**
     * Builds one rounded row. A feature without a bundled icon name gets the URL constructor, and
     * the others get the resolved drawable. The feature's text hex wins over the supplied default
     * text color, and a tap runs the feature with the current dialog.
     */
    private RoundedView buildRoundedView(final CoordinatorActivity mAct, final FeatureObject feature, final Manifest manifest, String style, String textHex, String scheme) {
        RoundedView roundedView;
        if (mAct.isNullOrEmpty(feature.getImage())) {
            roundedView = new RoundedView(mAct, feature.getTitle(), scheme ,(mAct.isNullOrEmpty(feature.getTextHex()) ? textHex: feature.getTextHex()), style, feature.getImageURL(), new Delegate() {
                @Override
                public void execute() {
                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                }
            });
        } else {
            roundedView = new RoundedView(mAct, feature.getTitle(), scheme,(mAct.isNullOrEmpty(feature.getTextHex()) ?  textHex: feature.getTextHex()), style, ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()), new Delegate() {
                @Override
                public void execute() {
                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                }
            });
        }

        return roundedView;
    }

}
